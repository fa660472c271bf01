/*
 * Holds one option as the parser fills it: id, enabled flag, platform, texts, selected value,
 * default, and lists of child, parent and value entries appended through the add methods. Only the
 * id, enabled flag, selection and value entries can be read back; getOptionItemByID in the
 * behaviour manager matches on id and the enabled flag.
 */
package com.telvinex.AppBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * One Optionitem of the option file: a player setting with its selection and value list.
 */
public class OptionItem {
    private int id;
    private boolean enable;
    private int platform;
    private String title;
    private String description;
    private int select;
    private String defaultValue;
    private String preferenceCategoryTitle;
    /**
     * The child and parent lists are only appended to; nothing checks for duplicates, so adding an
     * item twice lists it twice.
     */
    private final List<OptionItem> childItems = new ArrayList<>();
    private final List<OptionItem> parentItems = new ArrayList<>();
    private final List<ValueListItem> valueListItems = new ArrayList<>();

    /** One entry of the option's value list. */
    public class ValueListItem {
        /**
         * As an inner class, each entry is created through an enclosing OptionItem, as item.new
         * ValueListItem().
         */
        private int platform;
        private String title;
        private int value;
        /**
         * Starts as the empty string, so getText returns null only after setText(null).
         */
        private String text = "";

        public void setPlatform(int platform) {
            this.platform = platform;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getSelect() {
        return select;
    }

    public void setSelect(int select) {
        this.select = select;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setPreferenceCategoryTitle(String preferenceCategoryTitle) {
        this.preferenceCategoryTitle = preferenceCategoryTitle;
    }

    public void addChildItem(OptionItem item) {
        childItems.add(item);
    }

    public void addParentItem(OptionItem item) {
        parentItems.add(item);
    }

    public void addValueListItem(ValueListItem item) {
        valueListItems.add(item);
    }

    /**
     * Zero-based in the order the entries were added; an index outside the list throws
     * IndexOutOfBoundsException.
     */
    public ValueListItem getValueListItem(int index) {
        return valueListItems.get(index);
    }
}

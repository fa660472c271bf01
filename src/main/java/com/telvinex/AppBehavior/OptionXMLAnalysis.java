/*
 * Reads option definitions from an XML document as a SAX handler and builds OptionItem objects,
 * which may nest and may carry lists of selectable values. Each Optionitem is added to the
 * Fragment open when it starts and to a flat list returned by getOptionItems. It is also linked
 * both ways to the Optionitem that encloses it. A stack tracks the open option items, so fields
 * such as Title or OptionId go to the innermost one, while value-list fields go to the single open
 * item element. Text is gathered in a buffer and read, trimmed, at each end tag.
 */
package com.telvinex.AppBehavior;

import android.util.Log;

import com.valtavo.matkatv.util.TelviNexUtil;

import java.util.ArrayList;
import java.util.Stack;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OptionXMLAnalysis extends DefaultHandler {
	private static final String LOG_TAG = "OptionXMLAnalysis";
	
    private static final String FRAGMENT = "Fragment";
    private static final String FRAGMENT_TITLE = "FragmentTitle";
	// Preference
	private static final String PREFERENCE_CATEGORY = "PreferenceCategory";
	private static final String PREFERENCE_CATEGORY_TITLE = "PreferenceCategoryTitle";
	
    private static final String OPTION_ID = "OptionId";
    private static final String ENABLE = "Enable";
    private static final String PLATFORM = "Platform";
    private static final String TITLE = "Title";
    private static final String DESCRIPTION = "Description";
    private static final String SELECTED = "Selected";
    private static final String DEFAULT_VALUE = "DefaultValue";
    private static final String OPTION_ITEM = "Optionitem";
    private static final String ITEM = "item";
    private static final String ITEM_TITLE = "ItemTitle";
    private static final String ITEM_VALUE = "Value";
    private static final String TEXT = "Text";
    
    /**
     * The open fragment; it is null outside a Fragment element, and option items found then are
     * skipped.
     */
    private OptionFragment mOptionFragment = null;
    
    private StringBuffer stringBuffer = new StringBuffer();
    // option item list
    private ArrayList<OptionItem> mOptionItems = new ArrayList<OptionItem>();
    private boolean mInPreferenceCategory = false;
    /**
     * Set when PreferenceCategoryTitle closes, so option items that start before that point, or
     * outside any category, get null as their category title.
     */
    private String mPreferenceCategory = null;
    /**
     * Innermost open option item on top; each Optionitem start pushes and each end pops, so the
     * stack size equals the nesting depth.
     */
    private Stack<OptionItem> mStackOptionItem = new Stack<OptionItem>();
    /**
     * Value-list entry being built between an item start and end tag; while it is non-null it also
     * receives Platform.
     */
    private OptionItem.ValueListItem mValueListItem = null;
    
    public ArrayList<OptionItem> getOptionItems() {
        return mOptionItems;
    }
    
    /**
     * Get current option item
     * @return OptionItem Current option item
     */
    private OptionItem getCurOptionItem() {
        // Returns null on an empty stack instead of letting peek throw EmptyStackException.
        if (mStackOptionItem.empty())
            return null;
        return mStackOptionItem.peek();
    }

    /**
     * class as fragment, holding its title and option items
     */
    public class OptionFragment {
        String mTitle = "";
        ArrayList<OptionItem> mOptionItems = new ArrayList<OptionItem>();
        
        public ArrayList<OptionItem> getOptionItems(){
            return mOptionItems;
        }
        
        public void setFragmentTitle(String title){
            mTitle = title;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        stringBuffer.append(ch,start,length);
        super.characters(ch, start, length);
    }

    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes){
        if (localName.equals(FRAGMENT)) {
            mOptionFragment = new OptionFragment();
        }else if (localName.equals(PREFERENCE_CATEGORY)) {
            mInPreferenceCategory = true;
        }else if (localName.equals(OPTION_ITEM)) {
            // An option item outside a fragment is logged and dropped, and nothing is pushed for
            // it.
            if (mOptionFragment == null) {
                Log.e(LOG_TAG, "Found option item but not in fragment");
                return;
            }
            ArrayList<OptionItem> fragmentItems = mOptionFragment.getOptionItems();
            // The parent must be read before the push, because afterwards the top is the new item
            // itself. Example: an Optionitem B inside Optionitem A sees the stack [A] at its
            // start, so A becomes B's parent, and B is added to both lists after A.
            OptionItem parent = getCurOptionItem();
            OptionItem item = new OptionItem();
            mStackOptionItem.push(item);
            item.setPreferenceCategoryTitle(mPreferenceCategory);
            fragmentItems.add(item);
            mOptionItems.add(item);
            if (parent != null){
                parent.addChildItem(item);
                item.addParentItem(parent);
            }
        }else if (localName.equals(ITEM)) {
            // The entry is bound to the innermost open option item, which also receives it when
            // the item closes.
            mValueListItem = getCurOptionItem().new ValueListItem();
        }
    }
    
    
    @Override
    public void endElement(String uri, String localName,
            String qName)
    {
        String textContent = stringBuffer.toString().trim();
                
        try {            
            if (localName.equals(FRAGMENT)) {
                mOptionFragment = null;
            }else if (localName.equals(FRAGMENT_TITLE)) {
                if (mOptionFragment == null) {
                    Log.e(LOG_TAG, "mOptionMenu is null when setting title");
                } else {
                    mOptionFragment.setFragmentTitle(textContent);
                }
            }
            // Preference
            else if (localName.equals(PREFERENCE_CATEGORY)) {
                // Leaving a category clears its title, so later items outside any category get
                // null.
                mInPreferenceCategory = false;
                mPreferenceCategory = null;
            }else if (localName.equals(PREFERENCE_CATEGORY_TITLE)) {
                if (mInPreferenceCategory) {
                    mPreferenceCategory = textContent;
                }
                else {
                    Log.e(LOG_TAG, "Find preference title " + textContent + " but not in preference category block, skip");
                }
            }
            else if (localName.equals(OPTION_ITEM)) {
                // Popping returns to the enclosing item, so fields after a nested item's end tag
                // go to its parent again.
                if (!mStackOptionItem.empty())
                    mStackOptionItem.pop();
                else
                    Log.e(LOG_TAG, "Unknown level of option item");
            }else if (localName.equals(OPTION_ID)) {
                getCurOptionItem().setId(Integer.parseInt(textContent));
            }else if (localName.equals(ENABLE)) {
                getCurOptionItem().setEnable(Integer.parseInt(textContent) == 1? true 
                        :false);
            }else if (localName.equals(PLATFORM)) {
                int platform = Integer.parseInt(textContent);
                // Platform inside an open item goes to that value-list entry; otherwise it belongs
                // to the current option item.
                if (mValueListItem != null)
                    mValueListItem.setPlatform(platform);
                else
                    getCurOptionItem().setPlatform(platform);
            }else if (localName.equals(TITLE)) {
                getCurOptionItem().setTitle(textContent);
            }else if (localName.equals(DESCRIPTION)) {
                getCurOptionItem().setDescription(textContent);
            }else if (localName.equals(SELECTED)) {
                getCurOptionItem().setSelect(Integer.parseInt(textContent));
            }else if (localName.equals(DEFAULT_VALUE)) {
                // The parsed number is narrowed to int and stored as its decimal string, so text
                // that parses to 3 is stored as "3".
                getCurOptionItem().setDefaultValue(String.valueOf((int)TelviNexUtil.parseNumber(textContent)));
            }else if (localName.equals(ITEM)) {
                // Adds the finished entry to the innermost open option item and clears it, so a
                // later Platform goes back to the option item.
                getCurOptionItem().addValueListItem(mValueListItem);
                mValueListItem = null;
            }else if (localName.equals(ITEM_TITLE)) {
                mValueListItem.setTitle(textContent);
            }else if (localName.equals(ITEM_VALUE)) {
                mValueListItem.setValue((int)TelviNexUtil.parseNumber(textContent));
            }else if (localName.equals(TEXT)) {
                mValueListItem.setText(textContent);
            }
        } catch (NullPointerException e) {
            // Only a NullPointerException is caught, as when a field appears with no open option
            // item or value entry; it is logged and parsing continues.
            e.printStackTrace();
            Log.e(LOG_TAG, "Fail to set attribute for null pointer, please check.");
        }
        // Emptied after every end tag so each element's text starts fresh.
        stringBuffer.setLength(0);
    }
}

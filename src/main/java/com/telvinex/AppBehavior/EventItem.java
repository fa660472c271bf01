package com.telvinex.AppBehavior;

import java.util.ArrayList;
import java.util.List;

/**
 * One event block of the event file: the reaction to a player event. Param1 and Param2 items, when
 * present, list the event parameter values the reaction applies to.
 */
public class EventItem {
    private long id;
    private boolean enable;
    private int type;
    private AppBehaviorManager.APP_BEHAVIOR_EVENT_ID appBehavior;
    private String description = "";
    private final List<Param> param1 = new ArrayList<>();
    private final List<Param> param2 = new ArrayList<>();

    public class Param {
        private long paramValue;
        private String description;

        public long getParamValue() {
            return paramValue;
        }

        public void setParamValue(long paramValue) {
            this.paramValue = paramValue;
        }

        public void setDescription(String description) {
            this.description = description;
        }
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** The Action: 0 only records the event, any other value hands the reaction on. */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public AppBehaviorManager.APP_BEHAVIOR_EVENT_ID getAppBehavior() {
        return appBehavior;
    }

    public void setAppBehavior(AppBehaviorManager.APP_BEHAVIOR_EVENT_ID appBehavior) {
        this.appBehavior = appBehavior;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void addParam1(Param param) {
        param1.add(param);
    }

    public void addParam2(Param param) {
        param2.add(param);
    }

    /** True when the list is empty or holds the value (compared as 32-bit codes). */
    static boolean matches(List<Param> params, int value) {
        if (params.isEmpty()) {
            return true;
        }
        for (Param p : params) {
            if ((int) p.getParamValue() == value) {
                return true;
            }
        }
        return false;
    }

    boolean matches(int value1, int value2) {
        return matches(param1, value1) && matches(param2, value2);
    }
}

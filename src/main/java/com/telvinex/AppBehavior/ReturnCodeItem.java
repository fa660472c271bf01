package com.telvinex.AppBehavior;

/**
 * One RC block of the return-code file: the reaction to a return code.
 */
public class ReturnCodeItem {
    private long id;
    private boolean enable;
    private int type;
    private AppBehaviorManager.APP_BEHAVIOR_EVENT_ID appBehavior;
    private String description = "";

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

    /** The Action: 0 only records the code or event, any other value hands the reaction on. */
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
}

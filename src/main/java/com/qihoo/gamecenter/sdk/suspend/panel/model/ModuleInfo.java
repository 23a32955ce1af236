/*
 * Plain holder for one panel module. The package name, activity name and function code that
 * together describe the screen to open have getters; the other fields can only be set.
 */
package com.qihoo.gamecenter.sdk.suspend.panel.model;

/**
 * A module entry of the floating panel and the screen it opens.
 */
public class ModuleInfo {
    private String key;
    private String value;
    private String packName;
    private String activityName;
    /**
     * Defaults to 0 until setFunctionCode is called.
     */
    private int functionCode;
    private String appName;
    private String sms;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getPackName() {
        return packName;
    }

    public void setPackName(String packName) {
        this.packName = packName;
    }

    public String getActivityName() {
        return activityName;
    }

    public void setActivityName(String activityName) {
        this.activityName = activityName;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public void setFunctionCode(int functionCode) {
        this.functionCode = functionCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }
}

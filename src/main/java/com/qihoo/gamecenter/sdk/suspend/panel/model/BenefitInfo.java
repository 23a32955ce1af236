/*
 * Plain holder for one benefit entry. Most fields can only be set; isSuper is the only one with a
 * getter as well.
 */
package com.qihoo.gamecenter.sdk.suspend.panel.model;

/**
 * A benefit listed on the floating panel.
 */
public class BenefitInfo {
    private String id;
    private String icon;
    private String title;
    private String content;
    private String url;
    private String type;
    /**
     * Read through isSuper and written through setSuper, following the boolean bean naming.
     */
    private boolean isSuper;
    private String flag;

    public void setId(String id) {
        this.id = id;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isSuper() {
        return isSuper;
    }

    public void setSuper(boolean isSuper) {
        this.isSuper = isSuper;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }
}

/*
 * Plain data holder for one tab, with a getter and setter per field and a toString for logs; being
 * Serializable, it can be put into Intent extras or a Bundle as it is.
 */
package com.brareto.core.beans;

import java.io.Serializable;

/**
 * One user center tab as the server sends it (Gson fills the fields by name). tab_point is the
 * tab's red point count; -1 always shows the point.
 */
public class TabBean implements Serializable {

    private String text;
    private String url;
    /**
     * Field names keep the server's snake_case keys, since Gson matches keys to field names;
     * renaming a field loses that value.
     */
    private String image_name;
    private String event;
    /**
     * An int, so a missing key leaves it at 0.
     */
    private int tab_point;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public int getTab_point() {
        return tab_point;
    }

    public void setTab_point(int tab_point) {
        this.tab_point = tab_point;
    }

    @Override
    public String toString() {
        return "TabBean{text=" + text + ", url=" + url + ", image_name=" + image_name
                + ", event=" + event + ", tab_point=" + tab_point + "}";
    }
}

/*
 * Title and content of a maintenance notice, read by Gson from InitConfig's maintainNotice field.
 */
package com.meta.android.mpg.mix.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The type Maintain info.
 */
public class MaintenanceNotice {
    /**
     * The Title.
     */
    @SerializedName("title")
    public String title;
    /**
     * The Content.
     */
    @SerializedName("content")
    public String content;

    @Override
    public String toString() {
        // The output is labelled MaintainInfo rather than with the class name.
        return "MaintainInfo{" +
                "title='" + title + '\'' +
                ", content='" + content + '\'' +
                '}';
    }
}

/*
 * Game update details, where regenerationMode decides whether an update is offered and whether it
 * is forced.
 */
package com.meta.android.mpg.mix.bean;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {
    @SerializedName("updateUrl")
    public String updateUrl;
    @SerializedName("gameVersionCode")
    public long gameVersionCode;
    @SerializedName("gameVersionName")
    public String gameVersionName;
    @SerializedName("fileSize")
    public long fileSize;
    @SerializedName("regenerationMode")
    public String regenerationMode;
    @SerializedName("updateIntro")
    public String updateIntro;
    @SerializedName("updateTime")
    public long updateTime;

    public boolean isMandatoryUpdate() {
        return "mandatoryUpdate".equals(regenerationMode);
    }

    /**
     * Any mode other than notUpdate counts, null included, so a missing mode makes the update
     * available but not mandatory.
     */
    public boolean isUpdatable() {
        return !"notUpdate".equals(regenerationMode);
    }
}

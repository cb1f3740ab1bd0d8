/*
 * Holds the URLs of the game user agreement, game privacy policy and SDK privacy policy, read from
 * InitConfig's protocol field.
 */
package com.meta.android.mpg.mix.bean;

import com.google.gson.annotations.SerializedName;

public class ProtocolUrls {
    @SerializedName("gameUserProtocol")
    public String gameUserProtocol;
    @SerializedName("gamePrivateProtocol")
    public String gamePrivateProtocol;
    @SerializedName("sdkPrivateProtocol")
    public String sdkPrivateProtocol;
}

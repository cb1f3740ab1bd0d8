package com.meta.android.mpg.mix.model;

import com.google.gson.annotations.SerializedName;

/**
 * Account data read through Gson; field names follow the serialized names.
 */
public class MetaAccount {
    @SerializedName("uuid")
    public String uuid;
    @SerializedName("myInfo")
    public AccountInfo myInfo;
    @SerializedName("gameNewUser")
    public boolean gameNewUser;
    @SerializedName("combineToken")
    public String combineToken;
    /**
     * The account whose saved login is no longer valid after this reply (e.g. a new password).
     */
    @SerializedName("oldUid")
    public String oldUid;

    @Override
    public String toString() {
        // Prints combineToken under the label gameToken.
        return "MetaAccount{" +
                "uuid='" + uuid + '\'' +
                ", myInfo=" + myInfo +
                ", gameNewUser=" + gameNewUser +
                ",gameToken=" + combineToken +
                '}';
    }
}

/*
 * Gson-mapped startup configuration for a game: mode, channel status, maintenance notice, menus,
 * VIP, coin, update and member settings, plus two helpers derived from them. Gson builds it
 * through the implicit no-arg constructor, so fields missing from the JSON keep their
 * initialisers.
 */
package com.meta.android.mpg.mix.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class InitConfig {
    @SerializedName("gameId")
    public String gameId;
    @SerializedName("gameName")
    public String gameName;
    @SerializedName("online")
    public boolean online = false;// false：单机；true：联网
    @SerializedName("status")
    public boolean status = true;// 渠道是否正常使用 true：正常；false：不正常
    @SerializedName("maintainNotice")
    public MaintenanceNotice maintainNotice;// 运营维护消息
    @SerializedName("menuList")
    public List<MenuItem> menuList;// 菜单功能
    @SerializedName("svip")
    public VipConfig svip;
    @SerializedName("protocol")
    public ProtocolUrls protocol;
    @SerializedName("leCoin")
    public LeCoinConfig leCoin;
    @SerializedName("gameUpdate")
    public UpdateInfo gameUpdate;
    @SerializedName("needBindPhone")
    public int needBindPhone = 0;
    @SerializedName("diamondMember")
    public DiamondMember diamondMember;
    @SerializedName("floatingBallToggle")
    public boolean floatingBallToggle;//悬浮球开关
    @SerializedName("loginType")
    public int loginType;

    /**
     * Chooses the compliance configuration key. The default online=false selects the single-game
     * key, and true selects the online-game key.
     */
    public String getComplianceConfigKey() {
        return online ?
                "sdk_online_game_compliance_configure" : "sdk_single_game_compliance_configure";
    }

    /**
     * Returns false when svip is absent from the JSON, so callers need no separate null check on
     * svip.
     */
    public boolean isSvipEnabled() {
        return svip != null && svip.enable;
    }

    public static class VipConfig {
        @SerializedName("enable")
        public boolean enable;
        @SerializedName("threshold")
        public int threshold;
        @SerializedName("displayThreshold")
        public int displayThreshold;
        @SerializedName("descOfPrivileges")
        public String descOfPrivileges;
        @SerializedName("qq")
        public String qq;
    }

    public static class LeCoinConfig {
        @SerializedName("rate")
        public int rate;
        @SerializedName("text")
        public String text;
    }

    /**
     * Holds three string fields for the diamond member feature; each stays null when the JSON
     * omits it.
     */
    public static class DiamondMember {
        @SerializedName("portImage")
        public String portImage;
        @SerializedName("landImage")
        public String landImage;
        @SerializedName("exchangeUrl")
        public String exchangeUrl;

    }

    /**
     * Prints only mode, status, notice, menus, protocol and update; the id, name, VIP, coin,
     * member, login and toggle fields are left out.
     */
    @Override
    public String toString() {
        return "InitConfig{" +
                "online=" + online +
                ", status=" + status +
                ", maintainNotice=" + maintainNotice +
                ", menuList=" + menuList +
                ", protocol=" + protocol +
                ", gameUpdate=" + gameUpdate +
                '}';
    }
}

package com.meta.android.mpg.mix.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The player's account as the server answers it in a login reply ("myInfo"); uid and uuid are the
 * same id.
 */
public class AccountInfo {
    public String uid;
    public String uuid;
    public String sessionId;
    public boolean loggedIn;
    public String account;
    public String phone;
    public String nickname;
    public String avatar;
    public String token;
    public boolean newUser;
    public String username;

    /**
     * The fields a web page may read about the player.
     */
    public Map<String, Object> toMap() {
        // token, uid, username, loggedIn and newUser are left out. Null fields are still put as
        // keys with null values.
        Map<String, Object> map = new HashMap<>();
        map.put("uuid", uuid);
        map.put("account", account);
        map.put("phone", phone);
        map.put("nickname", nickname);
        map.put("avatar", avatar);
        map.put("sessionId", sessionId);
        return map;
    }

    @Override
    public String toString() {
        // sessionId, token and avatar are left out; phone is included.
        return "AccountInfo{" +
                "uuid='" + uuid + '\'' +
                ", account='" + account + '\'' +
                ", phone='" + phone + '\'' +
                ", nickname='" + nickname + '\'' +
                ", loggedIn=" + loggedIn +
                ", newUser=" + newUser +
                '}';
    }
}

package com.meta.android.mpg.backend;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server part: real-name verification (the state a national ID check service would give).
 * It checks a submitted name and ID number in its own way (name length and characters; the ID's
 * length, birth date and, for 18 digits, its GB 11643 check digit), computes the age from the
 * birth date, and keeps the result on the account named by the request's uuid header. The user
 * info answer is made from that and from {@link #user(String)}, which a test may change (isVip,
 * rechargeAmount, vipCode).
 */
public final class RealNameRoutes {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";
    /** uuid → the verified identity {realName, cardNo, age}. */
    private static final Map<String, JsonObject> VERIFIED = new ConcurrentHashMap<>();
    /** uuid → member facts of the user info answer. */
    private static final Map<String, JsonObject> USERS = new ConcurrentHashMap<>();

    private RealNameRoutes() {
    }

    static void install(BackendServer server) {
        server.route("user/v1/realname/auth", request -> {
            String uuid = uuid(request);
            String name = request.param("realName");
            String cardNo = request.param("cardNo");
            JsonObject identity = new JsonObject();
            identity.addProperty("realName", checkName(name));
            identity.addProperty("cardNo", cardNo);
            identity.addProperty("age", age(cardNo));
            VERIFIED.put(uuid, identity);
            return authInfo(identity);
        });
        server.route("user/v1/realname/info", request -> {
            JsonObject identity = VERIFIED.get(uuid(request));
            if (identity == null) {
                throw new BackendServer.Failure(22300, "尚未实名认证");
            }
            return authInfo(identity);
        });
        server.route("user/v1/info", request -> {
            String uuid = uuid(request);
            JsonObject info = user(uuid).deepCopy();
            JsonObject identity = VERIFIED.get(uuid);
            int age = identity == null ? 0 : identity.get("age").getAsInt();
            info.addProperty("age", age);
            info.addProperty("adult", age >= 18);
            return info;
        });
        server.route("order/v1/realname/check", request -> {
            JsonObject identity = VERIFIED.get(uuid(request));
            if (identity == null) {
                throw new BackendServer.Failure(22300, "请先完成实名认证");
            }
            String name = request.param("realName");
            String cardNo = request.param("cardNo");
            if (!identity.get("realName").getAsString().equals(name)
                    || !identity.get("cardNo").getAsString().equalsIgnoreCase(cardNo)) {
                throw new BackendServer.Failure(12002, "实名信息与账号认证信息不一致");
            }
            return true;
        });
    }

    /** Whether the account with this uuid has passed real-name verification. */
    public static boolean verified(String uuid) {
        return uuid != null && VERIFIED.containsKey(uuid);
    }

    /** The member facts answered for this uuid, created on first use (not a member, nothing paid). */
    public static synchronized JsonObject user(String uuid) {
        JsonObject user = USERS.get(uuid);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("isVip", false);
            user.addProperty("rechargeAmount", 0);
            user.addProperty("vipCode", "");
            USERS.put(uuid, user);
        }
        return user;
    }

    private static String uuid(BackendServer.Request request) {
        String uuid = request.header("uuid");
        if (uuid == null || uuid.isEmpty()) {
            throw new BackendServer.Failure(403, "请先登录");
        }
        return uuid;
    }

    private static String checkName(String name) {
        if (name == null || !name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            throw new BackendServer.Failure(400, "请输入真实姓名");
        }
        return name;
    }

    /** The age the ID number's birth date gives today; a malformed number is refused. */
    private static int age(String cardNo) {
        String birth;
        if (cardNo != null && cardNo.matches("\\d{17}[\\dXx]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (cardNo.charAt(i) - '0') * WEIGHTS[i];
            }
            if (Character.toUpperCase(cardNo.charAt(17)) != CHECK_CHARS.charAt(sum % 11)) {
                throw new BackendServer.Failure(400, "身份证号码校验失败");
            }
            birth = cardNo.substring(6, 14);
        } else if (cardNo != null && cardNo.matches("\\d{15}")) {
            birth = "19" + cardNo.substring(6, 12);
        } else {
            throw new BackendServer.Failure(400, "身份证号码格式不正确");
        }
        LocalDate date;
        try {
            date = LocalDate.parse(birth, DateTimeFormatter.BASIC_ISO_DATE);
        } catch (DateTimeParseException e) {
            throw new BackendServer.Failure(400, "身份证号码出生日期不正确");
        }
        if (date.isAfter(LocalDate.now())) {
            throw new BackendServer.Failure(400, "身份证号码出生日期不正确");
        }
        return Math.max(1, Period.between(date, LocalDate.now()).getYears());
    }

    /** The identity as the SDK reads it, the card number masked but for its ends. */
    private static JsonObject authInfo(JsonObject identity) {
        String cardNo = identity.get("cardNo").getAsString();
        JsonObject info = new JsonObject();
        info.addProperty("verifyStatus", 1);
        info.addProperty("age", identity.get("age").getAsInt());
        info.addProperty("realName", identity.get("realName").getAsString());
        info.addProperty("cardNo", cardNo.substring(0, 4) + "**********" + cardNo.substring(cardNo.length() - 4));
        return info;
    }
}

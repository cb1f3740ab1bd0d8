package com.meta.android.mpg.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * Stand-in server part: the assistant's welfare service. Each game (app key) has its welfare groups
 * and its SVIP welfare list; the users (uuid header) claim items, each claim taking one of the
 * award's stock. A claim needs the user's real name (kept by {@link RealNameRoutes}) and a passed
 * word-click captcha: the server draws three digits at places it picks into a PNG, and takes the
 * taps (encrypted with the captcha's own AES key) only when they hit the digits in their order.
 * A claimed coupon is given to the user's coupons at {@link PayRoutes}.
 */
public final class AssistantRoutes {
    static final int NEED_CAPTCHA = 10010;
    static final int NEED_REAL_NAME = 10011;
    private static final int IMAGE_WIDTH = 240;
    private static final int IMAGE_HEIGHT = 120;
    private static final int SCALE = 6;
    /** Digits 0-9 in 3x5 pixels, one row of three bits after another. */
    private static final int[] GLYPHS = {0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF};

    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new SecureRandom();
    /** app key → its welfare groups as the server keeps them (statuses not yet per user). */
    private static final Map<String, JsonArray> WELFARE = new ConcurrentHashMap<>();
    private static final Map<String, JsonArray> SVIP_WELFARE = new ConcurrentHashMap<>();
    /** uuid → activityId → the claimed item's state for that user. */
    private static final Map<String, Map<String, JsonObject>> CLAIMS = new ConcurrentHashMap<>();
    /** captchaId → {key, the words' centres in order}. */
    private static final Map<String, Captcha> CAPTCHAS = new ConcurrentHashMap<>();
    /** Tokens of passed captchas, each good for one claim. */
    private static final Map<String, Boolean> TOKENS = new ConcurrentHashMap<>();
    private static volatile Captcha lastCaptcha;

    private static final class Captcha {
        final String key;
        final int[][] centres;

        Captcha(String key, int[][] centres) {
            this.key = key;
            this.centres = centres;
        }
    }

    private AssistantRoutes() {
    }

    static void install(BackendServer server) {
        server.route("welfare/v1/list", request -> forUser(welfare(appKey(request)), uuid(request)));
        server.route("svip/v1/welfare/list", request -> forUser(svipWelfare(appKey(request)), uuid(request)));
        server.route("welfare/v1/join", AssistantRoutes::join);
        server.route("captcha/v1/get", request -> newCaptcha());
        server.route("captcha/v1/check", AssistantRoutes::check);
        server.raw("page/welfare/", exchange -> {
            String id = BackendServer.parseQuery(exchange.getRequestURI().getRawQuery()).get("id");
            JsonObject item = null;
            for (JsonArray groups : WELFARE.values()) {
                item = item != null ? item : find(groups, id);
            }
            BackendServer.send(exchange, item == null ? 404 : 200, "text/html; charset=utf-8", item == null
                    ? "no such welfare" : "<html><body><h3>" + item.get("name").getAsString() + "</h3><p>"
                    + item.get("actDesc").getAsString() + "</p></body></html>");
        });
    }

    /** The game's welfare groups, made on first use: a coupon and a gift pack for new players, an event link. */
    public static synchronized JsonArray welfare(String appKey) {
        return WELFARE.computeIfAbsent(appKey, key -> {
            JsonArray groups = new JsonArray();
            groups.add(group("新手福利",
                    item("W1", "5元代金券", "coupon", award("G1", 1, 500, 0f, 1000, 100, "全场通用", "满10元可用")),
                    item("W2", "新手礼包", "cdkey", award("G2", 0, 0, 0f, 0, 50, "金币x100", "每个账号限领一次"))));
            groups.add(group("活动", item("W3", "周末活动", "link", null)));
            return groups;
        });
    }

    /** The game's SVIP welfare: a discount coupon and a gift pack only members may claim. */
    public static synchronized JsonArray svipWelfare(String appKey) {
        return SVIP_WELFARE.computeIfAbsent(appKey, key -> {
            JsonArray groups = new JsonArray();
            groups.add(group("金钻专属",
                    item("V1", "金钻8.5折券", "coupon", award("G8", 2, 0, 0.85f, 0, 20, "金钻会员专享", "充值可用")),
                    item("V2", "金钻礼包", "cdkey", award("G9", 0, 0, 0f, 0, 20, "钻石x20", "联系专属客服领取"))));
            return groups;
        });
    }

    /** The centres of the last captcha's words, in the order to tap them (what a user reads off it). */
    public static int[][] lastCaptchaAnswer() {
        return lastCaptcha.centres;
    }

    private static Object join(BackendServer.Request request) {
        String uuid = uuid(request);
        JsonObject item = find(welfare(appKey(request)), request.param("activityId"));
        if (item == null || "link".equals(item.get("actType").getAsString())) {
            throw new BackendServer.Failure(404, "福利不存在");
        }
        Map<String, JsonObject> claims = CLAIMS.computeIfAbsent(uuid, key -> new ConcurrentHashMap<>());
        if (claims.containsKey(item.get("activityId").getAsString())) {
            throw new BackendServer.Failure(400, "已经领取过了");
        }
        JsonObject award = item.getAsJsonArray("awardList").get(0).getAsJsonObject();
        if (award.get("leftLimit").getAsInt() <= 0) {
            throw new BackendServer.Failure(400, "已领完");
        }
        if (!RealNameRoutes.verified(uuid)) {
            throw new BackendServer.Failure(NEED_REAL_NAME, "请先完成实名认证");
        }
        String token = request.param("captchaToken");
        if (token == null || TOKENS.remove(token) == null) {
            throw new BackendServer.Failure(NEED_CAPTCHA, "请先完成验证");
        }
        synchronized (AssistantRoutes.class) {
            award.addProperty("leftLimit", award.get("leftLimit").getAsInt() - 1);
        }
        JsonObject claim = new JsonObject();
        claim.addProperty("activityStatus", 2);
        if ("cdkey".equals(item.get("actType").getAsString())) {
            claim.addProperty("goodsValue", "CDK" + UUID.randomUUID().toString().substring(0, 8).toUpperCase());
        } else {
            boolean fixed = award.get("couponType").getAsInt() == 1;
            PayRoutes.addCoupon(uuid, fixed ? 1 : 2, fixed ? award.get("couponDeductionAmount").getAsInt()
                    : award.get("couponDiscount").getAsFloat() * 10, item.get("name").getAsString());
        }
        claims.put(item.get("activityId").getAsString(), claim);
        JsonObject data = claim.deepCopy();
        data.add("awardList", item.getAsJsonArray("awardList").deepCopy());
        return data;
    }

    /** The groups with each item's state for this user: claimed ones with what they gave. */
    private static JsonArray forUser(JsonArray groups, String uuid) {
        JsonArray copy = groups.deepCopy();
        Map<String, JsonObject> claims = CLAIMS.get(uuid);
        for (JsonElement group : copy) {
            for (JsonElement element : group.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject();
                JsonObject claim = claims == null ? null : claims.get(item.get("activityId").getAsString());
                if (claim != null) {
                    claim.entrySet().forEach(entry -> item.add(entry.getKey(), entry.getValue()));
                }
            }
        }
        return copy;
    }

    private static JsonObject newCaptcha() {
        String digits = "";
        int[][] centres = new int[3][];
        BufferedImage image = new BufferedImage(IMAGE_WIDTH, IMAGE_HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < IMAGE_WIDTH; x++) {
            for (int y = 0; y < IMAGE_HEIGHT; y++) {
                image.setRGB(x, y, 0xE8F0F8 - (x / 20) * 0x010101);
            }
        }
        // three different digits, each in its own third of the picture at a random height
        for (int i = 0; i < 3; i++) {
            int digit;
            do {
                digit = RANDOM.nextInt(10);
            } while (digits.indexOf('0' + digit) >= 0);
            digits += digit;
            int left = i * (IMAGE_WIDTH / 3) + RANDOM.nextInt(IMAGE_WIDTH / 3 - 3 * SCALE);
            int top = RANDOM.nextInt(IMAGE_HEIGHT - 5 * SCALE);
            for (int bit = 0; bit < 15; bit++) {
                if ((GLYPHS[digit] >> (14 - bit) & 1) != 0) {
                    for (int dx = 0; dx < SCALE; dx++) {
                        for (int dy = 0; dy < SCALE; dy++) {
                            image.setRGB(left + bit % 3 * SCALE + dx, top + bit / 3 * SCALE + dy, 0x334466);
                        }
                    }
                }
            }
            centres[i] = new int[]{left + 3 * SCALE / 2, top + 5 * SCALE / 2};
        }
        // the order to tap is a shuffle of the drawn order
        List<Integer> order = new ArrayList<>(List.of(0, 1, 2));
        Collections.shuffle(order, RANDOM);
        String words = "";
        int[][] answer = new int[3][];
        for (int i = 0; i < 3; i++) {
            words += digits.charAt(order.get(i));
            answer[i] = centres[order.get(i)];
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        String id = UUID.randomUUID().toString();
        String key = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Captcha captcha = new Captcha(key, answer);
        CAPTCHAS.put(id, captcha);
        lastCaptcha = captcha;
        JsonObject data = new JsonObject();
        data.addProperty("captchaId", id);
        data.addProperty("captchaType", "word");
        data.addProperty("encryptKey", key);
        data.addProperty("image", Base64.getEncoder().encodeToString(png.toByteArray()));
        data.addProperty("words", words);
        return data;
    }

    /** A captcha is checked once; taps within 15 px of each word, in order, pass it. */
    private static Object check(BackendServer.Request request) {
        Captcha captcha = CAPTCHAS.remove(String.valueOf(request.param("captchaId")));
        String encode = request.param("encode");
        if (captcha == null || encode == null) {
            throw new BackendServer.Failure(400, "验证码已失效");
        }
        JsonArray points;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(captcha.key.getBytes(StandardCharsets.UTF_8), "AES"));
            String plain = new String(cipher.doFinal(Base64.getMimeDecoder().decode(encode)), StandardCharsets.UTF_8);
            points = GSON.fromJson(plain, JsonArray.class);
        } catch (Exception e) {
            throw new BackendServer.Failure(400, "验证失败");
        }
        boolean passed = points != null && points.size() == captcha.centres.length;
        for (int i = 0; passed && i < points.size(); i++) {
            JsonObject point = points.get(i).getAsJsonObject();
            passed = Math.hypot(point.get("x").getAsDouble() - captcha.centres[i][0],
                    point.get("y").getAsDouble() - captcha.centres[i][1]) <= 15;
        }
        if (!passed) {
            throw new BackendServer.Failure(400, "验证失败");
        }
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, true);
        return token;
    }

    private static JsonObject group(String name, JsonObject... items) {
        JsonObject group = new JsonObject();
        group.addProperty("groupName", name);
        JsonArray list = new JsonArray();
        for (JsonObject item : items) {
            list.add(item);
        }
        group.add("items", list);
        return group;
    }

    private static JsonObject item(String id, String name, String type, JsonObject award) {
        String page = BackendServer.get().host() + "page/welfare/detail.html?id=";
        JsonObject item = new JsonObject();
        item.addProperty("activityId", id);
        item.addProperty("name", name);
        item.addProperty("actType", type);
        item.addProperty("actDesc", name + "，进行中");
        item.addProperty("activityStatus", 1);
        item.addProperty("startTime", 0);
        if (award != null) {
            award.addProperty("awardDetailUrl", page + id);
            JsonArray awards = new JsonArray();
            awards.add(award);
            item.add("awardList", awards);
        } else {
            item.addProperty("jumpUrl", page + id);
        }
        return item;
    }

    private static JsonObject award(String goodsId, int couponType, int amount, float discount, int limit, int stock,
                                    String descOne, String descTwo) {
        JsonObject award = new JsonObject();
        award.addProperty("goodsId", goodsId);
        award.addProperty("couponType", couponType);
        award.addProperty("couponDeductionAmount", amount);
        award.addProperty("couponDiscount", discount);
        award.addProperty("couponLimitAmount", limit);
        award.addProperty("effEndTime", -1);
        award.addProperty("leftLimit", stock);
        award.addProperty("totalLimit", stock);
        award.addProperty("brieflyDescOne", descOne);
        award.addProperty("brieflyDescTwo", descTwo);
        return award;
    }

    private static JsonObject find(JsonArray groups, String activityId) {
        for (JsonElement group : groups) {
            for (JsonElement item : group.getAsJsonObject().getAsJsonArray("items")) {
                if (item.getAsJsonObject().get("activityId").getAsString().equals(activityId)) {
                    return item.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static String uuid(BackendServer.Request request) {
        String uuid = request.header("uuid");
        if (uuid == null || uuid.isEmpty()) {
            throw new BackendServer.Failure(403, "请先登录");
        }
        return uuid;
    }

    private static String appKey(BackendServer.Request request) {
        String appKey = request.header("appKey");
        if (appKey == null || appKey.isEmpty()) {
            throw new BackendServer.Failure(403, "unknown app key");
        }
        return appKey;
    }
}

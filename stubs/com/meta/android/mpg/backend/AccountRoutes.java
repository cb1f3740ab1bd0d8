/*
 * Serves the sign-in and online-time routes from static in-memory maps that every request shares,
 * so accounts, codes and tokens last only while the process runs. Each login hands out a fresh
 * sessionId and game token. session() then accepts either of those, or the account's token, with
 * the uuid header. A phone code works once for its purpose, and a password reset needs the sign
 * from a passed code check, which also works once.
 */
package com.meta.android.mpg.backend;

import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;

/**
 * Stand-in server part: the sign-in service (combine/auth/v1/*) and the online-time report. It
 * keeps its own accounts: registered names with their passwords, bound phones, the SMS codes it
 * makes (a test or the example reads them with {@link #smsCode(String)}), and the session, login
 * token and game token it hands out at each login. Passwords and phones come encrypted with the
 * SDK's public key (mix.model.EncryptKeys); this server holds the matching private key, its own,
 * generated for this project.
 */
public final class AccountRoutes {
    private static final String PRIVATE_KEY = "MIIEhXPBLFMHFvlkpseT3y4UHPYQFYQFHZtdmfIdDtRNZyMYEACD21ZTV7sdSSTp8U7IFHWf3ywlM3l5dQXFWqkNPK12JwEC"
            + "fBzPzS3lUX+tWxsyJkawe90cSkgmwyZ8DIudMmY8PXhKM8Mopib7FCxpFV81rWpP6aCl7O50SYzyGBptWwag9pn7tqoYk4YZ"
            + "7PP4jxG184QVsO24ZnDIQqcECrpHj19q1pTz/SZ/GR9ViCmORGDS2AU4WJkneEcJo7mGP6Xqu0T17L4DhAmFxFXKIMd+sDtA"
            + "GS+57el6EIwizc6dkmBVoiTGGWG/PKZ4P2d/iVgBj5DaOqv4d1lyPMukSkiL9Swyk6bYu++mKhG9Z2cVjLCHm3AU+95Rjik7"
            + "3AF20CjAYwIFCEOVyjRALxrvPpsPplBaPewjOhO8tD4fvt4/P1D2adM05PGTjKdrE8ZJSPLXBT/AU+kBBlOtpwWj9r84jViT"
            + "Ff6U+jm+FUJxIoskUTfkEsQiaCJhBw8/vtQxZcqg6nPX3AkUcy0pJINNYir3N5h7kpUJ4sICmzDYM7ygBgfCQfcg85f6Z3av"
            + "bKGe1MZiS7/DDeXZsLwHqJzjyfMM8KhLBNUKJchDe55EMHALeKiRCpC94OvW4dTyQeFBg5jtn+RdBVufhx5I3iPPGOe/cgYc"
            + "kAGI4W/DEwinDuruZ5Umrn8zZvLv90T3cVUpCFhiHZnSBVnxxpORyv5C/cFxaDlFmkVF4RK4nyFSoXJrhDmjMt0oJwfMxRN0"
            + "For/220wvnHt9L05LoDfxDF7tIPOkKWB3OCmVTAGTSjIe4gVl8VuyiEYj2KOW1BGjjUamoAlo+i0Hj35NlrJ7B5J+Qzo5Nua"
            + "dO8vHpEdaRc4g4qNJ4g77FQib3M7QkzjXg2MMEnAquAxkv8GFBE3doObCdVFnXAp6UCvhLJezXF+ms6eH9H/PTNyVr6taPjd"
            + "Aq+V9bT7K+7AJ0/5ya/navGX4cuCz+Na/x9MvjZNa19HNQWD3UOvnMFtSa9p2s33PcbqbhCzB0Z7kBXSsB/7/i2v62sBTd38"
            + "wE95EKaf2WgJnJ4Euwd/NBarCheIojBLAQNX0UUrkvIHuXSLzZN4K5mbb+9nzM3V0YWR5qh3uwjxfKt+l5Lsa6FhqjMzgbi9"
            + "z2kd/cqrfE35BmyzeeByVLeH2b+KfVNjQAQSRvnFyWYlh4ah2d3v8pwT6UFOrXeE2DCM+gNy9Fhu+vidb9np1KRSA3yDw84l"
            + "CGPbZpurkbcDyUtXhNnMksUxDrQNkCcRL9jUZXe4HPz7arvU5BplDndMTgbmyr2TmtrLA/ixIvsIZm+W6lhFy6TqR8fR+lYR"
            + "mxq45+iIsA3fzQNSCaoCrKBVbde3P7mqLOAuNkXdUFk7g2RkowFSC19Fxj/hXSn/yrvSbYib1RVxPM+6LarJUZz25hENTCAu"
            + "JhJZVCL8NnSSEbyJpVCWsO/3mmiuFEniihrRLlMKesG3lyNVZ9X9CSHFg4+7g5royac6u8ZuLSyTYAX66Xh7HCyL8/6oIxYh"
            + "xbfVBBSBYpgPuotfZDT4/IuuPRQ/Wi0g21VP/dSpa1ceGiX8JxzrTZ/ditEreOOS1PDeYIO5e6yh2wTLf9V1dMJ=";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger NEXT_UID = new AtomicInteger(100000);
    /** uid → account. */
    private static final Map<String, Account> ACCOUNTS = new ConcurrentHashMap<>();
    /** "TYPE:phone" → the last code sent. */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    /** phone → the last code sent for any type. */
    private static final Map<String, String> LAST_CODES = new ConcurrentHashMap<>();
    /** sign of a passed phone check → the phone. */
    private static final Map<String, String> SIGNS = new ConcurrentHashMap<>();
    /** uid → online-time reports received. */
    private static final Map<String, Integer> PLAYTIME = new ConcurrentHashMap<>();

    private static final class Account {
        final String uid = String.valueOf(NEXT_UID.incrementAndGet());
        String account;
        String password;
        String phone;
        String nickname;
        String sessionId;
        String token = newToken();
        String gameToken;
        boolean newUser = true;
    }

    private AccountRoutes() {
    }

    static void install(BackendServer server) {
        server.route("combine/auth/v1/sms/phone/login", request -> sendCode("LOGIN", phone(request.param("phoneNumber"))));
        server.route("combine/auth/v1/sms/phone/bind", request -> {
            String phone = phone(request.param("phoneNumber"));
            Account owner = byPhone(phone);
            if (owner != null && owner != session(request)) {
                throw new BackendServer.Failure(400, "该手机号已绑定其他账号");
            }
            return sendCode("BIND_PHONE", phone);
        });
        server.route("combine/auth/v1/sms/pwd/forget/encrypt",
                request -> sendCode("FORGET_PASSWORD", phone(decrypt(request.param("phoneNumberEncrypt")))));
        server.route("combine/auth/v1/phone/login", request -> {
            String phone = phone(request.param("phone"));
            checkCode("LOGIN", phone, request.param("phoneCode"));
            Account account = byPhone(phone);
            if (account == null) {
                account = new Account();
                account.phone = phone;
                account.nickname = "用户" + phone.substring(7);
                ACCOUNTS.put(account.uid, account);
            }
            return login(account);
        });
        server.route("combine/auth/v1/account/login", request -> {
            Account account = byName(request.param("account"));
            String password = decrypt(request.param("passwordEncrypt"));
            if (account == null || account.password == null || !account.password.equals(password)) {
                throw new BackendServer.Failure(400, "账号或密码错误");
            }
            return login(account);
        });
        server.route("combine/auth/v1/account/generate", request -> {
            String name;
            do {
                name = "mpg" + (10000000 + RANDOM.nextInt(90000000));
            } while (byName(name) != null);
            return name;
        });
        server.route("combine/auth/v1/account/check", request -> {
            Account account = session(request);
            if (account == null) {
                throw new BackendServer.Failure(401, "登录已失效，请重新登录");
            }
            return login(account);
        });
        server.route("combine/auth/v1/account/bind/info", request -> {
            String name = request.param("account");
            String password = decrypt(request.param("passwordEncrypt"));
            if (name == null || !name.matches("[A-Za-z0-9_]{4,20}")) {
                throw new BackendServer.Failure(400, "账号需为4-20位字母、数字或下划线");
            }
            if (password.length() < 6) {
                throw new BackendServer.Failure(400, "密码至少6位");
            }
            if (byName(name) != null) {
                throw new BackendServer.Failure(400, "该账号已被注册");
            }
            Account account = new Account();
            account.account = name;
            account.password = password;
            account.nickname = name;
            ACCOUNTS.put(account.uid, account);
            return login(account);
        });
        server.route("combine/auth/v1/phone/bind/info", request -> {
            Account account = session(request);
            if (account == null) {
                throw new BackendServer.Failure(401, "登录已失效，请重新登录");
            }
            String phone = phone(request.param("phone"));
            Account owner = byPhone(phone);
            if (owner != null && owner != account) {
                throw new BackendServer.Failure(400, "该手机号已绑定其他账号");
            }
            checkCode("BIND_PHONE", phone, request.param("phoneCode"));
            account.phone = phone;
            return reply(account);
        });
        server.route("combine/auth/v1/account/phone/check/encrypt", request -> {
            Account account = byName(request.param("account"));
            if (account == null) {
                throw new BackendServer.Failure(400, "账号不存在");
            }
            if (account.phone == null) {
                throw new BackendServer.Failure(400, "该账号未绑定手机号，无法找回密码");
            }
            JsonObject data = new JsonObject();
            data.addProperty("phoneEncrypt", encrypt(account.phone));
            data.addProperty("phone", account.phone.substring(0, 3) + "****" + account.phone.substring(7));
            return data;
        });
        server.route("combine/auth/v1/pwd/forget/phone/check/encrypt", request -> {
            String phone = phone(decrypt(request.param("phoneEncrypt")));
            checkCode("FORGET_PASSWORD", phone, request.param("phoneCode"));
            String sign = newToken();
            SIGNS.put(sign, phone);
            JsonObject data = new JsonObject();
            data.addProperty("signCode", sign);
            return data;
        });
        server.route("combine/auth/v1/account/pwd/set", request -> {
            Account account = byName(request.param("account"));
            String sign = request.param("signCode");
            String phone = sign == null ? null : SIGNS.remove(sign);
            if (account == null || phone == null || !phone.equals(account.phone)) {
                throw new BackendServer.Failure(400, "验证已失效，请重新验证手机号");
            }
            String password = decrypt(request.param("passwordEncrypt"));
            if (password.length() < 6) {
                throw new BackendServer.Failure(400, "密码至少6位");
            }
            // The saved logins of the account end with its old password.
            account.password = password;
            account.sessionId = null;
            account.gameToken = null;
            account.token = newToken();
            JsonObject data = new JsonObject();
            data.add("myInfo", info(account));
            data.addProperty("oldUid", account.uid);
            return data;
        });
        server.route("combine/player/v1/playtime/sync", request -> {
            Account account = session(request);
            if (account == null) {
                throw new BackendServer.Failure(401, "登录已失效，请重新登录");
            }
            PLAYTIME.merge(account.uid, 1, Integer::sum);
            return null;
        });
    }

    /** The last SMS code this server sent to the phone, or null. */
    public static String smsCode(String phone) {
        return LAST_CODES.get(phone);
    }

    /** The phone bound to the account with this uid, or null. */
    public static String phoneOf(String uid) {
        Account account = ACCOUNTS.get(uid);
        return account == null ? null : account.phone;
    }

    /** The online-time reports received for this uid. */
    public static int playtimeReports(String uid) {
        return PLAYTIME.getOrDefault(uid, 0);
    }

    /**
     * In this stub the code is only stored in memory, and no SMS is sent to the phone; smsCode()
     * is the only way to read it. Each new code for the same type and phone replaces the previous
     * one, so only the latest is accepted.
     */
    private static boolean sendCode(String type, String phone) {
        String code = String.valueOf(100000 + RANDOM.nextInt(900000));
        CODES.put(type + ":" + phone, code);
        LAST_CODES.put(phone, code);
        return true;
    }

    /** A code is good once, for the phone and the purpose it was sent for. */
    private static void checkCode(String type, String phone, String code) {
        if (code == null || !code.equals(CODES.get(type + ":" + phone))) {
            throw new BackendServer.Failure(400, "验证码错误");
        }
        CODES.remove(type + ":" + phone);
    }

    private static String phone(String phone) {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new BackendServer.Failure(400, "请输入正确的手机号码");
        }
        return phone;
    }

    /** The account the request's uuid header names, if its session (or token) header is its own. */
    private static Account session(BackendServer.Request request) {
        String uuid = request.header("uuid");
        Account account = uuid == null ? null : ACCOUNTS.get(uuid);
        if (account == null) {
            return null;
        }
        String sessionId = request.header("sessionId");
        String authorization = request.header("Authorization");
        boolean valid = sessionId != null && (sessionId.equals(account.sessionId) || sessionId.equals(account.token))
                || authorization != null && authorization.equals(account.gameToken);
        return valid ? account : null;
    }

    private static Account byName(String name) {
        for (Account account : ACCOUNTS.values()) {
            if (account.account != null && account.account.equals(name)) {
                return account;
            }
        }
        return null;
    }

    private static Account byPhone(String phone) {
        for (Account account : ACCOUNTS.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    /** A new session and game token for the account, in the login reply. */
    private static JsonObject login(Account account) {
        account.sessionId = newToken();
        account.gameToken = newToken();
        JsonObject data = reply(account);
        account.newUser = false;
        return data;
    }

    private static JsonObject reply(Account account) {
        JsonObject data = new JsonObject();
        data.addProperty("uuid", account.uid);
        data.add("myInfo", info(account));
        data.addProperty("gameNewUser", account.newUser);
        data.addProperty("combineToken", account.gameToken);
        return data;
    }

    private static JsonObject info(Account account) {
        JsonObject info = new JsonObject();
        info.addProperty("uid", account.uid);
        info.addProperty("uuid", account.uid);
        info.addProperty("sessionId", account.sessionId);
        info.addProperty("account", account.account);
        info.addProperty("username", account.account);
        info.addProperty("phone", account.phone);
        info.addProperty("nickname", account.nickname);
        info.addProperty("token", account.token);
        info.addProperty("newUser", account.newUser);
        return info;
    }

    private static String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static PrivateKey privateKey() throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
    }

    private static String decrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey());
            return new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new BackendServer.Failure(400, "加密数据无法解密");
        }
    }

    /** Encrypts with the public half of this server's own key. */
    private static String encrypt(String value) {
        try {
            RSAPrivateCrtKey key = (RSAPrivateCrtKey) privateKey();
            BigInteger modulus = key.getModulus();
            PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(modulus, key.getPublicExponent()));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return Base64.getEncoder().encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the SDK's account and pay server: HTTPS on this machine, in memory (accounts, tokens, binds, captchas, bills).
package accountserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Answers every path the SDK calls with values computed from the request and its in-memory state.
 * A game user (userid) keeps its progress; each of its login methods is an identity with its own
 * openid and token. Types (usertype = showtype): 1 account by name, 3 account by email, 4 guest,
 * 6 facebook, 7 googleplay, 8 twitter, 9 vk.
 */
public final class AccountServer {

    /** RSA 2048 private key, PKCS#8 Base64. Its public half is the SDK's configured appKey. */
    private static final String PRIVATE_KEY =
            "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQDBKmwHGqOTdtsq8ziLdizPGp3b"
            + "uK75UGiD1V1DWvF6pqIMQHYd3r0xqIf2OVrfyCmwhPeGexAV02tP5ljBk0xrxbkwATHgZOFT/fD0"
            + "G/YkLL9ylVuE66IJiM3RCjKSTZzYLPWXGKV1q1BnTOB6ITP65rkS+E0jSQaOnVgRhcW49C98SMbt"
            + "UGSILajaWQ/mbPgQEdEdbjWBkf2t01NgWFX/hdU2jBXTXq2xi3w1ZYVO+47OJY6jirhMQDYJvf1W"
            + "Y3AMVdTxbuWxBVMXhqIqVrC1rt9YQYQmM6BoUpMByicU1ZBU4NTvQb45ZZASqH5p7BvsHbnDHLoT"
            + "hpMCo9nNyg7xAgMBAAECggEACAUb4RuhCQFZTio1Ac1RRPQE89dyJFXLURXtvlsrRX1fowSWIt1Z"
            + "m5M0uetds4ba/EI5CLNZUp6piPK2Yqsb9CmMa8rQ6FEn7dXQSEJU8OGOvVIoL5ec7appaTF0MhDY"
            + "3zzWoYRbckw/lVpiw49XWiZ0Lq5yfXGNvSQZQPj94ZTnWn7wS+UNbYPi722ok2G1xdqQiipkBf8i"
            + "piVYz9kr/oZ4ousOEo8HifzNNGwpqDW9+j3r46EAVm/e+wBde97JpQzg15heSnJTsIKZnCfFmlRO"
            + "ArzMVkRInjS5FhOp4vTDwHCDrVPz97gyc7PKdNiGU8SiICrJ6VN6VHpH2MIk8QKBgQDp/CziFW5M"
            + "ZxAznH4E22rEZd5wVclCCrNxBoEbrZNPouSNc2Vw8hQrlP394bUB7euawuVGcJUlFHqCnxKModgq"
            + "+yRzwj3SB06EAAHKnwOiYtBEUhnb3k4vZ3UK39wqXnL/5qGyz1/BRNxzHuinzm5J9lG1vgT/XGmZ"
            + "6S3+rCaSXQKBgQDTVw+uwt6tSquTOXjR7klQZrYd0W9+e479Dm/DfMR5pF8f7bSdxB2fFme/gWEZ"
            + "gCqPqKlcR/M55E0MDg83ewiiUZcwB0fbCtgB6Xwszna8dkDj7zd0z7GczM4rMoMEprS55u4d59gU"
            + "4hRvGJtpyZgNlM0PhE0RKrRikhyKZ4sNpQKBgQCerktOA9Sqcda1+bIo3xjYGnGw4yy64gDxbMTQ"
            + "HXXiswimuRSZdUKij8d0jsYviceXTAcrLxymae3veaudvgCYnXsKGjfMoPHpaQvN+ur/DF5LhxZM"
            + "WsXRNitU9Z4dCbKZwzHzztkUe/u5AsQrUT7QYADn7Pb8qxJes5litiLubQKBgQCAC4Ch9slpnxMj"
            + "KTANqVzcDM8Mc+ckcAIrSkLm40I7HR7RPnkvGTKFP9LuEZpeE+w1jA/IrIMuMSeJRT9s8utBRUPf"
            + "wpmDmidTyT4F+7Wu68rXDwm/iVLoWKIVRA5jlAltlP/yOJUP2gZdZUBMMOsiV2SCoTr8Sq5uBm6q"
            + "YJ+8TQKBgQDMyzrth57IkpjWDPfSRg0ewpHSBQkBo2B4Suf6WJ38rHJfhT4Ws0JaG0dd0eTmB+NG"
            + "6X6dgvcXjnksSPyhehlDJ+vj9VCrFER35x/Afj+pLRDUYiU4IoWpMO+0/U5QK6MOtsDPgi/AQEn9"
            + "vbZoyy8t7Iup8kPaBDhP0V2NjI8Miw==";

    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static final int ACCOUNT = 1, EMAIL_ACCOUNT = 3, GUEST = 4;
    private static final String[] MEDIA = {"facebook", "googleplay", "twitter", "vk"};
    private static final long CODE_LIFE = 10 * 60 * 1000L;
    private static final Map<String, String> lastCaptchas = new ConcurrentHashMap<>();

    private interface Route {
        Map<String, Object> answer(Map<String, String> p) throws Fail;
    }

    /** A refusal: the retcode/rescode and its message, plus the showtype that 10170 carries. */
    private static final class Fail extends Exception {
        final int code;
        final int showtype;

        Fail(int code, String message) {
            this(code, message, 0);
        }

        Fail(int code, String message, int showtype) {
            super(message, null, false, false);
            this.code = code;
            this.showtype = showtype;
        }
    }

    private static final class Ident {
        String openid, token, userid, showname, name, md5, media, device;
        int type;
        final Set<String> oldTokens = new HashSet<>();
    }

    private static final class Bill {
        String id, store, orderId, productId, amount, currency, extInfo, receipt;
    }

    private record Code(String value, long until) {
    }

    private final HttpsServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final SecureRandom random = new SecureRandom();
    private final PrivateKey privateKey;
    /** Stand-in for the game's Google Play licence key, sent encrypted with the private key. */
    private final String playLicenceKey;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Long> sigs = new HashMap<>();
    private final Map<String, Ident> byOpenid = new LinkedHashMap<>();
    private final Map<String, Ident> byName = new HashMap<>();
    private final Map<String, Ident> byMedia = new HashMap<>();
    private final Map<String, Ident> guestByDevice = new HashMap<>();
    private final Map<String, Code> rands = new HashMap<>();
    private final Map<String, Code> captchas = new HashMap<>();
    private final Map<String, Bill> bills = new HashMap<>();
    private final Map<String, String> receipts = new HashMap<>();
    private long seq;
    private int sigLife = 3600;
    private int latestVersion;
    private String downloadUrl = "", packageMd5 = "";

    private AccountServer(int port) throws IOException, GeneralSecurityException {
        privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
        KeyPairGenerator licence = KeyPairGenerator.getInstance("EC");
        licence.initialize(256);
        playLicenceKey = Base64.getEncoder().encodeToString(licence.generateKeyPair().getPublic().getEncoded());

        routes.put("/api/sig", this::sig);
        routes.put("/api/get_thirdplat_hide", this::thirdplatHide);
        routes.put("/api/get_latest_version", this::latestVersion);
        routes.put("/api/get_rand_for_captcha", p -> rand(p, "cellphone"));
        routes.put("/api/get_rand_for_emailcaptcha", p -> rand(p, "email"));
        routes.put("/api/get_sms_captcha", p -> captcha(p, "cellphone"));
        routes.put("/api/get_email_captcha", p -> captcha(p, "email"));
        routes.put("/api/findpasswd_by_cellphone", p -> findPassword(p, "cellphone"));
        routes.put("/api/findpasswd_by_email", p -> findPassword(p, "email"));
        routes.put("/account2/guest_login", this::guestLogin);
        routes.put("/account2/login_with_token", p -> login(ident(p)));
        routes.put("/account2/login_with_passwd", p -> login(account(p)));
        routes.put("/account2/user_register", this::register);
        routes.put("/account2/bind_new_account", this::bindNewAccount);
        routes.put("/account2/bind_with_passwd", this::bindWithPassword);
        routes.put("/account2/get_bind_info", p -> login(ident(p)));
        routes.put("/account2/unbind_account", this::unbind);
        routes.put("/account2/media_user_login", this::mediaLogin);
        routes.put("/account2/bind_media_account", this::bindMedia);
        routes.put("/account2/get_googleplay_billid_with_openid", p -> billId(p, "googlepay"));
        routes.put("/account2/get_flexion_billid_with_openid", p -> billId(p, "flexionpay"));
        routes.put("/account2/check_google_receipt_with_openid", p -> checkReceipt(p, "googlepay", "productId", "obfuscatedAccountId"));
        routes.put("/account2/check_flexion_receipt_with_openid", p -> checkReceipt(p, "flexionpay", "itemId", "developerPayload"));

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-server.p12"))) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.createContext("/agreement", this::agreement);
        server.setExecutor(executor);
    }

    /** Starts a server on the loopback address; port 0 takes any free port. */
    public static AccountServer start(int port) {
        try {
            AccountServer accountServer = new AccountServer(port);
            accountServer.server.start();
            System.out.println("accountserver listening on https://" + accountServer.server.getAddress().getAddress().getHostAddress() + ":" + accountServer.port());
            return accountServer;
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("accountserver cannot start: " + e, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The last captcha issued for an email address or cellphone number, or null. */
    public static String captcha(String address) {
        return lastCaptchas.get(address);
    }

    /** Lifetime in seconds of the sigs issued from now on (3600 by default). */
    public synchronized void setSigLife(int seconds) {
        sigLife = seconds;
    }

    /** Publishes a game version; clients reporting a lower version code are told to update. */
    public synchronized void setLatestVersion(int version, String url, String md5) {
        latestVersion = version;
        downloadUrl = url;
        packageMd5 = md5;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), p);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), UTF_8), p);
        Route route = routes.get(path);
        Map<String, Object> reply = null;
        if (route != null) {
            synchronized (this) {
                try {
                    need(p, "appid", 10001);
                    if (!"/api/sig".equals(path)) {
                        // a few seconds of grace: the client counts the life from when it got the sig
                        Long until = sigs.get(p.get("sig"));
                        if (until == null || until + 5000 < System.currentTimeMillis()) {
                            throw new Fail(10038, "sig invalid");
                        }
                    }
                    reply = route.answer(p);
                } catch (Fail f) {
                    reply = status(f.code, f.getMessage());
                    if (f.showtype > 0) {
                        reply.put("showtype", f.showtype);
                    }
                }
            }
        }
        String body = reply == null ? "{\"errormsg\":\"no such path\"}" : json(reply);
        StringJoiner params = new StringJoiner(", ", "{", "}");
        for (Map.Entry<String, String> e : p.entrySet()) {
            String v = e.getValue();
            params.add(e.getKey() + "=" + (v.length() > 40 ? v.substring(0, 40) + "..." : v));
        }
        System.out.println("accountserver " + exchange.getRequestMethod() + " " + path + " " + params + " -> " + (reply == null ? 404 : 200) + " " + body);
        byte[] bytes = body.getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The operator's user agreement, the page of the channel config's agreementurl. */
    private void agreement(HttpExchange exchange) throws IOException {
        System.out.println("accountserver " + exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " -> 200 agreement page");
        byte[] bytes = ("<html><head><meta charset=\"utf-8\"><title>User Agreement</title></head><body>"
                + "<h1>User Agreement</h1>"
                + "<p>By logging in you accept this User Agreement.</p>"
                + "<p>Your account and the login methods bound to it keep your game progress. Bind your guest account to keep it on a new device.</p>"
                + "<p>Keep your password to yourself. Purchases are made through your app store.</p>"
                + "</body></html>").getBytes(UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Map<String, Object> sig(Map<String, String> p) {
        String sig = hex(16);
        sigs.put(sig, System.currentTimeMillis() + sigLife * 1000L);
        Map<String, Object> reply = status(0, "");
        reply.put("sig", sig);
        reply.put("life", sigLife);
        return reply;
    }

    private Map<String, Object> thirdplatHide(Map<String, String> p) {
        List<Object> hidden = new ArrayList<>();
        for (String platform : System.getProperty("standin.hidePlatforms", "").split(",")) {
            if (!platform.isBlank()) {
                hidden.add(platform.trim());
            }
        }
        Map<String, Object> reply = status(0, "");
        reply.put("thirdplats", hidden);
        return reply;
    }

    private Map<String, Object> latestVersion(Map<String, String> p) throws Fail {
        int version;
        try {
            version = Integer.parseInt(need(p, "version", 10028));
        } catch (NumberFormatException e) {
            throw new Fail(10028, "version is not a number");
        }
        if (latestVersion <= version) {
            return status(0, "");
        }
        Map<String, Object> reply = status(10068, "version out of date");
        reply.put("version", latestVersion);
        reply.put("downloadurl", downloadUrl);
        reply.put("packagemd5", packageMd5);
        // signed: the values in the order of their sorted keys (downloadurl, packagemd5, version)
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            signature.update((downloadUrl + packageMd5 + latestVersion).getBytes(UTF_8));
            reply.put("sign", Base64.getEncoder().encodeToString(signature.sign()));
        } catch (GeneralSecurityException e) {
            throw new Fail(10069, "generate sign error");
        }
        return reply;
    }

    private Map<String, Object> rand(Map<String, String> p, String kind) throws Fail {
        String address = address(p, kind);
        String operation = p.get("operation_name");
        boolean email = kind.equals("email");
        if ("register".equals(operation)) {
            if (byName.containsKey(address)) {
                throw email ? new Fail(10016, "email already used") : new Fail(10015, "cellphone already used");
            }
        } else if ("getbackpasswd".equals(operation)) {
            if (!byName.containsKey(address)) {
                throw email ? new Fail(10020, "no account with this email") : new Fail(10019, "no account with this cellphone");
            }
        } else {
            throw new Fail(10078, "operation_name invalid");
        }
        String rand = digits(8);
        rands.put(operation + "|" + address, new Code(rand, System.currentTimeMillis() + CODE_LIFE));
        Map<String, Object> reply = status(0, "");
        reply.put("rand", rand);
        return reply;
    }

    private Map<String, Object> captcha(Map<String, String> p, String kind) throws Fail {
        String address = address(p, kind);
        String operation = p.get("operation_name");
        Code rand = rands.remove(operation + "|" + address);
        if (rand == null || rand.until() < System.currentTimeMillis() || !rand.value().equals(decrypt(need(p, "rand_sign", 10028)))) {
            throw kind.equals("email") ? new Fail(10110, "rand_sign invalid") : new Fail(10077, "rand_sign invalid");
        }
        String code = digits(6);
        captchas.put(operation + "|" + address, new Code(code, System.currentTimeMillis() + CODE_LIFE));
        lastCaptchas.put(address, code);
        System.out.println("accountserver captcha for " + address + " (" + operation + "): " + code);
        return status(0, "");
    }

    private Map<String, Object> findPassword(Map<String, String> p, String kind) throws Fail {
        String address = address(p, kind);
        boolean email = kind.equals("email");
        Ident account = byName.get(address);
        if (account == null) {
            throw email ? new Fail(10020, "no account with this email") : new Fail(10019, "no account with this cellphone");
        }
        String md5 = password(p);
        useCaptcha("getbackpasswd", address, p.get(email ? "emailcaptcha" : "smscaptcha"), email ? 10031 : 10008);
        account.md5 = md5;
        account.oldTokens.add(account.token);
        account.token = hex(16);
        return login(account);
    }

    private Map<String, Object> guestLogin(Map<String, String> p) throws Fail {
        String device = need(p, "dev_id", 10065);
        Ident guest = guestByDevice.get(device);
        if (guest == null) {
            guest = newIdent(next(), GUEST);
            guest.showname = "guest_" + guest.openid;
            guest.device = device;
            guestByDevice.put(device, guest);
        }
        return login(guest);
    }

    private Map<String, Object> register(Map<String, String> p) throws Fail {
        String name = freeName(p);
        String md5 = password(p);
        if (isEmail(name)) {
            useCaptcha("register", name, p.get("code"), 10031);
        }
        return login(newAccount(next(), name, md5));
    }

    /** Registers an account for the user of openid/token (a guest hands its progress over). */
    private Map<String, Object> bindNewAccount(Map<String, String> p) throws Fail {
        Ident owner = ident(p);
        String name = freeName(p);
        String md5 = password(p);
        refuseSameType(owner.userid, ACCOUNT);
        if (isEmail(name)) {
            useCaptcha("register", name, p.get("code"), 10031);
        }
        Ident account = newAccount(owner.userid, name, md5);
        retireGuest(owner);
        return login(account);
    }

    /** Binds an existing account (name/passwd) to the user of openid/token. */
    private Map<String, Object> bindWithPassword(Map<String, String> p) throws Fail {
        Ident owner = ident(p);
        Ident account = account(p);
        refuseSameType(owner.userid, ACCOUNT);
        if (members(account.userid).size() > 1) {
            throw new Fail(10170, "account already bound to another user", account.type);
        }
        account.userid = owner.userid;
        retireGuest(owner);
        return login(account);
    }

    private Map<String, Object> unbind(Map<String, String> p) throws Fail {
        Ident ident = ident(p);
        int type = mediaType(p.get("bindtype"));
        if (type > 0 && type != ident.type) {
            throw new Fail(10028, "bindtype does not match openid");
        }
        List<Ident> rest = members(ident.userid);
        rest.remove(ident);
        if (rest.isEmpty()) {
            throw new Fail(10172, "cannot unbind the last login method");
        }
        byOpenid.remove(ident.openid);
        byName.remove(ident.name);
        byMedia.remove(ident.media);
        return login(rest.get(0));
    }

    private Map<String, Object> mediaLogin(Map<String, String> p) throws Fail {
        String media = media(p);
        Ident ident = byMedia.get(media);
        return login(ident != null ? ident : newMedia(next(), media, mediaType(p.get("media_plat"))));
    }

    private Map<String, Object> bindMedia(Map<String, String> p) throws Fail {
        Ident owner = ident(p);
        String media = media(p);
        int type = mediaType(p.get("media_plat"));
        Ident bound = byMedia.get(media);
        if (bound != null) {
            throw new Fail(10170, "this " + p.get("media_plat") + " account is already bound", bound.type);
        }
        refuseSameType(owner.userid, type);
        Ident ident = newMedia(owner.userid, media, type);
        retireGuest(owner);
        return login(ident);
    }

    private Map<String, Object> billId(Map<String, String> p, String store) throws Fail {
        ident(p); // bills are only for a logged-in open id
        Bill bill = new Bill();
        bill.store = store;
        bill.orderId = need(p, "order_id", 10034);
        bill.productId = need(p, "product_id", 10041);
        bill.amount = need(p, "amount", 10042);
        try {
            if (!(Double.parseDouble(bill.amount) > 0)) {
                throw new NumberFormatException();
            }
        } catch (NumberFormatException e) {
            throw new Fail(10042, "amount invalid");
        }
        bill.currency = p.getOrDefault("currency", "");
        bill.extInfo = p.getOrDefault("ext_info", "");
        bill.id = next();
        bills.put(bill.id, bill);
        Map<String, Object> reply = billReply(bill);
        reply.put("ext_info", bill.extInfo);
        if (store.equals("googlepay")) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, privateKey);
                reply.put("encrypted_publickey", Base64.getEncoder().encodeToString(cipher.doFinal(playLicenceKey.getBytes(UTF_8))));
            } catch (GeneralSecurityException e) {
                throw new Fail(10069, "generate key error");
            }
        }
        return reply;
    }

    /** Accepts a receipt once for a known bill of this store; the same receipt again answers 10044. */
    private Map<String, Object> checkReceipt(Map<String, String> p, String store, String productField, String billField) throws Fail {
        Bill bill = bills.get(p.get("bill_id"));
        if (bill == null || !bill.store.equals(store)) {
            throw new Fail(10035, "bill_id does not exist");
        }
        String receipt = need(p, "signed_data", 10037);
        String checkedFor = receipts.get(receipt);
        if (checkedFor != null) {
            throw checkedFor.equals(bill.id) ? new Fail(10044, "receipt already checked") : new Fail(10039, "receipt matches another bill_id");
        }
        if (bill.receipt != null) {
            throw new Fail(10033, "bill already paid");
        }
        String product = field(receipt, productField);
        String billId = field(receipt, billField);
        if ((product != null && !product.equals(bill.productId)) || (billId != null && !billId.equals(bill.id))) {
            throw new Fail(10037, "receipt does not match the bill");
        }
        receipts.put(receipt, bill.id);
        bill.receipt = receipt;
        return billReply(bill);
    }

    private Map<String, Object> billReply(Bill bill) {
        Map<String, Object> reply = status(0, "");
        reply.put("bill_id", bill.id);
        reply.put("order_id", bill.orderId);
        reply.put("product_id", bill.productId);
        reply.put("amount", bill.amount);
        reply.put("currency", bill.currency);
        return reply;
    }

    /** The identity named by openid and token; a token replaced by a password reset answers 10071. */
    private Ident ident(Map<String, String> p) throws Fail {
        Ident ident = byOpenid.get(p.get("openid"));
        String token = p.get("token");
        if (ident != null && ident.token.equals(token)) {
            return ident;
        }
        throw ident != null && ident.oldTokens.contains(token) ? new Fail(10071, "password changed, log in again") : new Fail(10004, "token invalid");
    }

    /** The account named by name, checked against the decrypted passwd. */
    private Ident account(Map<String, String> p) throws Fail {
        Ident account = byName.get(need(p, "name", 10002));
        if (account == null) {
            throw new Fail(10011, "account does not exist");
        }
        if (!account.md5.equals(password(p))) {
            throw new Fail(10003, "password error");
        }
        return account;
    }

    private String freeName(Map<String, String> p) throws Fail {
        String name = need(p, "name", 10002);
        if (byName.containsKey(name)) {
            throw isEmail(name) ? new Fail(10016, "email already used") : new Fail(10009, "account already exists");
        }
        return name;
    }

    private void refuseSameType(String userid, int type) throws Fail {
        for (Ident member : members(userid)) {
            if (member.type == type || (type <= EMAIL_ACCOUNT && member.type <= EMAIL_ACCOUNT)) {
                throw new Fail(10175, "this login method is already bound");
            }
        }
    }

    private void retireGuest(Ident owner) {
        if (owner.type == GUEST) {
            byOpenid.remove(owner.openid);
            guestByDevice.remove(owner.device);
        }
    }

    private String media(Map<String, String> p) throws Fail {
        String platform = need(p, "media_plat", 10099);
        if (mediaType(platform) == 0) {
            throw new Fail(10099, "unknown platform " + platform);
        }
        need(p, "media_token", 10028);
        return platform + "/" + need(p, "media_code", 10028);
    }

    private static int mediaType(String platform) {
        for (int i = 0; i < MEDIA.length; i++) {
            if (MEDIA[i].equals(platform)) {
                return 6 + i;
            }
        }
        return 0;
    }

    private Ident newIdent(String userid, int type) {
        Ident ident = new Ident();
        ident.openid = next();
        ident.token = hex(16);
        ident.userid = userid;
        ident.type = type;
        byOpenid.put(ident.openid, ident);
        return ident;
    }

    private Ident newAccount(String userid, String name, String md5) {
        Ident account = newIdent(userid, isEmail(name) ? EMAIL_ACCOUNT : ACCOUNT);
        account.name = account.showname = name;
        account.md5 = md5;
        byName.put(name, account);
        return account;
    }

    private Ident newMedia(String userid, String media, int type) {
        Ident ident = newIdent(userid, type);
        ident.media = media;
        ident.showname = media.replace('/', '_');
        byMedia.put(media, ident);
        return ident;
    }

    private List<Ident> members(String userid) {
        List<Ident> members = new ArrayList<>();
        for (Ident ident : byOpenid.values()) {
            if (ident.userid.equals(userid)) {
                members.add(ident);
            }
        }
        return members;
    }

    /** The login reply: the identity, and in userData every login method of its user, itself first. */
    private Map<String, Object> login(Ident ident) {
        Map<String, Object> reply = status(0, "");
        List<Object> records = new ArrayList<>();
        records.add(record(ident));
        for (Ident member : members(ident.userid)) {
            if (member != ident) {
                records.add(record(member));
            }
        }
        reply.putAll(record(ident));
        reply.put("userid", ident.userid);
        reply.put("userData", Map.of(ident.userid, records));
        return reply;
    }

    private static Map<String, Object> record(Ident ident) {
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("openid", ident.openid);
        record.put("token", ident.token);
        record.put("usertype", ident.type);
        record.put("showname", ident.showname);
        record.put("showtype", ident.type);
        return record;
    }

    private static Map<String, Object> status(int code, String message) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("retcode", code);
        reply.put("rescode", code);
        reply.put("errormsg", message);
        reply.put("messige", message);
        reply.put("err_messige", message);
        return reply;
    }

    private void useCaptcha(String operation, String address, String code, int failCode) throws Fail {
        Code issued = captchas.get(operation + "|" + address);
        if (issued == null || issued.until() < System.currentTimeMillis() || !issued.value().equals(code)) {
            throw new Fail(failCode, "captcha error or expired");
        }
        captchas.remove(operation + "|" + address);
    }

    private static String address(Map<String, String> p, String kind) throws Fail {
        String address = p.getOrDefault(kind, "");
        if (kind.equals("email") ? !isEmail(address) : !address.matches("\\+?\\d{5,15}")) {
            throw kind.equals("email") ? new Fail(10029, "email invalid") : new Fail(10012, "cellphone invalid");
        }
        return address;
    }

    private static boolean isEmail(String name) {
        return name.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private String password(Map<String, String> p) throws Fail {
        return decrypt(need(p, "passwd", 10003));
    }

    /**
     * RSA/ECB/PKCS1Padding with the private key, block by block, of standard Base64 (line breaks
     * allowed); the text is getPasswordWithTime's "value_epochSeconds", of which the value is kept.
     */
    private String decrypt(String base64) throws Fail {
        try {
            byte[] in = Base64.getMimeDecoder().decode(base64);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < in.length; i += 256) {
                out.writeBytes(cipher.doFinal(in, i, Math.min(256, in.length - i)));
            }
            String text = out.toString(UTF_8);
            int cut = text.lastIndexOf('_');
            return cut > 0 && text.substring(cut + 1).matches("\\d+") ? text.substring(0, cut) : text;
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new Fail(10028, "cannot decrypt: " + e.getMessage());
        }
    }

    private static String need(Map<String, String> p, String key, int failCode) throws Fail {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new Fail(failCode, key + " is empty");
        }
        return value;
    }

    private String next() {
        return String.valueOf(10000000 + ++seq);
    }

    private String hex(int bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes; i++) {
            sb.append(String.format("%02x", random.nextInt(256)));
        }
        return sb.toString();
    }

    private String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static String field(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
    }

    private static String json(Object value) {
        StringBuilder sb = new StringBuilder();
        if (value instanceof Map<?, ?> map) {
            for (Map.Entry<?, ?> e : map.entrySet()) {
                sb.append(sb.length() == 0 ? "{" : ",").append(json(e.getKey())).append(':').append(json(e.getValue()));
            }
            return sb.length() == 0 ? "{}" : sb.append('}').toString();
        }
        if (value instanceof List<?> list) {
            for (Object item : list) {
                sb.append(sb.length() == 0 ? "[" : ",").append(json(item));
            }
            return sb.length() == 0 ? "[]" : sb.append(']').toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        sb.append('"');
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}

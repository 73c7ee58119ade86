/*
 * Talks to the backend for device registration, login and connection-failure reports.
 * startConnection either logs in with a saved uuid, or seeds three built-in servers and then
 * registers. Both run on one background thread and try a primary base URL first, then one picked
 * by selectBaseUrl. Every request is a hand-built JSON string that postEncryptedJson encrypts and
 * POSTs through one shared OkHttp client. handleLoginResponse decrypts replies and stores servers,
 * remote settings, country data and ad config in the given preferences. The uuid is saved only
 * after a successful register, and it switches later starts from registering to logging in.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;

import app.cache.CryptoUtils;
import app.cache.DeviceUtils;
import app.cache.PrefsHelper;
import app.model.ServerRepository;
import app.net.TlsSocketFactory;

import okhttp3.ResponseBody;
import okhttp3.TlsVersion;
import okhttp3.internal.Util;
import okhttp3.ConnectionSpec;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.io.IOException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class VpnServerClient {
    public static final String[] baseUrls = {"http://203.0.113.1", "http://203.0.113.2"};
    public static OkHttpClient httpClient;
    public static final MediaType octetStreamType = MediaType.parse("application/octet-stream");
    /**
     * There is a single worker thread, so login and register tasks run one at a time in submission
     * order.
     */
    public static ExecutorService executor = Executors.newSingleThreadExecutor();

    static {
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        // Failed connections are not retried automatically. The connect, write and read phases
        // each give up after 10 seconds.
        builder.retryOnConnectionFailure(false);
        builder.connectTimeout(10, TimeUnit.SECONDS);
        builder.writeTimeout(10, TimeUnit.SECONDS);
        builder.readTimeout(10, TimeUnit.SECONDS);
        // 在 API 22 以下开启 TLS1.2
        if (Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                // Null arguments select the default key managers, trust managers and random
                // source.
                sslContext.init(null, null, null);
                builder.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()));
                ConnectionSpec.Builder specBuilder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
                specBuilder.tlsVersions(TlsVersion.TLS_1_2);
                ConnectionSpec cs = specBuilder.build();
                List<ConnectionSpec> specs = new ArrayList<>();
                specs.add(cs);
                specs.add(ConnectionSpec.COMPATIBLE_TLS);
                // CLEARTEXT must stay in this list. The base URLs are plain http, and an OkHttp
                // client whose specs lack it refuses http URLs.
                specs.add(ConnectionSpec.CLEARTEXT);
                builder.connectionSpecs(specs);
            } catch (Exception e) {
            }
        }
        // If the TLS setup threw, the builder keeps its default settings, so a client is still
        // built.
        httpClient = builder.build();
    }

    // 发送请求
    public static String postEncryptedJson(String url, String json) throws IOException {
        // The whole JSON text is encrypted first, so the body bytes are the encrypted string
        // rather than the plain JSON.
        json = CryptoUtils.encrypt(json);
        MediaType type = octetStreamType;
        Charset charset = Util.UTF_8;
        // The octet-stream type carries no charset parameter, so charset() returns null. This
        // block then changes the type to application/octet-stream; charset=utf-8 and encodes the
        // body as UTF-8.
        if (type != null) {
            try {
                charset = type.charset();
            } catch (IllegalArgumentException e) {
                charset = null;
            }
            if (charset == null) {
                charset = Util.UTF_8;
                type = MediaType.parse(type + "; charset=utf-8");
            }
        }
        byte[] bytes = json.getBytes(charset);
        Util.checkOffsetAndCount(bytes.length, 0, bytes.length);
        RequestBody requestBody = RequestBody.create(type, bytes);
        Request.Builder builder = new Request.Builder();
        builder.addHeader("Content-Type", "application/octet-stream");
        builder.addHeader("Content-Length", String.valueOf(json.length()));
        if (url == null) {
            throw new NullPointerException("url == null");
        }
        // ws/wss 地址改写为 http/https
        if (url.regionMatches(true, 0, "ws:", 0, 3)) {
            url = "http:" + url.substring(3);
        } else if (url.regionMatches(true, 0, "wss:", 0, 4)) {
            url = "https:" + url.substring(4);
        }
        // HttpUrl.get throws IllegalArgumentException for a URL it cannot parse.
        builder.url(HttpUrl.get(url));
        builder.method("POST", requestBody);
        Request request = builder.build();
        // This synchronous call blocks until a response arrives or a 10-second timeout fires. The
        // body is read without looking at the status code.
        ResponseBody body = httpClient.newCall(request).execute().body();
        if (body == null) {
            return null;
        }
        okio.BufferedSource source = body.source();
        try {
            Charset responseCharset;
            MediaType contentType = body.contentType();
            // The reply is decoded in the server's declared charset, defaulting to UTF-8. A byte
            // order mark at the start of the body takes precedence over both.
            responseCharset = Util.UTF_8;
            if (contentType != null) {
                try {
                    Charset c = contentType.charset();
                    if (c != null) responseCharset = c;
                } catch (IllegalArgumentException ignored) {
                }
            }
            return source.readString(Util.bomAwareCharset(source, responseCharset));
        } finally {
            // The source is closed in finally, which releases the response even when reading
            // throws.
            Util.closeQuietly(source);
        }
    }

    // ====登录====
    public static boolean loginToServer(SharedPreferences sp, Context context, String uuid, String baseUrl) {
        // Any package name other than the expected one makes login return false before any request
        // is built.
        if (!context.getPackageName().equals("com.example.tunnel")) {
            return false;
        }

        String url = baseUrl + "/f/a/v9/login";
        String hash = PrefsHelper.md5(uuid + "PWD_SALT");
        if (hash == null) {
            return false;
        }
        // The password is derived, not stored. It takes characters 6 to 14 of the salted uuid hash
        // and reverses them. For example, a hash starting 0123456789abcdef gives the slice
        // 6789abcde and the password edcba9876.
        StringBuilder sb = new StringBuilder(hash.substring(6, 15));
        String pwd = sb.reverse().toString();
        String deviceName = PrefsHelper.getDeviceName();

        // 计算gen
        long timeInMillis = System.currentTimeMillis();
        String pkg = context.getPackageName();
        // gen hashes the package name with the same timestamp that is sent as ts, so both must
        // come from this one timeInMillis value.
        String gen = PrefsHelper.md5(pkg + timeInMillis);

        // 发送
        StringBuilder sb2 = new StringBuilder("{\"name\": \"");
        sb2.append(uuid);
        sb2.append("\", \"pwd\": \"");
        sb2.append(pwd);
        sb2.append("\", \"app\": \"");
        String app = "3.0.1";
        sb2.append(app).append("\", \"de\": \"").append(deviceName).append("\", \"ts\": \"");
        sb2.append(timeInMillis);
        sb2.append("\", \"gen\": \"");
        sb2.append(gen);
        sb2.append("\", \"vn\": \"");
        int versionCode = 130;
        sb2.append(versionCode);
        sb2.append("\", \"inf\": \"");
        // getInstallerPackageName returns null when the installer is unknown, and then the text
        // null is sent.
        sb2.append(context.getPackageManager().getInstallerPackageName(context.getPackageName()));
        sb2.append("\", \"sign\": \"");
        // sign hashes the uuid with a second fixed salt and the same timestamp as ts.
        sb2.append(signPayload(uuid, timeInMillis));
        sb2.append("\", \"l\": \"");
        sb2.append(localeTag());
        sb2.append("\"}");

        String p = sb2.toString();

        // Every exception, whether network, decrypt or JSON, is swallowed, and login reports
        // false.
        try {
            String r = postEncryptedJson(url, p);
            if (handleLoginResponse(sp, context, r)) return true;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean handleLoginResponse(SharedPreferences sp, Context context, String result) throws JSONException {
        // A null reply or a null decrypt result returns false. A reply without a numeric code
        // throws JSONException to the caller.
        if (result == null) return false;

        String r = CryptoUtils.decrypt(result);
        if (r == null)
            return false;
        JSONObject json = new JSONObject(r);
        // Only code 200 counts as success. msg must then hold sc and vpn, or JSONException escapes
        // before anything is saved.
        if (json.getInt("code") == 200) {
            JSONObject msg = json.getJSONObject("msg");
            JSONObject scObj = msg.getJSONObject("sc");
            JSONArray vpnJson = msg.getJSONArray("vpn");

            // 保存服务器
            ServerRepository.saveServers(context, vpnJson, sp);
            // 保存Remote Config
            PrefsHelper.applyRemoteConfig(sp, scObj);

            // Country, ca and the login time share one try block. A missing country or ca skips
            // all three puts and leaves inFlight unchanged.
            SharedPreferences.Editor ed = sp.edit();
            try {
                String country = msg.getString("country");
                int whereAre = msg.getInt("ca");
                ed.putString("KEY_COUNTRY", country);
                ed.putInt("WHERE_ARE", whereAre);
                // Milliseconds are divided by 1000 and cast to int, so whole seconds are stored.
                // For example, 1,700,000,000,123 ms becomes 1,700,000,000.
                ed.putInt("LAST_LOGIN_TIME", (int) (new Date().getTime() / 1000));
                PrefsHelper.inFlight.set(false);
            } catch (Exception e) {
            }
            try {
                // vp goes into this editor, while the ads block is saved through saveFromJson's
                // own editor. A missing vp throws first, so the ad config is then not updated.
                ed.putInt("d39y5L", msg.getInt("vp"));
                AdsConfigStore.saveFromJson(msg.getJSONObject("ads"), sp);
            } catch (Exception e) {
            }
            // This editor is applied even when its puts were skipped. Success is reported whenever
            // code was 200.
            ed.apply();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 开始连接: 已注册则登录，否则预置服务器并后台注册
     */
    public static void startConnection(final Context context, final SharedPreferences sp) {
        // 已注册：登录
        String uuid = sp.getString("NEW_Fish_UUID", null);
        // A saved uuid means registration already succeeded, so only a login is queued.
        if (uuid != null) {
            executor.execute(() -> {
                loginWithUrl(context, sp, uuid);
            });
        } else {
            // 填充本地默认的
            try {
                // The built-in list is stored through the same saveServers call that server
                // replies use, so servers exist before any network answer.
                String hardCoded = "{\"vpn\":[" +
                        "{\"ip\":\"203.0.113.10\",\"co\":\"us\",\"ci\":\"San Francisco\",\"st\":4,\"sid\":\"12011\",\"c\":15,\"con\":\"USA\"}," +
                        "{\"ip\":\"203.0.113.11\",\"co\":\"de\",\"ci\":\"Frankfurt\",\"st\":4,\"sid\":\"14021\",\"c\":4,\"con\":\"Germany\"}," +
                        "{\"ip\":\"203.0.113.12\",\"co\":\"in\",\"ci\":\"Bangalore\",\"st\":4,\"sid\":\"25021\",\"c\":0,\"con\":\"India\"}" +
                        "]}";
                JSONObject staticJson = new JSONObject(hardCoded);
                JSONArray vpnJson = staticJson.getJSONArray("vpn");
                ServerRepository.saveServers(context, vpnJson, sp);
            } catch (JSONException e) {
                // ignore
            }
            // Registration runs only after the seed list has been saved.
            registerInBackground(context, sp);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public static void registerInBackground(final Context context, final SharedPreferences sp) {
        // 已注册跳过
        if (sp.getString("NEW_Fish_UUID", null) != null) return;
        // The task runs on the shared single thread, so it waits behind any login or register
        // already queued.
        executor.execute(() -> {
            registerWithBaseUrl(context, sp);
        });
    }

    /**
     * 注册设备
     * 注册成功需要保存一下参数：用户id
     */
    public static boolean registerDevice(final Context context, SharedPreferences sp, final String baseUrl) {
        String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The uuid is built from ANDROID_ID with a fixed prefix, so a device registers under the
        // same name each time.
        String uuid = "Tunnel_" + android_id;
        String url = baseUrl + "/f/a/v9/register";
        // The password comes from the same derivation loginToServer uses, so a later login sends a
        // matching password.
        StringBuilder sb = new StringBuilder(PrefsHelper.md5(uuid + "PWD_SALT").substring(6, 15));
        String pwd = sb.reverse().toString();
        String deviceName = PrefsHelper.getDeviceName();
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String deviceVer = Build.VERSION.RELEASE;
        // A fixed address is used when no IP has been saved under this key.
        String ipaddr = sp.getString("user_default_ip_address", "10.9.9.9");
        long timeInMillis = System.currentTimeMillis();
        String pkg = context.getPackageName();
        String gen = PrefsHelper.md5(pkg + timeInMillis);

        //发送
        StringBuilder sb2 = new StringBuilder("{\"name\": \"");
        sb2.append(uuid);
        sb2.append("\", \"pwd\": \"");
        sb2.append(pwd);
        sb2.append("\", \"app\": \"");
        String app = "3.0.1";
        sb2.append(app);
        sb2.append("\", \"de\": \"");
        sb2.append(deviceName);
        sb2.append("\", \"l\": \"");
        sb2.append(localeTag());
        sb2.append("\", \"sn\": \"");
        sb2.append(deviceId);
        sb2.append("\", \"ip\": \"");
        sb2.append(ipaddr);
        sb2.append("\", \"ts\": \"");
        sb2.append(timeInMillis);
        sb2.append("\", \"gen\": \"");
        sb2.append(gen);
        sb2.append("\", \"inf\": \"");
        sb2.append(PrefsHelper.getInstallerPackage(context));
        sb2.append("\", \"sign\": \"");
        sb2.append(signPayload(uuid, timeInMillis));
        sb2.append("\", \"av\": \"");
        sb2.append(app);
        sb2.append("\", \"vn\": \"");
        int versionCode = 130;
        sb2.append(versionCode);
        sb2.append("\", \"ov\": \"");
        sb2.append(deviceVer);
        sb2.append("\", \"vf\": \"");
        sb2.append(DeviceUtils.getDeviceFlag(context));
        sb2.append("\", \"pn\": \"");
        sb2.append(pkg);
        sb2.append("\", \"group\": \"android\"}");

        String p = sb2.toString();
        boolean success = false;
        try {
            String r = postEncryptedJson(url, p);
            // A register reply is processed exactly like a login reply, so a successful
            // registration also stores servers, settings and ad config.
            if (handleLoginResponse(sp, context, r)) {
                success = true;
            }
        } catch (IOException | JSONException e) {
        }

        // The uuid is saved only after a code 200 reply, and from then on startConnection logs in
        // instead of registering.
        if (success) {
            // 保存UUID
            SharedPreferences.Editor ed = sp.edit();
            ed.putString("NEW_Fish_UUID", uuid);
            ed.apply();
            return true;
        } else {
            return false;
        }
    }

    public static boolean loginWithUrl(Context context, SharedPreferences sp, String uuid) {
        // The package name chooses the first URL. If that login fails, one alternate from
        // selectBaseUrl is tried, so there are at most two attempts.
        boolean success = loginToServer(sp, context, uuid,
                !context.getPackageName().equals("com.example.tunnel") ? "http://backend.example"
                        : "http://203.0.113.3");
        if (!success) {
            String candidate = selectBaseUrl(sp);
            success = loginToServer(sp, context, uuid, candidate);
        }
        return success;
    }

    public static boolean registerWithBaseUrl(Context context, SharedPreferences sp) {
        boolean success = registerDevice(context, sp,
                !context.getPackageName().equals("com.example.tunnel") ? "http://backend.example"
                        : "http://203.0.113.3");
        if (!success) {
            String candidate = selectBaseUrl(sp);
            success = registerDevice(context, sp, candidate);
        }
        return success;
    }

    public static String selectBaseUrl(SharedPreferences sp) {
        // One entry of baseUrls is picked by the random index, as the fallback choice.
        String candidate = baseUrls[PrefsHelper.randomInt(0, 1)];
        // A saved baseUrl wins unless it matches the primary URL or baseUrls[0], ignoring case. In
        // that case, or when nothing is saved, the random pick is returned.
        String remembered = sp.getString("baseUrl", candidate);
        if (!remembered.equalsIgnoreCase("http://203.0.113.3")
                && !remembered.equalsIgnoreCase(baseUrls[0])) {
            return remembered;
        }
        return candidate;
    }

    /**
     * The signature is the md5 of uuid, a fixed salt and the timestamp, so changing any one of
     * them changes it.
     */
    public static String signPayload(String uuid, long ts) {
        return PrefsHelper.md5(uuid + "SIGN_SALT" + ts);
    }

    public static String localeTag() {
        Locale locale = Locale.getDefault();
        // English in the United States gives en-US. A locale with an empty country leaves a
        // trailing dash, as in en-.
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    /**
     * The report is sent on the calling thread and its reply is ignored.
     */
    public static void reportConnFailed(String uuid, String address) {
        Date date = new Date();
        // The timestamp is formatted with the default locale and time zone as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String ts = sdf.format(date);
        String deviceName = PrefsHelper.getDeviceName();

        StringBuilder sb = new StringBuilder("{\"name\": \"");
        sb.append(uuid);
        sb.append("\", \"ip\": \"");
        sb.append(address);
        sb.append("\", \"app\": \"");
        String app = "3.0.1";
        sb.append(app).append("\", \"de\": \"").append(deviceName).append("\", \"ts\": \"");
        String s = sb.append(ts).append("\"}").toString();

        try {
            // The connFailedUrl system property can override the endpoint. IO failures are
            // swallowed, so the caller never sees an error.
            postEncryptedJson(System.getProperty("connFailedUrl", "http://203.0.113.4:18100/xy/android/v3/conn/failed"), s);
        } catch (IOException | NullPointerException ignored) {
        }
    }

}

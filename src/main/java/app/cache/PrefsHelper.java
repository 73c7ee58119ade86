package app.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import app.core.App;
import app.model.AppInfo;
import app.ui.toast.ToastCompat;
import app.util.VpnServerClient;

public class PrefsHelper {
    public static ExecutorService executor = Executors.newSingleThreadExecutor();
    public static AtomicBoolean inFlight = new AtomicBoolean();

    public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    /**
     * Each byte becomes two lowercase hex digits; masking with 0xFF stops negative bytes from
     * sign-extending, so -1 gives "ff".
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_DIGITS[v >>> 4];
            hexChars[j * 2 + 1] = HEX_DIGITS[v & 0x0F];
        }
        return new String(hexChars);
    }

    // True when the required minimum build is above this build (130).
    public static boolean isMinBuildReached(SharedPreferences prefs) {
        return 130 < prefs.getInt("MIN_Build_VERSION", 0);
    }

    public static String getInstallerPackage(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }
    public static String APP_LIST_KEY = "allAppListForFish";
    /**
     * Uppercases the first letter at the start and after whitespace and leaves every other
     * character as is: "hello wORLD" gives "Hello WORLD". Null or empty input is returned
     * unchanged.
     */
    public static String toTitleCase(String str) {

        if (TextUtils.isEmpty(str)) {
            return str;
        }

        char[] arr = str.toCharArray();
        boolean capitalizeNext = true;

        String phrase = "";
        for (char c : arr) {
            // A non-letter does not clear the flag, so "1a" becomes "1A".
            if (capitalizeNext && Character.isLetter(c)) {
                phrase += Character.toUpperCase(c);

                capitalizeNext = false;
                continue;
            } else if (Character.isWhitespace(c)) {

                capitalizeNext = true;
            }
            phrase += c;
        }

        return phrase;
    }
    /**
     * The 300 default matches the one applyRemoteConfig writes when "max" cannot be read.
     */
    public static int getMaxCount(SharedPreferences prefs) {
        return prefs.getInt("max", 300);
    }

    /**
     * Both bounds are inclusive: randomInt(0, 1) returns 0 or 1. An end below start makes nextInt
     * throw IllegalArgumentException.
     */
    public static int randomInt(int start, int end) {
        return new Random().nextInt(end - start + 1) + start;
    }

    public static void installCertificates(final SharedPreferences prefs, final android.content.res.AssetManager assets) {

        // The second certificate is always considered; the first only when WHERE_ARE is 1.
        if (prefs.getInt("WHERE_ARE", 0) == 1) {
            installCertificate(prefs, assets, "IMPORTED_20210719", "wf.cert.pem", "JustDanceInIR210719");
        }
        installCertificate(prefs, assets, "IS_NEWCaImported", "ca.cert.pem", "JustDance");
    }

    public static void installCertificate(final SharedPreferences prefs, final android.content.res.AssetManager assets, String flagKey, String filename, String alias) {
        // A stored flag means this certificate was already handled. The flag is written whether or
        // not loading and adding succeeded, so each certificate is tried only once.
        if (prefs.getString(flagKey, null) != null) return;
        CertificateFactory cf = null;
        InputStream caInput = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
            caInput = assets.open(filename);
            X509Certificate ca = (X509Certificate) cf.generateCertificate(caInput);
            addCertificateToStore(ca, alias);
        } catch (Exception ignored) {
        } finally {
            if (caInput != null) {
                try {
                    caInput.close();
                } catch (IOException ignored) {
                } catch (NullPointerException ignored) {
                }
            }
        }
        prefs.edit().putString(flagKey, "yes").apply();
    }

    public static boolean addCertificateToStore(final X509Certificate cert, String alias) {
        KeyStore ks = null;
        try {
            ks = KeyStore.getInstance("LocalCertificateStore");
            ks.load(null, null);

            ks.setCertificateEntry(alias, cert);
            App.getInstance().getContext();
            ks.getCertificateAlias(cert);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Fields are read in order and parsing stops at the first missing or mistyped one: earlier
     * fields keep their parsed values, later ones keep the defaults, and all are written anyway.
     * The default base URL is picked at random from the first two entries.
     */
    public static void applyRemoteConfig(SharedPreferences prefs, JSONObject jsonObj) {
        if (jsonObj == null) return;
        String baseUrl = VpnServerClient.baseUrls[randomInt(0, 1)];
        String lifetime = String.valueOf(120);
        int max = 300;
        int version = 0;
        String pg = "";
        String msg = null;
        try {
            baseUrl = jsonObj.getString("baseUrl");
            lifetime = jsonObj.getString("lifetime");
            max = jsonObj.getInt("max");
            version = jsonObj.getInt("build");
            pg = jsonObj.getString("pg");
            // Empty strings become null, and putString with null removes the key.
            if (pg.isEmpty()) pg = null;
            msg = jsonObj.getString("msg");
            if (msg.isEmpty()) msg = null;
        } catch (JSONException e) {
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lifetime", lifetime);
        editor.putInt("max", max);
        editor.putString("baseUrl", baseUrl);
        editor.putInt("MIN_Build_VERSION", version);
        editor.putString("GOOGLE_PLAY_PACKAGE_NAME", pg);
        editor.putString("TIPS_MSG", msg);
        editor.apply();
    }

    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset.
            byte[] messageDigest = digest.digest(s.getBytes());
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(Integer.toHexString(0xFF & messageDigest[i] | 0x100).substring(1, 3));
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the manufacturer when the model already begins with it; the check is
        // case-sensitive.
        if (model.startsWith(manufacturer)) {
            return toTitleCase(model);
        } else {
            return toTitleCase(manufacturer) + " " + model;
        }
    }

    /**
     * Falls back to ToastCompat if Toast fails; if both fail, nothing is shown and no error
     * escapes.
     */
    public static void showToast(Context context, int id, boolean isLong) {
        try {
            Toast.makeText(context, id, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
        } catch (Exception ignored) {
            try {
                ToastCompat.makeText(context, id, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            } catch (Exception ignored2) {

            }
        }
    }

    public static void showToast(Context context, int id) {
        try {
            Toast.makeText(context, id, Toast.LENGTH_LONG).show();
        } catch (Exception ignored) {
            try {
                ToastCompat.makeText(context, id, Toast.LENGTH_LONG).show();
            } catch (Exception ignored2) {

            }
        }
    }

    public static boolean isSmartProxyChanged(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean("smart proxy changed", false);
    }

    /**
     * value is unboxed, so null throws NullPointerException.
     */
    public static void setSmartProxyChanged(Context context, Boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean("smart proxy changed", value);
        edit.apply();
    }

    /**
     * Returns an empty list when nothing has been saved.
     */
    public static List<AppInfo> loadAppList(Context context) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String json = defaultSharedPreferences.getString(APP_LIST_KEY, null);
        List<AppInfo> result = new ArrayList<>();
        if (json != null) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<AppInfo>>() {
            }.getType();
            result = gson.fromJson(json, type);
        }
        return result;
    }

    public static void saveAppList(Context context, List<AppInfo> result) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(result);
        edit.putString(APP_LIST_KEY, json);
        edit.apply();
    }
}

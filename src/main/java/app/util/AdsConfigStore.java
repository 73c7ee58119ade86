/*
 * Keeps the shared AdsConfig in step with preferences. loadConfig restores it from an encrypted
 * JSON snapshot, or falls back to built-in defaults. saveFromJson takes a server reply, updates
 * the live config and writes a fresh encrypted snapshot under the same preference key.
 * ConfigAdsGson is the flat shape Gson writes and reads for that snapshot. Both paths write
 * straight into the singleton, so other readers see the change at once.
 */
package app.util;

import android.content.SharedPreferences;

import app.cache.CryptoUtils;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdsConfigStore {
    /**
     * 广告配置
     */
    public static AdsConfig config = AdsConfig.getInstance();

    // 预置默认值
    public static void applyDefaults(AdsConfig c) {
        // Every field is overwritten, so a failed load never leaves stored and default values
        // mixed.
        c.splashId = "YOUR_SPLASH_AD_UNIT_ID";// Splash插屏
        c.splashShowFlag = true; // Splash插屏开关
        c.connectId = "YOUR_CONNECT_AD_UNIT_ID";// 插屏广告
        c.connectShowFlag = true;
        c.connectReloadFlag = false;//默认不重复
        c.nativeId = "YOUR_NATIVE_AD_UNIT_ID";// 原生广告
        c.nativeShowFlag = false;
    }

    // ====精简模型====
    public static class ConfigAdsGson {
        /**
         * Gson matches these field names to the snapshot's JSON keys. Renaming one makes older
         * snapshots load that field as null or false.
         */
        public String splashId;
        public boolean splashShowFlag;

        public String connectId;
        public boolean connectShowFlag;
        public boolean connectReloadFlag;

        public String nativeId;
        public boolean nativeShowFlag;

        public ConfigAdsGson(String splashId, boolean splashShowFlag,
                             String connectId, boolean connectShowFlag, boolean connectReloadFlag,
                             String nativeId, boolean nativeShowFlag) {
            this.splashId = splashId;
            this.splashShowFlag = splashShowFlag;
            this.connectId = connectId;
            this.connectShowFlag = connectShowFlag;
            this.connectReloadFlag = connectReloadFlag;
            this.nativeId = nativeId;
            this.nativeShowFlag = nativeShowFlag;
        }

        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("ConfigAdsGson{splashId='");
            sb.append(splashId).append('\'').append(", splashShowFlag=");
            sb.append(splashShowFlag);
            sb.append(", connectId='");
            sb.append(connectId).append('\'').append(", connectShowFlag=");
            sb.append(connectShowFlag);
            sb.append(", connectReloadFlog=");
            sb.append(connectReloadFlag);
            sb.append(", nativeId='");
            sb.append(nativeId).append('\'').append(", nativeShowFlag=");
            sb.append(nativeShowFlag);
            sb.append('}');
            return sb.toString();
        }
    }

    // ====对外API====
    public static void loadConfig(SharedPreferences sp) {
        // A null preferences object returns without setting defaults, so config keeps whatever it
        // already held.
        if (sp == null) return;

        String ad = sp.getString("ud3d2t", null);
        if (ad != null) {
            try {
                Gson gson = new Gson();
                // If decrypt yields null or empty text, fromJson returns null and the first field
                // read throws. That lands in the catch, just like a parse or decrypt error, and
                // defaults are restored.
                String json = CryptoUtils.decrypt(ad);
                ConfigAdsGson g = gson.fromJson(json, ConfigAdsGson.class);
                config.splashId = g.splashId;
                config.splashShowFlag = g.splashShowFlag;
                config.connectId = g.connectId;
                config.connectShowFlag = g.connectShowFlag;
                config.connectReloadFlag = g.connectReloadFlag;
                config.nativeId = g.nativeId;
                config.nativeShowFlag = g.nativeShowFlag;
            } catch (Exception e) {
                applyDefaults(config);
            }
        } else {
            applyDefaults(config);
        }
    }

    /**
     * The reply must hold objects s, c and n, each with id and f, and c must also have r. All
     * values are read before config is touched, so a missing key throws JSONException and leaves
     * config and preferences unchanged.
     */
    public static void saveFromJson(JSONObject adsJson, SharedPreferences prefs) throws JSONException {
        SharedPreferences.Editor ed = prefs.edit();
        // 解析Json
        JSONObject splashObj = adsJson.getJSONObject("s");
        String splashId = splashObj.getString("id");
        // The flag is inverted: only f equal to 0 means show. For example, f=1 or f=2 gives false.
        boolean splashFlag = (splashObj.getInt("f") == 0);

        JSONObject connectObj = adsJson.getJSONObject("c");
        String connectId = connectObj.getString("id");
        boolean connectFlag = (connectObj.getInt("f") == 0);
        // Reload uses the opposite rule: only r equal to 1 turns it on.
        boolean connectReload = (connectObj.getInt("r") == 1);

        JSONObject nativeObj = adsJson.getJSONObject("n");
        String nativeId = nativeObj.getString("id");
        boolean nativeFlag = (nativeObj.getInt("f") == 0);
        // 更新广告
        config.splashId = splashId;
        config.splashShowFlag = splashFlag;
        config.connectId = connectId;
        config.connectShowFlag = connectFlag;
        config.connectReloadFlag = connectReload;
        config.nativeId = nativeId;
        config.nativeShowFlag = nativeFlag;
        // 写入缓存
        ConfigAdsGson g = new ConfigAdsGson(
                splashId, splashFlag, connectId, connectFlag, connectReload, nativeId, nativeFlag);
        Gson gson = new Gson();
        // This is the same key loadConfig reads. apply writes to disk asynchronously, so the live
        // config is updated before the snapshot is persisted.
        ed.putString("ud3d2t", CryptoUtils.encrypt(gson.toJson(g)));
        ed.apply();
    }
}

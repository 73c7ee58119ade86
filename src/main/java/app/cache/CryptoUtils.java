/*
 * Encrypts and decrypts strings with AES in ECB mode with PKCS5 padding, always under the one key
 * held in KEY. The cipher bytes travel as unwrapped Base64 text, so decrypt reverses exactly what
 * encrypt produces.
 */
package app.cache;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The app's own symmetric cipher: AES with a fixed app key, Base64 text in and out. Requests,
 * answers and the stored ad settings go through it.
 */
public class CryptoUtils {
    /**
     * Built from the UTF-8 bytes of a 16-character string, which makes a 128-bit AES key that both
     * methods share.
     */
    public static final SecretKeySpec KEY =
            new SecretKeySpec("TubatgTaeFkvBhi2".getBytes(StandardCharsets.UTF_8), "AES");

    public static String encrypt(String text) {
        try {
            // A new Cipher is made on every call, so concurrent callers never share cipher state.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure becomes an unchecked exception here, while decrypt turns failures into
            // null instead.
            throw new IllegalStateException(e);
        }
    }

    // null when the text is not Base64 or was not encrypted with the app key
    public static String decrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}

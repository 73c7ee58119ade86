/*
 * Maps KeyStore aliases to certificate files. Each certificate is written DER-encoded under a name
 * computed from its digest, and its alias is that name behind the local: prefix. fileOf turns an
 * alias back into a file and nameOf turns a certificate into a name, and every other method goes
 * through one of the two. The directory is created on the first add.
 */
package app.keystore;

import app.cache.PrefsHelper;
import app.core.App;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Keeps the certificates of AppKeyStore as files in the app's files directory, one file each, named
 * by the hex SHA-1 digest of the encoded certificate. Aliases are that name with the "local:" prefix.
 */
public class AliasStore {
    /**
     * Resolved once, at construction, from the application's files directory, so App.onCreate must
     * have run before any AliasStore is made.
     */
    public final File dir = new File(App.getInstance().getContext().getFilesDir(), "certificates");

    public List<String> getAliases() {
        List<String> aliases = new ArrayList<>();
        // list() returns null while the directory does not exist yet, and that gives an empty
        // alias list.
        String[] names = dir.list();
        if (names != null) {
            for (String name : names) {
                aliases.add("local:" + name);
            }
        }
        return aliases;
    }

    /**
     * Null when no certificate is stored under the alias.
     */
    public Date getCreationDate(String alias) {
        File file = fileOf(alias);
        // This is the file's modification time, so writing the same certificate again moves its
        // date.
        return file != null && file.exists() ? new Date(file.lastModified()) : null;
    }

    public void deleteEntry(String alias) {
        File file = fileOf(alias);
        if (file != null) {
            // The result of delete is ignored, and an alias without the prefix does nothing.
            file.delete();
        }
    }

    public Certificate getCertificate(String alias) {
        File file = fileOf(alias);
        if (file == null || !file.exists()) {
            return null;
        }
        try {
            // Parsed again from the stored bytes on each call, so an unreadable or unparsable file
            // gives null just like a missing one.
            return CertificateFactory.getInstance("X.509")
                    .generateCertificate(new ByteArrayInputStream(Files.readAllBytes(file.toPath())));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The stored name of the certificate, without the prefix, or null when it is not stored.
     */
    public String getAlias(Certificate cert) {
        String name = nameOf(cert);
        return name != null && new File(dir, name).exists() ? name : null;
    }

    public boolean addCertificate(Certificate cert) {
        String name = nameOf(cert);
        if (name == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }
        // The same certificate always gives the same name, so adding it twice rewrites one file
        // instead of making a duplicate.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(cert.getEncoded());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public File fileOf(String alias) {
        // 6 is the length of local:, so local:ab12 maps to the file ab12, while null and aliases
        // without the prefix map to no file.
        return alias != null && alias.startsWith("local:") ? new File(dir, alias.substring(6)) : null;
    }

    public static String nameOf(Certificate cert) {
        try {
            return PrefsHelper.toHex(MessageDigest.getInstance("SHA-1").digest(cert.getEncoded()));
        } catch (Exception e) {
            return null;
        }
    }
}

/*
 * Sets up process-wide state when the application starts. It publishes itself through a static
 * instance for code that has no Context. It also installs a security provider that maps the
 * KeyStore type LocalCertificateStore to AppKeyStore. WorkManager gets a default configuration
 * when it asks for one.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import app.keystore.AppKeyStore;

import java.security.Provider;
import java.security.Security;

/**
 * The application: gives the rest of the app its context, registers the "LocalCertificateStore"
 * KeyStore type and hands WorkManager its configuration.
 */
public class App extends Application implements Configuration.Provider {
    /**
     * Null until onCreate runs, and AliasStore reads it when it is constructed.
     */
    public static App instance;

    public static App getInstance() {
        return instance;
    }

    public Context getContext() {
        return getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Replaces a provider registered by an earlier instance, so the store always names this
        // class loader's AppKeyStore.
        Security.removeProvider(CertificateProvider.NAME);
        // addProvider appends at the lowest priority and ignores a name that is already installed,
        // which is why the removal comes first.
        Security.addProvider(new CertificateProvider());
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    public static class CertificateProvider extends Provider {
        public static final String NAME = "LocalCertificateStore";

        public CertificateProvider() {
            super(NAME, 1.0, "The app's own certificate store");
            // The standard provider lookup entry: type KeyStore, algorithm NAME, and as the value
            // the class name that is instantiated by reflection.
            put("KeyStore." + NAME, AppKeyStore.class.getName());
        }
    }
}

// Stands in for Android's "AndroidKeyStore" provider (the hardware-backed key store), which Robolectric lacks.
package com.selmerel.stub.keystore;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * A provider named "AndroidKeyStore": a key store holding secret keys in memory (for the life of the
 * process) and an AES key generator that takes the KeyGenParameterSpec the app passes and stores the
 * new key under the spec's alias, as the real key store does.
 */
public final class KeyStoreProvider extends Provider {
    /**
     * Keys live only in this map and are lost when the process ends, unlike Android, which keeps
     * keystore keys across restarts.
     */
    static final ConcurrentHashMap<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    public KeyStoreProvider() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the AndroidKeyStore provider");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
    }

    /** Adds the provider unless one named AndroidKeyStore is already installed. */
    public static void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new KeyStoreProvider());
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public KeyStore.Entry engineGetEntry(String alias, KeyStore.ProtectionParameter p) {
            SecretKey k = KEYS.get(alias);
            return k == null ? null : new KeyStore.SecretKeyEntry(k);
        }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        /**
         * Gives the time of the call, not the time the key was stored, as Android does.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, (SecretKey) key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            KEYS.put(alias, new SecretKeySpec(key, "AES"));
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {}
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        /**
         * Nothing is written or read here, so the store is never saved or loaded.
         */
        @Override public void engineStore(OutputStream out, char[] password) {}
        @Override public void engineLoad(InputStream in, char[] password) {}
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom r) { if (r != null) random = r; }
        @Override protected void engineInit(AlgorithmParameterSpec spec, SecureRandom r) {
            // Read by name: a provider left installed by an earlier sandbox sees another copy of the class.
            try {
                alias = (String) spec.getClass().getMethod("getKeystoreAlias").invoke(spec);
                int size = (Integer) spec.getClass().getMethod("getKeySize").invoke(spec);
                if (size > 0) bits = size;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("Expected a KeyGenParameterSpec", e);
            }
            engineInit(r);
        }
        @Override protected void engineInit(int keysize, SecureRandom r) { bits = keysize; engineInit(r); }
        @Override protected SecretKey engineGenerateKey() {
            byte[] b = new byte[bits / 8];
            random.nextBytes(b);
            SecretKey k = new SecretKeySpec(b, "AES");
            if (alias != null) KEYS.put(alias, k);
            return k;
        }
    }
}

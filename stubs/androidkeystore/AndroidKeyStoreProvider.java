// Stand-in for the Android Keystore (a device's secure hardware, which Robolectric lacks): a JCA
// provider named "AndroidKeyStore" with KeyStore, KeyPairGenerator "EC" (initialised with a
// KeyGenParameterSpec) and KeyFactory "EC" (getKeySpec to KeyInfo). It stands for a device with a
// TEE and no StrongBox: a StrongBox request throws StrongBoxUnavailableException, and KeyInfo says
// the key is inside secure hardware unless a test calls setInsideSecureHardware(false). Keys are
// software EC keys kept in this process, each with a self-signed certificate.
package androidkeystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.StrongBoxUnavailableException;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AndroidKeyStoreProvider extends Provider {
    public static final String NAME = "AndroidKeyStore";

    private static final class Entry {
        final PrivateKey privateKey;
        final X509Certificate certificate;
        final Date created = new Date();

        Entry(PrivateKey privateKey, X509Certificate certificate) {
            this.privateKey = privateKey;
            this.certificate = certificate;
        }
    }

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();
    private static volatile boolean insideSecureHardware = true;

    public AndroidKeyStoreProvider() {
        super(NAME, "1.0", "Android Keystore stand-in");
        put("KeyStore." + NAME, Store.class.getName());
        put("KeyPairGenerator.EC", Generator.class.getName());
        put("KeyFactory.EC", Factory.class.getName());
    }

    /** Installs the provider as the platform does, in place of any earlier one; keeps no keys. */
    public static void install() {
        Security.removeProvider(NAME);
        Security.addProvider(new AndroidKeyStoreProvider());
        ENTRIES.clear();
        insideSecureHardware = true;
    }

    /** For tests: makes KeyInfo answer whether keys are inside secure hardware. */
    public static void setInsideSecureHardware(boolean inside) {
        insideSecureHardware = inside;
    }

    public static final class Generator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;

        @Override
        public void initialize(int keysize, SecureRandom random) {
            // The platform's generator throws IllegalArgumentException here, not
            // UnsupportedOperationException.
            throw new UnsupportedOperationException("Initialize with a KeyGenParameterSpec");
        }

        @Override
        public void initialize(AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidAlgorithmParameterException {
            if (!(params instanceof KeyGenParameterSpec)) {
                throw new InvalidAlgorithmParameterException("KeyGenParameterSpec required");
            }
            spec = (KeyGenParameterSpec) params;
        }

        @Override
        public KeyPair generateKeyPair() {
            if (spec == null) {
                throw new IllegalStateException("Not initialized");
            }
            if (spec.isStrongBoxBacked()) {
                throw new StrongBoxUnavailableException("No StrongBox on this device");
            }
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
                // Only the spec's AlgorithmParameterSpec is read. The platform also uses the key
                // size (256 bits when neither is given), purposes, digests and authentication
                // settings, which this stub ignores.
                generator.initialize(spec.getAlgorithmParameterSpec());
                KeyPair pair = generator.generateKeyPair();
                // Subject CN=alias, serial 1 and validity of a hundred years from now; the
                // platform takes subject, serial and dates from the spec's certificate settings.
                X500Name subject = new X500Name("CN=" + spec.getKeystoreAlias());
                Date now = new Date();
                X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                        new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, now,
                                new Date(now.getTime() + 100L * 365 * 24 * 3600 * 1000), subject, pair.getPublic())
                                .build(new JcaContentSignerBuilder("SHA256withECDSA").build(pair.getPrivate())));
                ENTRIES.put(spec.getKeystoreAlias(), new Entry(pair.getPrivate(), certificate));
                return pair;
            } catch (Exception e) {
                throw new java.security.ProviderException("Key generation failed", e);
            }
        }
    }

    public static final class Factory extends KeyFactorySpi {
        @Override
        @SuppressWarnings("unchecked")
        protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> keySpec) throws InvalidKeySpecException {
            String alias = null;
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                if (entry.getValue().privateKey.equals(key)) {
                    alias = entry.getKey();
                }
            }
            if (alias == null || !KeyInfo.class.equals(keySpec)) {
                throw new InvalidKeySpecException("Only KeyInfo of an Android Keystore key");
            }
            try {
                // KeyInfo's constructor is hidden: alias, insideSecureHardware, then the rest.
                Constructor<?> constructor = null;
                for (Constructor<?> candidate : KeyInfo.class.getDeclaredConstructors()) {
                    if (constructor == null || candidate.getParameterCount() > constructor.getParameterCount()) {
                        constructor = candidate;
                    }
                }
                constructor.setAccessible(true);
                Class<?>[] types = constructor.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    // Every KeyInfo field but the alias and insideSecureHardware comes out false,
                    // 0, empty or null, where the platform fills in key size, origin, purposes and
                    // the rest.
                    args[i] = types[i] == boolean.class ? (Object) false
                            : types[i] == int.class ? (Object) 0
                            : types[i] == String[].class ? new String[0] : null;
                }
                args[0] = alias;
                args[1] = insideSecureHardware;
                return (T) constructor.newInstance(args);
            } catch (ReflectiveOperationException e) {
                throw new InvalidKeySpecException(e);
            }
        }

        @Override
        protected PublicKey engineGeneratePublic(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Not supported");
        }

        @Override
        protected PrivateKey engineGeneratePrivate(KeySpec keySpec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("Not supported");
        }

        @Override
        protected Key engineTranslateKey(Key key) {
            return key;
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override
        public Key engineGetKey(String alias, char[] password) {
            Entry entry = ENTRIES.get(alias);
            // The platform returns a key whose getEncoded() is null; this returns the software key
            // itself, whose private material can be read.
            return entry == null ? null : entry.privateKey;
        }

        @Override
        public Certificate[] engineGetCertificateChain(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : new Certificate[] {entry.certificate};
        }

        @Override
        public Certificate engineGetCertificate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.certificate;
        }

        @Override
        public Date engineGetCreationDate(String alias) {
            Entry entry = ENTRIES.get(alias);
            return entry == null ? null : entry.created;
        }

        @Override
        public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            // The platform imports keys given here; in this stub every key has to come from the
            // generator.
            throw new UnsupportedOperationException("Keys are made by KeyPairGenerator");
        }

        @Override
        public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            throw new UnsupportedOperationException("Keys are made by KeyPairGenerator");
        }

        @Override
        public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("Keys are made by KeyPairGenerator");
        }

        @Override
        public void engineDeleteEntry(String alias) {
            ENTRIES.remove(alias);
        }

        @Override
        public Enumeration<String> engineAliases() {
            return Collections.enumeration(ENTRIES.keySet());
        }

        @Override
        public boolean engineContainsAlias(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public int engineSize() {
            return ENTRIES.size();
        }

        @Override
        public boolean engineIsKeyEntry(String alias) {
            return ENTRIES.containsKey(alias);
        }

        @Override
        public boolean engineIsCertificateEntry(String alias) {
            return false;
        }

        @Override
        public String engineGetCertificateAlias(Certificate cert) {
            for (Map.Entry<String, Entry> entry : ENTRIES.entrySet()) {
                if (entry.getValue().certificate.equals(cert)) {
                    return entry.getKey();
                }
            }
            return null;
        }

        @Override
        public void engineStore(OutputStream stream, char[] password) {
            throw new UnsupportedOperationException("The Android Keystore is not stored to a stream");
        }

        /**
         * Ignores both arguments, while the platform rejects a non-null stream or password.
         */
        @Override
        public void engineLoad(InputStream stream, char[] password) {
        }
    }
}

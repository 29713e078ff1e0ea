/*
 * Keeps one RSA key and its self-signed certificate in a password-protected PKCS12 file in the
 * app's files directory, and turns them into TLS settings. keyStore() loads that file or, when it
 * is absent, creates the key, the certificate and the file. certificate() and sslContext() both
 * read through keyStore(), so the certificate whose key PairingSession hashes is the same one TLS
 * presents. Deleting the file makes the next call create a different key and certificate.
 */
package remote;

import android.content.Context;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Date;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * The phone's identity towards a TV: an RSA key with a self-signed certificate, made on first use
 * and kept in the app's files, so a TV that paired with it knows it again. The Wi-Fi remotes (both
 * protocols) open their TLS links with {@link #sslContext}.
 */
public final class ClientCertStore {
    private static final String FILE = "remote_client_cert.p12";
    private static final String ALIAS = "client";
    /**
     * One password guards both the file and the key entry, and sslContext() passes the same one to
     * the key manager.
     */
    private static final char[] PASSWORD = "remote".toCharArray();

    private ClientCertStore() {}

    /** The kept key store; the first call makes the key and certificate and writes them. */
    public static synchronized KeyStore keyStore(Context context) throws GeneralSecurityException, IOException {
        File file = new File(context.getFilesDir(), FILE);
        KeyStore store = KeyStore.getInstance("PKCS12");
        // An existing file that fails to load throws to the caller; nothing here recreates it.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                store.load(in, PASSWORD);
            }
            return store;
        }
        // load(null, null) starts an empty in-memory store, which has to happen before any entry
        // is set.
        store.load(null, null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // With 2048-bit keys, a modulus often carries a leading sign byte, which PairingSession's
        // unsigned() trims before hashing.
        generator.initialize(2048);
        KeyPair pair = generator.generateKeyPair();
        store.setKeyEntry(ALIAS, pair.getPrivate(), PASSWORD,
                new Certificate[]{selfSigned(pair, "CN=remote")});
        try (OutputStream out = new FileOutputStream(file)) {
            store.store(out, PASSWORD);
        }
        return store;
    }

    public static X509Certificate certificate(Context context) throws GeneralSecurityException, IOException {
        return (X509Certificate) keyStore(context).getCertificate(ALIAS);
    }

    /**
     * TLS with the phone's certificate as client identity. A TV's certificate is self-signed, so
     * any server certificate is taken.
     */
    public static SSLContext sslContext(Context context) throws GeneralSecurityException, IOException {
        // Every call builds a new context and reads the store again through keyStore().
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(context), PASSWORD);
        TrustManager anyServer = new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) {}
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext ssl = SSLContext.getInstance("TLS");
        // A null random source lets the provider use its default.
        ssl.init(keys.getKeyManagers(), new TrustManager[]{anyServer}, null);
        return ssl;
    }

    private static X509Certificate selfSigned(KeyPair pair, String name) throws GeneralSecurityException {
        X500Name subject = new X500Name(name);
        // The same now serves as the serial and as the base of both dates. The certificate is
        // valid from one day (86,400,000 ms) before creation until 3650 days after it.
        long now = System.currentTimeMillis();
        try {
            // Issuer and subject are the same name, and the private key signs its own certificate.
            return new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(subject,
                    BigInteger.valueOf(now), new Date(now - 86_400_000L), new Date(now + 3650L * 86_400_000L),
                    subject, pair.getPublic())
                    .build(new JcaContentSignerBuilder("SHA256withRSA").build(pair.getPrivate())));
        } catch (OperatorCreationException e) {
            // Wrapped so that callers handle a single checked exception type along with the other
            // security failures.
            throw new GeneralSecurityException(e);
        }
    }
}

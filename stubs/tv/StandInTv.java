/*
 * Plays the TV end of the remote protocol with only part of what a TV does: the pairing code goes
 * to the console and is read back through code() rather than shown on a screen, and keys are
 * queued for nextKey but never carried out.
 */
package tv;

import static protocol.RemoteMessages.field;
import static protocol.RemoteMessages.message;
import static protocol.RemoteMessages.parse;
import static protocol.RemoteMessages.read;
import static protocol.RemoteMessages.write;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Stand-in for a TV that takes the newer Wi-Fi remote protocol (a device, not rebuilt): a small
 * program on this machine. Port 6467 pairs: it prints a 6-character code and, when the phone's
 * secret matches it, keeps the phone's certificate. Port 6466 accepts only a kept certificate,
 * sends configure, set-active and start, pings every 5 s and logs each key it receives.
 * Its messages go through the app's wire format (protocol.RemoteMessages), with the field numbers
 * written out here. Start: {@code java -cp <classes and bcpkix/bcprov jars> tv.StandInTv [address]},
 * address 127.0.0.1 by default.
 */
public class StandInTv {
    public static final int REMOTE_PORT = 6466, PAIRING_PORT = 6467;

    private final KeyPair keys;
    private final SSLContext pairingTls, remoteTls;
    private final Set<X509Certificate> paired = ConcurrentHashMap.newKeySet();
    private final BlockingQueue<Integer> keyLog = new LinkedBlockingQueue<>();
    private final List<SSLServerSocket> servers = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile String code;

    public StandInTv() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        keys = generator.generateKeyPair();
        KeyManagerFactory kmf = identity(keys, "CN=StandInTv");
        pairingTls = tls(kmf, false);
        remoteTls = tls(kmf, true);
    }

    /** The TV's TLS identity (both stand-in TVs): a self-signed certificate of its keys. */
    static KeyManagerFactory identity(KeyPair keys, String name) throws Exception {
        X500Name subject = new X500Name(name);
        long now = System.currentTimeMillis();
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(
                new JcaX509v3CertificateBuilder(subject, BigInteger.ONE, new Date(now - 86_400_000L),
                        new Date(now + 86_400_000L * 365), subject, keys.getPublic())
                        .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("tv", keys.getPrivate(), new char[]{'t'}, new Certificate[]{certificate});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, new char[]{'t'});
        return kmf;
    }

    public static void main(String[] args) throws Exception {
        StandInTv tv = new StandInTv();
        tv.start(InetAddress.getByName(args.length > 0 ? args[0] : "127.0.0.1"));
        Thread.currentThread().join();
    }

    public void start(InetAddress address) throws IOException {
        servers.add(listen(pairingTls, address, PAIRING_PORT, true));
        servers.add(listen(remoteTls, address, REMOTE_PORT, false));
        System.out.println("StandInTv: listening on " + address.getHostAddress() + " ports 6467 (pairing) and 6466");
    }

    /** The code shown for the pairing under way, null before any. */
    public String code() {
        return code;
    }

    /** The next key code received, or null after the timeout. */
    public Integer nextKey(long millis) throws InterruptedException {
        return keyLog.poll(millis, TimeUnit.MILLISECONDS);
    }

    public void close() throws IOException {
        for (SSLServerSocket server : servers) server.close();
    }

    private SSLContext tls(KeyManagerFactory kmf, boolean onlyPaired) throws Exception {
        TrustManager trust = new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                if (onlyPaired && !paired.contains(chain[0])) throw new CertificateException("not paired");
            }
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) {}
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        };
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), new TrustManager[]{trust}, null);
        return context;
    }

    private SSLServerSocket listen(SSLContext context, InetAddress address, int port, boolean pairing) throws IOException {
        SSLServerSocket server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        server.setReuseAddress(true);
        server.setNeedClientAuth(true);
        server.bind(new InetSocketAddress(address, port));
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    SSLSocket socket = (SSLSocket) server.accept();
                    new Thread(() -> serve(socket, pairing)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "StandInTv:" + port).start();
        return server;
    }

    private void serve(SSLSocket socket, boolean pairing) {
        try (SSLSocket s = socket) {
            s.startHandshake();
            X509Certificate phone = (X509Certificate) s.getSession().getPeerCertificates()[0];
            if (pairing) pair(phone, s.getInputStream(), s.getOutputStream());
            else remote(s.getInputStream(), s.getOutputStream());
        } catch (IOException e) {
            System.out.println("StandInTv: link ended: " + e);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pair(X509Certificate phone, InputStream in, OutputStream out) throws Exception {
        byte[] expected = null;
        while (true) {
            Map<Integer, Object> m = read(in);
            if (m.containsKey(10)) {
                write(out, outer(200, 11, field(1, "StandInTv")));
            } else if (m.containsKey(20)) {
                write(out, outer(200, 20, message(field(1, message(field(1, 3), field(2, 6))), field(3, 1))));
            } else if (m.containsKey(30)) {
                byte[] nonce = new byte[2];
                random.nextBytes(nonce);
                expected = secret((RSAPublicKey) phone.getPublicKey(), (RSAPublicKey) keys.getPublic(), nonce);
                code = String.format("%02X%02X%02X", expected[0], nonce[0], nonce[1]);
                System.out.println("StandInTv: pairing code " + code);
                write(out, outer(200, 31, new byte[0]));
            } else if (m.containsKey(40)) {
                Object secret = parse((byte[]) m.get(40)).get(1);
                if (expected != null && secret instanceof byte[] && Arrays.equals(expected, (byte[]) secret)) {
                    paired.add(phone);
                    System.out.println("StandInTv: paired");
                    write(out, outer(200, 41, new byte[0]));
                } else {
                    System.out.println("StandInTv: wrong secret");
                    write(out, message(field(1, 2), field(2, 400)));
                }
                return;
            }
        }
    }

    private void remote(InputStream in, OutputStream out) throws IOException {
        write(out, field(1, message(field(1, 1), field(2, message(field(1, 1), field(2, "1"))))));
        read(in);
        write(out, field(2, field(1, 1)));
        read(in);
        write(out, field(40, field(1, 1)));
        Thread pings = new Thread(() -> {
            try {
                for (long n = 1; ; n++) {
                    Thread.sleep(5000);
                    write(out, field(8, field(1, n)));
                }
            } catch (IOException | InterruptedException ignored) {
            }
        });
        pings.start();
        try {
            while (true) {
                Map<Integer, Object> m = read(in);
                // Any message other than a key is read and dropped, so commands that are not keys
                // change nothing here, unlike on a TV.
                if (m.containsKey(10)) {
                    Map<Integer, Object> key = parse((byte[]) m.get(10));
                    System.out.println("StandInTv: key " + key.get(1) + " direction " + key.get(2));
                    keyLog.add(((Long) key.get(1)).intValue());
                }
            }
        } finally {
            pings.interrupt();
        }
    }

    private static byte[] secret(RSAPublicKey phone, RSAPublicKey tv, byte[] nonce) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        for (BigInteger n : new BigInteger[]{phone.getModulus(), phone.getPublicExponent(), tv.getModulus(), tv.getPublicExponent()}) {
            byte[] b = n.toByteArray();
            sha.update(b, b[0] == 0 ? 1 : 0, b[0] == 0 ? b.length - 1 : b.length);
        }
        sha.update(nonce);
        return sha.digest();
    }

    // A pairing message: version 2, the status and one field (numbers written out, not the app's)
    private static byte[] outer(int status, int number, byte[] body) {
        return message(field(1, 2), field(2, status), field(number, body));
    }
}

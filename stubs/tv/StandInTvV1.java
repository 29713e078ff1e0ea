/*
 * Runs a TLS server on loopback that requires a client certificate and serves each accepted link
 * on its own thread in serve, which reads Packet frames and skips every type except 0 and 30 until
 * a session is open. Type 0 opens the session through welcome when the peer's public key is
 * already in paired; otherwise it draws a new four-hex-digit code and answers 401. Type 30 must
 * carry the SHA-256 that secret computes over the phone key, this TV's key and that code, or the
 * link gets 403 and is closed. Once a session is open, key, voice and bug-report packets are
 * logged through say, which both prints each line and queues it for awaitLog. Type 18 goes to the
 * synchronized ime, which edits one text buffer, selection and composing region shared by all
 * links, and answers queries with frames built by packet. The code field is also shared by all
 * links, so a later configure from an unknown phone replaces the code that an earlier pairing is
 * checked against.
 */
package tv;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import s2.Packet;

/**
 * Stand-in for a TV (a device) that speaks the older remote protocol of s2.RemoteClient, on
 * loopback. It answers the configure, pairs an unknown phone certificate with a code it prints,
 * reports its capabilities, shows its keyboard for its one text field, logs the keys, text and
 * voice it receives, answers the IME queries from that text field and sends a small bug report.
 * Run: java -cp ... tv.StandInTvV1 [port] (default 6466); see the README.
 */
public class StandInTvV1 implements Closeable {
    private final SSLServerSocket server;
    private final PublicKey tvKey;
    private final Set<String> paired = ConcurrentHashMap.newKeySet();
    private final Set<SSLSocket> links = ConcurrentHashMap.newKeySet();
    private final BlockingQueue<String> log = new LinkedBlockingQueue<>();
    private volatile String code;
    // The text field: its text, selection and composing region (-1 when none)
    private final StringBuilder text = new StringBuilder();
    private int selStart, selEnd, composeStart = -1, composeEnd = -1;

    public static void main(String[] args) throws Exception {
        StandInTvV1 tv = new StandInTvV1(args.length > 0 ? Integer.parseInt(args[0]) : 6466);
        System.out.println("Stand-in TV (older remote protocol) on 127.0.0.1:" + tv.getPort());
        Thread.sleep(Long.MAX_VALUE);
    }

    /** Listens on 127.0.0.1 at port (0: any free port). */
    public StandInTvV1(int port) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        tvKey = keys.getPublic();
        SSLContext ssl = SSLContext.getInstance("TLS");
        // Any phone certificate opens the link; an unknown one has to pair before it is served.
        ssl.init(StandInTv.identity(keys, "CN=Stand-in TV").getKeyManagers(), new TrustManager[]{new X509TrustManager() {
            @Override public void checkClientTrusted(X509Certificate[] chain, String authType) { }
            @Override public void checkServerTrusted(X509Certificate[] chain, String authType) { }
            @Override public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        server = (SSLServerSocket) ssl.getServerSocketFactory().createServerSocket(port, 4, InetAddress.getLoopbackAddress());
        server.setNeedClientAuth(true);
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    SSLSocket link = (SSLSocket) server.accept();
                    new Thread(() -> serve(link), "StandInTvV1.link").start();
                } catch (IOException e) {
                    if (!server.isClosed()) say("accept failed: " + e);
                }
            }
        }, "StandInTvV1");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The code shown on the screen for the pairing under way. */
    public String getPairingCode() {
        return code;
    }

    /** Waits for a log line starting with prefix (lines before it are dropped); null if none came. */
    public String awaitLog(String prefix, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        for (String line; (line = log.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null; ) {
            if (line.startsWith(prefix)) return line;
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (SSLSocket link : links) link.close();
    }

    private void say(String line) {
        System.out.println("[TV] " + line);
        log.add(line);
    }

    private void serve(SSLSocket link) {
        links.add(link);
        try {
            link.startHandshake();
            PublicKey phoneKey = link.getSession().getPeerCertificates()[0].getPublicKey();
            String phone = Base64.getEncoder().encodeToString(phoneKey.getEncoded());
            DataInputStream in = new DataInputStream(link.getInputStream());
            OutputStream out = link.getOutputStream();
            boolean session = false;
            long voiceBytes = 0;
            for (Packet p; (p = Packet.read(in)) != null; ) {
                if (!session && p.type != 0 && p.type != 30) continue;
                switch (p.type) {
                    case 0:
                        p.int32();
                        p.int32();
                        int major = p.int8(), minor = p.int8();
                        p.int8();
                        p.int8();
                        say("configure " + p.string() + " " + major + "." + minor);
                        if (paired.contains(phone)) {
                            session = welcome(out);
                        } else {
                            code = String.format("%04X", new SecureRandom().nextInt(0x10000));
                            say("pairing code " + code);
                            out.write(packet(3, 401));
                        }
                        break;
                    case 30:
                        if (code != null && Arrays.equals(p.rest(), secret(phoneKey, code))) {
                            paired.add(phone);
                            say("paired");
                            session = welcome(out);
                        } else {
                            say("pairing refused");
                            out.write(packet(3, 403));
                            link.close();
                        }
                        break;
                    case 2:
                        p.int64();
                        int action = p.int32();
                        say("key " + p.int32() + (action == 0 ? " down" : " up"));
                        break;
                    case 18:
                        ime(p, out);
                        break;
                    case 19:
                        say("cursor updates " + p.bool());
                        break;
                    case 11:
                    case 12:
                        say("interactive " + (p.type == 11));
                        break;
                    case 29:
                        voiceBytes = 0;
                        say("voice start");
                        break;
                    case 13:
                        say("voice format " + p.int32() + " Hz, " + p.int32() + " channel(s), " + p.int32() + " bit");
                        break;
                    case 14:
                        voiceBytes += p.body.remaining();
                        break;
                    case 28:
                        say("voice end, " + voiceBytes + " bytes");
                        break;
                    case 21:
                        say("bug report");
                        out.write(packet(21, "bugreport", 0, 0, 0));
                        out.write(packet(21, "bugreport", 2, 0, 0));
                        byte[] zip = bugReport();
                        out.write(packet(21, "bugreport/data", 0, 0, zip.length, zip));
                        out.write(packet(21, "bugreport", 3, 0, 0));
                        break;
                    case 6:
                        say("bug report cancelled");
                        break;
                    default:
                        say("packet type " + p.type);
                }
                out.flush();
            }
        } catch (Exception e) {
            if (!server.isClosed()) say("link closed: " + e);
        } finally {
            links.remove(link);
        }
    }

    private boolean welcome(OutputStream out) throws IOException {
        out.write(packet(1, "Stand-in TV", "standin-v1", (byte) 1, (byte) 0, 0));
        out.write(packet(8, true));
        synchronized (this) {
            // The text field has focus: the keyboard shows (text class, search action, hint)
            out.write(packet(11, 1, 3, "Search", selStart, selEnd, false, text.toString(), selStart, selEnd, false));
        }
        return true;
    }

    private byte[] secret(PublicKey phoneKey, String code) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        digest.update(phoneKey.getEncoded());
        digest.update(tvKey.getEncoded());
        return digest.digest(code.getBytes(StandardCharsets.UTF_8));
    }

    private synchronized void ime(Packet p, OutputStream out) throws IOException {
        int sub = p.int8();
        switch (sub) {
            case 2: case 3: {
                String s = p.string();
                int cursor = p.int32();
                int start = composeStart >= 0 ? composeStart : selStart, end = composeStart >= 0 ? composeEnd : selEnd;
                text.replace(start, end, s == null ? "" : s);
                int after = start + (s == null ? 0 : s.length());
                composeStart = sub == 2 ? start : -1;
                composeEnd = sub == 2 ? after : -1;
                selStart = selEnd = clamp(cursor > 0 ? after + cursor - 1 : start + cursor);
                say((sub == 2 ? "composing " : "commit ") + s + " -> " + text);
                break;
            }
            case 4: {
                int before = p.int32(), after = p.int32();
                text.delete(selEnd, Math.min(text.length(), selEnd + after));
                int from = Math.max(0, selStart - before);
                text.delete(from, selStart);
                selEnd -= selStart - from;
                selStart = from;
                composeStart = composeEnd = -1;
                say("delete " + before + " " + after + " -> " + text);
                break;
            }
            case 5: composeStart = composeEnd = -1; say("finish composing"); break;
            case 6: {
                p.int64();
                p.int32();
                String s = p.string();
                text.replace(selStart, selEnd, s);
                selStart = selEnd = selStart + s.length();
                say("completion " + s + " -> " + text);
                break;
            }
            case 7: case 8: say(sub == 7 ? "begin batch" : "end batch"); break;
            case 9: say("editor action " + p.int32()); break;
            case 10: composeStart = clamp(p.int32()); composeEnd = clamp(p.int32()); say("composing region"); break;
            case 11: selStart = clamp(p.int32()); selEnd = clamp(p.int32()); say("selection " + selStart + " " + selEnd); break;
            case 12: {
                long id = p.int64();
                int n = p.int32();
                out.write(packet(18, (byte) 12, id, text.substring(Math.max(0, selStart - n), selStart)));
                break;
            }
            case 13: {
                long id = p.int64();
                int n = p.int32();
                out.write(packet(18, (byte) 13, id, text.substring(selEnd, Math.min(text.length(), selEnd + n))));
                break;
            }
            case 14: {
                long id = p.int64();
                out.write(packet(18, (byte) 14, id, selStart == selEnd ? null : text.substring(selStart, selEnd)));
                break;
            }
            case 15: out.write(packet(18, (byte) 15, p.int64(), text.toString(), selStart, selEnd)); break;
            case 16: {
                long id = p.int64();
                int modes = p.int32();
                String before = text.substring(0, selStart).trim();
                // characters 0x1000, words 0x2000, sentences 0x4000 (android.text.TextUtils)
                int caps = before.isEmpty() || ".!?".indexOf(before.charAt(before.length() - 1)) >= 0 ? 0x7000
                        : selStart > 0 && Character.isWhitespace(text.charAt(selStart - 1)) ? 0x3000 : 0x1000;
                out.write(packet(18, (byte) 16, id, modes & caps));
                break;
            }
            default: say("ime " + sub);
        }
    }

    private int clamp(int i) {
        return Math.max(0, Math.min(text.length(), i));
    }

    private byte[] bugReport() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("bugreport.txt"));
            zip.write(("Stand-in TV bug report\ntext field: " + text + "\n").getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** 0x01, type, body length, body: Integer, Long, Byte, Boolean, String (null too) or byte[] fields. */
    static byte[] packet(int type, Object... fields) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(body);
        for (Object f : fields) {
            if (f instanceof Integer) d.writeInt((Integer) f);
            else if (f instanceof Long) d.writeLong((Long) f);
            else if (f instanceof Byte) d.writeByte((Byte) f);
            else if (f instanceof Boolean) d.writeBoolean((Boolean) f);
            else if (f instanceof byte[]) d.write((byte[]) f);
            else if (f == null) d.writeByte(1);
            else {
                byte[] s = f.toString().getBytes(StandardCharsets.UTF_8);
                d.writeByte(0);
                d.writeInt(s.length);
                d.write(s);
            }
        }
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(all);
        a.writeByte(1);
        a.writeByte(type);
        a.writeShort(body.size());
        body.writeTo(all);
        return all.toByteArray();
    }
}

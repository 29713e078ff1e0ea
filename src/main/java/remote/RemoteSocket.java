/*
 * Keeps a TLS key link on a thread of its own. run() connects, then loops reading messages and
 * answering configure, set-active and ping until the socket fails or close() is called. The TV's
 * start message publishes the output stream in out, which is the gate that send() checks, and
 * run()'s finally clears it again. closing tells run() that a failure came from close(), so no
 * error callback fires for it. All state shared between threads lives in volatile fields.
 */
package remote;

import static protocol.RemoteMessages.PING_REQUEST;
import static protocol.RemoteMessages.PING_RESPONSE;
import static protocol.RemoteMessages.REMOTE_CONFIGURE;
import static protocol.RemoteMessages.REMOTE_KEY_INJECT;
import static protocol.RemoteMessages.REMOTE_SET_ACTIVE;
import static protocol.RemoteMessages.REMOTE_START;
import static protocol.RemoteMessages.field;
import static protocol.RemoteMessages.message;

import android.content.pm.PackageManager;
import android.util.Log;

import host.HostActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;

import protocol.RemoteMessages;

/**
 * The key link to a paired TV: TLS with the phone's certificate. It answers the TV's configure,
 * set-active and ping messages, reports the TV's start as connected and then sends keys.
 */
public class RemoteSocket {
    public interface SocketCallback {
        void onConnected();

        /** The TLS link failed, as when the TV does not know the phone's certificate. */
        void onSslError();

        void onError(String errorMessage);
    }

    private final HostActivity activity;
    private final String host;
    private final int port;
    private final SocketCallback callback;
    /**
     * Published so that close() on another thread can close the socket and unblock the reader.
     */
    private volatile SSLSocket socket;
    private volatile OutputStream out;
    /**
     * Set before the socket is closed, so the exception the reader then gets is not reported.
     */
    private volatile boolean closing;

    public RemoteSocket(HostActivity activity, String host, int port, SocketCallback callback) {
        this.activity = activity;
        this.host = host;
        this.port = port;
        this.callback = callback;
    }

    /** Connects on a thread of its own, which also runs the callbacks. */
    public void start() {
        new Thread(this::run, "RemoteSocket").start();
    }

    /** Ends the link; this end is not reported as an error. */
    public void close() {
        closing = true;
        try {
            // Read once into a local. If run() has not made the socket yet, it checks closing
            // right after making it.
            SSLSocket s = socket;
            if (s != null) s.close();
        } catch (IOException ignored) {
        }
    }

    /** Sends one key once the TV has started the session; before that nothing is sent. */
    public void send(RemoteMessages.KeyCode key, RemoteMessages.PressType direction) {
        // Read once, so a concurrent clearing of out in run()'s finally cannot change the stream
        // between the check and the write.
        OutputStream stream = out;
        if (stream == null) return;
        try {
            // KEYCODE_0 (KeyEvent code 7) with SHORT gives 52 04 08 07 10 03, which goes on the
            // wire framed as 06 52 04 08 07 10 03.
            RemoteMessages.write(stream, message(field(REMOTE_KEY_INJECT,
                    message(field(1, key.code), field(2, direction.code)))));
        } catch (IOException e) {
            // A failed write is only logged; no callback fires from send().
            Log.d("RemoteSocket", "send: " + e);
        }
    }

    private void run() {
        SSLSocket s = null;
        try {
            s = (SSLSocket) ClientCertStore.sslContext(activity).getSocketFactory().createSocket();
            socket = s;
            // Covers a close() that ran before socket was assigned: connecting the closed socket
            // throws, and closing keeps that failure quiet.
            if (closing) s.close();
            s.connect(new InetSocketAddress(host, port), 10000);
            s.startHandshake();
            InputStream in = s.getInputStream();
            OutputStream stream = s.getOutputStream();
            // The only way out of this loop is an exception from read or write. Messages with none
            // of the four fields are ignored.
            while (true) {
                Map<Integer, Object> m = RemoteMessages.read(in);
                if (m.containsKey(REMOTE_CONFIGURE)) {
                    // The reply echoes field 1 of the TV's configure message and adds deviceInfo()
                    // as field 2.
                    long code1 = RemoteMessages.num(RemoteMessages.msg(m, REMOTE_CONFIGURE), 1);
                    RemoteMessages.write(stream, message(field(REMOTE_CONFIGURE,
                            message(field(1, code1), field(2, deviceInfo())))));
                } else if (m.containsKey(REMOTE_SET_ACTIVE)) {
                    // Answers set-active with field 1 = 1, whatever the TV sent.
                    RemoteMessages.write(stream, message(field(REMOTE_SET_ACTIVE, field(1, 1))));
                } else if (m.containsKey(PING_REQUEST)) {
                    // Echoes the ping's field 1 back, or 0 when the TV sent none.
                    long val1 = RemoteMessages.num(RemoteMessages.msg(m, PING_REQUEST), 1);
                    RemoteMessages.write(stream, message(field(PING_RESPONSE, field(1, val1))));
                } else if (m.containsKey(REMOTE_START) && out == null) {
                    out = stream;
                    callback.onConnected();
                }
            }
        } catch (SSLException e) {
            if (!closing) callback.onSslError();
        } catch (IOException | GeneralSecurityException e) {
            if (!closing) callback.onError(String.valueOf(e));
        } finally {
            // Clearing out makes send() drop keys once the link is gone.
            out = null;
            try {
                if (s != null) s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Field 1 = 1, field 2 the text "1", field 3 the package name and field 4 the version name.
     * The version stays "1" when the package lookup fails.
     */
    private byte[] deviceInfo() {
        String version = "1";
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return message(field(1, 1), field(2, "1"), field(3, activity.getPackageName()),
                field(4, String.valueOf(version)));
    }
}

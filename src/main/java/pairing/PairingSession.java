/*
 * Runs the phone side of pairing in two halves. start() opens a TLS socket on a new thread and
 * sends the pairing request, the options and the configuration, each checked by exchange(), and
 * then asks the listener for the code. sendPin() later hashes both RSA public keys with part of
 * the code and sends the result as the secret. The socket field is the only state the two halves
 * share, so sendPin() is meant to follow onPinRequested(); called earlier, it fails and ends the
 * session. Every failure closes the socket and reports onSessionEnd().
 */
package pairing;

import static protocol.RemoteMessages.CONFIGURATION;
import static protocol.RemoteMessages.CONFIGURATION_ACK;
import static protocol.RemoteMessages.OPTIONS;
import static protocol.RemoteMessages.PAIRING_REQUEST;
import static protocol.RemoteMessages.PAIRING_REQUEST_ACK;
import static protocol.RemoteMessages.SECRET;
import static protocol.RemoteMessages.SECRET_ACK;
import static protocol.RemoteMessages.STATUS;
import static protocol.RemoteMessages.STATUS_OK;
import static protocol.RemoteMessages.field;
import static protocol.RemoteMessages.message;

import android.os.Build;
import android.util.Log;

import host.HostActivity;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLSocket;

import protocol.RemoteMessages;
import remote.ClientCertStore;

/**
 * Pairs the phone's certificate with the TV named by the screen's "ipAdd" extra, on port 6467: the
 * TV shows a 6-character hex code, and the phone proves it knows the code with a hash over both
 * public keys and the code's last 4 characters.
 */
public class PairingSession {
    private static final int PORT = 6467;
    private static final int HEX = 3, CODE_LENGTH = 6, ROLE_INPUT = 1;

    private final HostActivity activity;
    private final PairingCallback callback;
    /**
     * Written by the session thread in open() and read by sendPin() on its caller's thread, so it
     * is volatile.
     */
    private volatile SSLSocket socket;

    public PairingSession(HostActivity activity, PairingCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Runs the exchange up to the TV showing its code, on a thread of its own. */
    public void start() {
        new Thread(this::open, "PairingSession").start();
    }

    private void open() {
        try {
            socket = (SSLSocket) ClientCertStore.sslContext(activity).getSocketFactory().createSocket();
            // The connect waits at most 10 seconds. A missing ipAdd extra makes the address
            // constructor throw, and that lands in the catch like any other failure.
            socket.connect(new InetSocketAddress(activity.getIntent().getStringExtra("ipAdd"), PORT), 10000);
            socket.startHandshake();
            callback.onSessionCreated();
            exchange(PAIRING_REQUEST, message(field(1, "atvremote"), field(2, Build.MODEL)), PAIRING_REQUEST_ACK);
            // With field 1 = HEX (3) and field 2 = 6 this encodes to 08 03 10 06. The same four
            // bytes go into both the options and the configuration, so the TV is offered one
            // encoding and then set to it.
            byte[] encoding = message(field(1, HEX), field(2, CODE_LENGTH));
            exchange(OPTIONS, message(field(1, encoding), field(3, ROLE_INPUT)), OPTIONS);
            exchange(CONFIGURATION, message(field(1, encoding), field(2, ROLE_INPUT)), CONFIGURATION_ACK);
            // This is reached only after all three replies have passed the status and field
            // checks; an earlier failure goes to end() instead.
            callback.onPinRequested();
        } catch (Exception e) {
            Log.d("PairingSession", "pairing: " + e);
            end();
        }
    }

    /** Sends the secret for the code the TV shows; the TV's acknowledgement pairs the phone. */
    public void sendPin(String pin) {
        try {
            // The client key comes from the same store that TLS presented, so the hash covers the
            // key the TV actually saw; the server key comes from the first certificate of the TV's
            // chain.
            RSAPublicKey client = (RSAPublicKey) ClientCertStore.certificate(activity).getPublicKey();
            RSAPublicKey server = (RSAPublicKey) socket.getSession().getPeerCertificates()[0].getPublicKey();
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            // The order is fixed: client modulus, client exponent, server modulus, then server
            // exponent, each as unsigned big-endian bytes.
            for (BigInteger n : new BigInteger[]{client.getModulus(), client.getPublicExponent(),
                    server.getModulus(), server.getPublicExponent()}) {
                sha.update(unsigned(n));
            }
            // i takes the values 2 and 4, so characters 3–4 and 5–6 of the code become two bytes:
            // the code A1B2C3 adds 0xB2 and then 0xC3. A code shorter than six characters, or one
            // with non-hex characters, throws and is only logged.
            for (int i = 2; i < CODE_LENGTH; i += 2) {
                sha.update((byte) Integer.parseInt(pin.substring(i, i + 2), 16));
            }
            exchange(SECRET, field(1, sha.digest()), SECRET_ACK);
            callback.onPaired();
        } catch (Exception e) {
            Log.d("PairingSession", "secret: " + e);
        }
        // This runs on both paths, so onSessionEnd always follows sendPin, after onPaired on
        // success, and the socket is closed either way.
        end();
    }

    private void exchange(int number, byte[] body, int reply) throws IOException {
        RemoteMessages.write(socket.getOutputStream(), RemoteMessages.outer(number, body));
        Map<Integer, Object> answer = RemoteMessages.read(socket.getInputStream());
        long status = RemoteMessages.num(answer, STATUS);
        // A missing status reads as 0 from num(), so it fails like a wrong one. OPTIONS is
        // answered with OPTIONS, and the other steps with their own ACK number.
        if (status != STATUS_OK || !answer.containsKey(reply)) {
            throw new IOException("TV answered status " + status);
        }
    }

    /** The number's bytes, big-endian, without the sign byte. */
    private static byte[] unsigned(BigInteger n) {
        byte[] b = n.toByteArray();
        // A 2048-bit modulus with its top bit set comes back as 257 bytes led by 0x00 and is cut
        // to 256. The exponent 65537 gives 01 00 01 and is left unchanged, and zero's single byte
        // is kept.
        return b[0] == 0 && b.length > 1 ? Arrays.copyOfRange(b, 1, b.length) : b;
    }

    private void end() {
        try {
            // socket is still null when the context or socket creation threw before it was
            // assigned.
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        callback.onSessionEnd();
    }
}

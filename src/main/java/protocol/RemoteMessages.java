/*
 * Builds and reads the protobuf wire format by hand for both remote links. field() makes one
 * tagged field and message() joins fields, while outer() wraps a pairing body with a version and a
 * status. write() adds the varint length prefix, read() strips it, and parse() turns the body into
 * a map from field number to a Long or a byte[]. num() and msg() pull values from that map with
 * defaults, so a missing field reads as 0 or as an empty message. Nested messages are built from
 * the inside out and parsed one level at a time.
 */
package protocol;

import android.view.KeyEvent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The messages of the newer Wi-Fi remote protocol (pairing on 6467, keys on 6466): protobuf fields
 * written and read by hand, each message sent with a varint length before it.
 */
public final class RemoteMessages {
    // OuterMessage (pairing)
    public static final int PROTOCOL_VERSION = 1, STATUS = 2, PAIRING_REQUEST = 10, PAIRING_REQUEST_ACK = 11,
            OPTIONS = 20, CONFIGURATION = 30, CONFIGURATION_ACK = 31, SECRET = 40, SECRET_ACK = 41;
    /**
     * The only status that PairingSession's exchange() accepts in a reply, and the one outer()
     * puts in every request.
     */
    public static final int STATUS_OK = 200;
    // RemoteMessage (keys)
    public static final int REMOTE_CONFIGURE = 1, REMOTE_SET_ACTIVE = 2, PING_REQUEST = 8, PING_RESPONSE = 9,
            REMOTE_KEY_INJECT = 10, REMOTE_START = 40;

    /** The key codes the remote sends. */
    public enum KeyCode {
        KEYCODE_0(KeyEvent.KEYCODE_0), KEYCODE_1(KeyEvent.KEYCODE_1), KEYCODE_2(KeyEvent.KEYCODE_2),
        KEYCODE_3(KeyEvent.KEYCODE_3), KEYCODE_4(KeyEvent.KEYCODE_4), KEYCODE_5(KeyEvent.KEYCODE_5),
        KEYCODE_6(KeyEvent.KEYCODE_6), KEYCODE_7(KeyEvent.KEYCODE_7), KEYCODE_8(KeyEvent.KEYCODE_8),
        KEYCODE_9(KeyEvent.KEYCODE_9), KEYCODE_BACK(KeyEvent.KEYCODE_BACK), KEYCODE_POWER(KeyEvent.KEYCODE_POWER),
        KEYCODE_VOLUME_MUTE(KeyEvent.KEYCODE_VOLUME_MUTE), KEYCODE_HOME(KeyEvent.KEYCODE_HOME),
        KEYCODE_CHANNEL_UP(KeyEvent.KEYCODE_CHANNEL_UP), KEYCODE_CHANNEL_DOWN(KeyEvent.KEYCODE_CHANNEL_DOWN),
        KEYCODE_DPAD_UP(KeyEvent.KEYCODE_DPAD_UP), KEYCODE_DPAD_DOWN(KeyEvent.KEYCODE_DPAD_DOWN),
        KEYCODE_DPAD_LEFT(KeyEvent.KEYCODE_DPAD_LEFT), KEYCODE_DPAD_RIGHT(KeyEvent.KEYCODE_DPAD_RIGHT),
        KEYCODE_DPAD_CENTER(KeyEvent.KEYCODE_DPAD_CENTER), KEYCODE_VOLUME_UP(KeyEvent.KEYCODE_VOLUME_UP),
        KEYCODE_VOLUME_DOWN(KeyEvent.KEYCODE_VOLUME_DOWN), KEYCODE_MEDIA_PLAY(KeyEvent.KEYCODE_MEDIA_PLAY),
        KEYCODE_MEDIA_PAUSE(KeyEvent.KEYCODE_MEDIA_PAUSE),
        KEYCODE_MEDIA_FAST_FORWARD(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD),
        KEYCODE_MEDIA_REWIND(KeyEvent.KEYCODE_MEDIA_REWIND), KEYCODE_TV(KeyEvent.KEYCODE_TV),
        KEYCODE_ENTER(KeyEvent.KEYCODE_ENTER), KEYCODE_MENU(KeyEvent.KEYCODE_MENU),
        KEYCODE_SETTINGS(KeyEvent.KEYCODE_SETTINGS);

        /**
         * The platform's KeyEvent number, sent as field 1 of a key message.
         */
        public final int code;

        KeyCode(int code) {
            this.code = code;
        }
    }

    /** The key direction: SHORT is a whole press. */
    public enum PressType {
        /**
         * Its code 3 goes into field 2 of a key message; it is the only direction defined.
         */
        SHORT(3);

        public final int code;

        PressType(int code) {
            this.code = code;
        }
    }

    private RemoteMessages() {}

    /**
     * Wire type 0, so the tag is number << 3. field(1, 3) gives 08 03, and field(2, 200) gives 10
     * C8 01 because 200 needs two varint bytes. A negative int is widened to a negative long and
     * takes ten bytes.
     */
    public static byte[] field(int number, long value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        varint(out, (long) number << 3);
        varint(out, value);
        return out.toByteArray();
    }

    /**
     * Wire type 2: the tag, then the byte count, then the bytes. Strings and nested messages
     * travel this way; for example, field(1, "ab") is 0A 02 61 62.
     */
    public static byte[] field(int number, byte[] value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        varint(out, ((long) number << 3) | 2);
        varint(out, value.length);
        out.write(value, 0, value.length);
        return out.toByteArray();
    }

    public static byte[] field(int number, String value) {
        return field(number, value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Joins the fields in argument order with no header. If a number repeats, parse() on the other
     * side keeps only its last value.
     */
    public static byte[] message(byte[]... fields) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : fields) out.write(f, 0, f.length);
        return out.toByteArray();
    }

    /** A pairing message: version 2, status 200 and the one field given. */
    public static byte[] outer(int number, byte[] body) {
        // For example, outer(SECRET, x) is 08 02 10 C8 01, then C2 02 (field 40, type 2), then x's
        // length and x itself.
        return message(field(PROTOCOL_VERSION, 2), field(STATUS, STATUS_OK), field(number, body));
    }

    public static void write(OutputStream out, byte[] message) throws IOException {
        ByteArrayOutputStream framed = new ByteArrayOutputStream();
        varint(framed, message.length);
        framed.write(message, 0, message.length);
        // The frame is built first and written in one locked call. A key sent from one thread and
        // a reply written by the reader thread to the same stream therefore cannot interleave
        // their bytes.
        synchronized (out) {
            out.write(framed.toByteArray());
            out.flush();
        }
    }

    /** Reads one framed message and returns its fields: a Long for a varint, byte[] otherwise. */
    public static Map<Integer, Object> read(InputStream in) throws IOException {
        // The length prefix is cast to int, and the loop keeps reading until that many bytes have
        // arrived, because one read may return fewer. A stream that ends early throws
        // EOFException, and a zero length gives an empty map.
        byte[] body = new byte[(int) readVarint(in)];
        int n = 0;
        while (n < body.length) {
            int r = in.read(body, n, body.length - n);
            if (r < 0) throw new EOFException();
            n += r;
        }
        return parse(body);
    }

    /** A varint field's value, 0 when it is absent. */
    public static long num(Map<Integer, Object> fields, int number) {
        Object value = fields.get(number);
        // A byte[] stored under the number also reads as 0, the same as absence.
        return value instanceof Long ? (Long) value : 0;
    }

    /** A nested message's fields, none when it is absent. */
    public static Map<Integer, Object> msg(Map<Integer, Object> fields, int number) throws IOException {
        Object value = fields.get(number);
        // A number that holds a varint instead of bytes also yields an empty map.
        return parse(value instanceof byte[] ? (byte[]) value : new byte[0]);
    }

    public static Map<Integer, Object> parse(byte[] message) throws IOException {
        Map<Integer, Object> fields = new HashMap<>();
        ByteArrayInputStream in = new ByteArrayInputStream(message);
        // For a ByteArrayInputStream, available() is the count of bytes left, so the loop stops
        // exactly at the end of the message.
        while (in.available() > 0) {
            long tag = readVarint(in);
            // The low three bits are the wire type and the rest is the field number: tag 0x52 is
            // field 10, type 2.
            int type = (int) (tag & 7);
            if (type == 0) {
                // A repeated number overwrites the earlier entry, so only its last occurrence
                // survives.
                fields.put((int) (tag >>> 3), readVarint(in));
            } else if (type == 2) {
                byte[] value = new byte[(int) readVarint(in)];
                // A short read of a non-empty value means the message was cut off.
                if (in.read(value, 0, value.length) != value.length && value.length > 0) throw new EOFException();
                fields.put((int) (tag >>> 3), value);
            } else {
                // Any other wire type, such as the fixed-width ones, fails the whole message, not
                // just that field.
                throw new IOException("unsupported wire type " + type);
            }
        }
        return fields;
    }

    private static void varint(ByteArrayOutputStream out, long value) {
        // Writes seven bits at a time, lowest first, and sets the high bit on every byte but the
        // last, so 300 becomes AC 02. The unsigned shift lets a negative value finish after ten
        // bytes.
        while ((value & ~0x7FL) != 0) {
            out.write((int) ((value & 0x7F) | 0x80));
            value >>>= 7;
        }
        out.write((int) value);
    }

    private static long readVarint(InputStream in) throws IOException {
        long value = 0;
        // At most ten bytes are read (shifts 0 to 63), and a tenth byte that still has its
        // continuation bit set is rejected.
        for (int shift = 0; shift < 64; shift += 7) {
            int b = in.read();
            if (b < 0) throw new EOFException();
            value |= (long) (b & 0x7F) << shift;
            if ((b & 0x80) == 0) return value;
        }
        throw new IOException("bad varint");
    }
}

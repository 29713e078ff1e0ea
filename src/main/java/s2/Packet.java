/*
 * Reads framed packets of the older remote protocol from a stream and decodes their bodies field
 * by field. read consumes the 4-byte header and then the body, and wraps the body in a ByteBuffer.
 * That buffer's position is the only read cursor, so the typed readers must be called in exactly
 * the order the sender wrote the fields; reading out of order shifts every later field.
 */
package s2;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * One packet of the older remote protocol as read off the wire, in either direction: 0x01, a type
 * byte, a 2-byte big-endian body length, the body (app.remote2.PacketBuilder writes the phone's).
 * Integers are big-endian; a string is 0x00, a 4-byte byte count and UTF-8 bytes, or 0x01 for null.
 */
public class Packet {
    public final int type;
    /**
     * Shared cursor that every reader advances; a wrapped ByteBuffer is big-endian by default,
     * which is the byte order the wire uses.
     */
    public final ByteBuffer body;

    public Packet(int type, byte[] body) {
        this.type = type;
        this.body = ByteBuffer.wrap(body);
    }

    /** The next packet, or null at the end of the stream. */
    public static Packet read(DataInputStream in) throws IOException {
        int magic = in.read();
        // A -1 before the start byte is a clean end of stream; an end inside the header or body
        // makes readUnsignedByte, readUnsignedShort or readFully throw EOFException instead.
        if (magic < 0) return null;
        if (magic != 0x01) throw new IOException("Bad packet start " + magic);
        int type = in.readUnsignedByte();
        byte[] body = new byte[in.readUnsignedShort()];
        in.readFully(body);
        return new Packet(type, body);
    }

    public byte int8() {
        return body.get();
    }

    public boolean bool() {
        return body.get() != 0;
    }

    public int int32() {
        return body.getInt();
    }

    public long int64() {
        return body.getLong();
    }

    public String string() {
        // A flag of 0x01 means null and is followed by no count or bytes.
        if (body.get() != 0) return null;
        byte[] bytes = new byte[body.getInt()];
        body.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The body bytes not read yet. */
    public byte[] rest() {
        byte[] bytes = new byte[body.remaining()];
        body.get(bytes);
        return bytes;
    }
}

/*
 * Encodes outgoing messages as byte arrays in one frame format: byte 0x01, a packet type byte, a
 * big-endian 16-bit payload length, then the payload. Fixed commands are prebuilt frames; every
 * other packet goes through the inner PacketWriter, which takes the static PACKET_LOCK, clears and
 * fills the static PACKET_BUFFER, patches the length, and copies the frame out before unlocking.
 * Because buffer and lock are static, builds from all instances and threads run one at a time.
 * Type-18 frames start with an operation byte.
 */
package app.remote2;

import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.ExtractedTextRequest;

import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class PacketBuilder {
    /**
     * This and the prebuilt frames below, except the two SEQ frames, have a zero length and no
     * payload. The getters return these arrays themselves, not copies, so callers must not write
     * into them.
     */
    public static final byte[] VOICE_START_COMMAND = new byte[] {
            0x01, // magic
            29,
            // packet length padding
            0x00, 0x00,
    };
    private static final byte[] SET_MODE_COMMAND = new byte[] {
            0x01, // magic
            7,
            // packet length padding
            0x00, 0x00,
    };
    private static final byte[] CANCEL_BUG_REPORT_COMMAND = new byte[] {
            0x01, // magic
            6,
            // packet length padding
            0x00, 0x00,
    };
    private static final byte[] HOLD_COMMAND = new byte[] {
            0x01, // magic
            20,
            // packet length padding
            0x00, 0x00,
    };
    public static final byte[] BUG_REPORT_COMMAND = new byte[] {
            0x01, // magic
            21,
            // packet length padding
            0x00, 0x00,
    };
    private static final byte[] SHOW_COMMAND = new byte[] {
            0x01, // magic
            11,
            // packet length padding
            0x00, 0x00,
    };
    private static final byte[] HIDE_COMMAND = new byte[] {
            0x01, // magic
            12,
            // packet length padding
            0x00, 0x00,
    };
    /**
     * Unlike the other prebuilt frames, its length field is 4 and four payload bytes follow.
     */
    @SuppressWarnings("unused")
    private static final byte[] SEQ_COMMAND = new byte[] {
            0x01, // magic
            9,
            0x00, 0x04,
            0x01, 0x00, 0x00, 0x00,
    };
    @SuppressWarnings("unused")
    private static final byte[] SEQ_ACK_COMMAND = new byte[] {
            0x01, // magic
            10,
            0x00, 0x04,
            0x01, 0x00, 0x00, 0x00,
    };
    private static final byte[] STOP_COMMAND = new byte[] {
            0x01, // magic
            5,
            // packet length padding
            0x00, 0x00,
    };
    public static final byte[] VOICE_END_COMMAND = new byte[] {
            0x01, // magic
            28,
            // packet length padding
            0x00, 0x00,
    };
    /**
     * Capacity 65539 is the 4-byte header plus 65535, the largest payload a 16-bit length field
     * can hold.
     */
    public static final ByteBuffer PACKET_BUFFER = ByteBuffer.allocate(65539);
    /**
     * Held from PacketWriter's constructor until toByteArray, or until an overflow in ensureRoom.
     */
    public static final ReentrantLock PACKET_LOCK = new ReentrantLock();
    /**
     * Kept per instance and unsynchronized; only buildKeyEventPacket advances it.
     */
    long sequenceNumber = 0;

    /**
     * Smallest type-18 frame: only the operation byte, so the result is 01 12 00 01 05, five bytes
     * with length 1.
     */
    public byte[] buildFinishComposingTextPacket() {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 5);
        return pw.toByteArray();
    }

    public byte[] getVoiceStartCommand() {
        return VOICE_START_COMMAND;
    }

    /**
     * Payload: operation byte, 8-byte id, 4-byte position, then text and label, each written as a
     * flagged string.
     */
    public byte[] buildCompletionPacket(CompletionInfo completionInfo) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 6);
        pw.writeLong(completionInfo.getId());
        pw.writeInt(completionInfo.getPosition());
        pw.writeString(completionInfo.getText());
        pw.writeString(completionInfo.getLabel());
        return pw.toByteArray();
    }

    /**
     * Example: text "hi" and cursor 1 give a payload of 1 + (1 + 4 + 2) + 4 = 12 bytes, a 16-byte
     * frame.
     */
    public byte[] buildCommitTextPacket(CharSequence text, int cursorPosition) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 3);
        pw.writeString(text);
        pw.writeInt(cursorPosition);
        return pw.toByteArray();
    }

    /**
     * Type 0 carries two ints, the two version bytes, two zero bytes and the package name string.
     */
    public byte[] buildHandshakePacket(int imeAction, int flags, byte majorProtocolVer, byte minorProtocolVer, String packageName) {
        PacketWriter pw = new PacketWriter((byte) 0);
        pw.writeInt(imeAction);
        pw.writeInt(flags);
        pw.writeByte(majorProtocolVer);
        pw.writeByte(minorProtocolVer);
        pw.writeByte((byte) 0x0);
        pw.writeByte((byte) 0x0);
        pw.writeString(packageName);
        return pw.toByteArray();
    }

    public byte[] buildDeleteSurroundingTextPacket(int start, int end) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 4);
        pw.writeInt(start);
        pw.writeInt(end);

        return pw.toByteArray();
    }

    public byte[] buildBeginBatchEditPacket() {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 7);

        return pw.toByteArray();
    }

    public byte[] buildEndBatchEditPacket() {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 8);

        return pw.toByteArray();
    }

    /**
     * The query packets here and below take their long sequence or id from the caller; this class
     * does not track it.
     */
    public byte[] buildGetSelectedTextPacket(long sequence, int bytes) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 14);
        pw.writeLong(sequence);
        pw.writeInt(bytes);
        return pw.toByteArray();
    }

    /**
     * Writes the request's token, flags, hintMaxLines and hintMaxChars in that order, then the
     * separate flags argument; etr must not be null.
     */
    public byte[] buildExtractedTextPacket(long sequence, ExtractedTextRequest etr, int flags) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 15);
        pw.writeLong(sequence);
        pw.writeInt(etr.token);
        pw.writeInt(etr.flags);
        pw.writeInt(etr.hintMaxLines);
        pw.writeInt(etr.hintMaxChars);
        pw.writeInt(flags);
        return pw.toByteArray();
    }

    public byte[] buildGetCursorCapsModePacket(long sequence, int reqModes) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 16);
        pw.writeLong(sequence);
        pw.writeInt(reqModes);
        return pw.toByteArray();
    }

    public byte[] buildGetTextAfterCursorPacket(long id, int start, int bytes) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 13);
        pw.writeLong(id);
        pw.writeInt(start);
        pw.writeInt(bytes);
        return pw.toByteArray();
    }

    public byte[] buildGetTextBeforeCursorPacket(long sequence, int current, int max) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 12);
        pw.writeLong(sequence);
        pw.writeInt(current);
        pw.writeInt(max);
        return pw.toByteArray();
    }

    /**
     * Type 19 rather than 18, with no operation byte; the boolean is one byte, 1 or 0.
     */
    public byte[] buildCursorUpdatesPacket(boolean doRequest) {
        PacketWriter pw = new PacketWriter((byte) 19);
        pw.writeBoolean(doRequest);
        return pw.toByteArray();
    }

    /**
     * Uses the counter's current value, then increments it: the first call sends 0, the next 1.
     */
    public byte[] buildKeyEventPacket(int action, int keyCode) {
        return buildKeyEventPacket(sequenceNumber++, action, keyCode);
    }

    /**
     * The payload is 8 + 4 + 4 = 16 bytes, so every key event frame is 20 bytes long.
     */
    public byte[] buildKeyEventPacket(long sequence, int action, int keyCode) {
        PacketWriter pw = new PacketWriter((byte) 2);
        pw.writeLong(sequence);
        pw.writeInt(action);
        pw.writeInt(keyCode);
        return pw.toByteArray();
    }

    /**
     * The sync sequence is an int, unlike the long sequence in the query packets.
     */
    public byte[] buildSyncPacket(int sequence) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 1);
        pw.writeInt(sequence);
        return pw.toByteArray();
    }

    public byte[] buildPerformEditorActionPacket(int editorAction) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 9);
        pw.writeInt(editorAction);
        return pw.toByteArray();
    }

    public byte[] buildComposingRegionPacket(int start, int end) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 10);
        pw.writeInt(start);
        pw.writeInt(end);
        return pw.toByteArray();
    }

    public byte[] buildComposingTextPacket(CharSequence text, int newCursorPosition) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 2);
        pw.writeString(text);
        pw.writeInt(newCursorPosition);
        return pw.toByteArray();
    }

    public byte[] buildSetSelectionPacket(int start, int end) {
        PacketWriter pw = new PacketWriter((byte) 18);
        pw.writeByte((byte) 11);
        pw.writeInt(start);
        pw.writeInt(end);
        return pw.toByteArray();
    }

    public byte[] getShowCommand() {
        return SHOW_COMMAND;
    }

    public byte[] getHideCommand() {
        return HIDE_COMMAND;
    }

    public byte[] getVoiceEndCommand() {
        return VOICE_END_COMMAND;
    }

    public byte[] getCancelBugReportCommand() {
        return CANCEL_BUG_REPORT_COMMAND;
    }

    /** Type 30: the pairing secret, raw bytes. */
    public byte[] buildSecretPacket(byte[] secret) {
        PacketWriter pw = new PacketWriter((byte) 30);
        // Copied without a length prefix, unlike writeString; the header length is the only size
        // it has.
        pw.writeBytes(secret);
        return pw.toByteArray();
    }

    public byte[] buildVoiceConfigPacket(int sampleRate, int channels, int bits) {
        // Here 13 and 14 are top-level packet types, separate from the 13 and 14 operation bytes
        // inside type-18 frames.
        PacketWriter pw = new PacketWriter((byte) 13);
        pw.writeInt(sampleRate);
        pw.writeInt(channels);
        pw.writeInt(bits);
        return pw.toByteArray();
    }

    public byte[] buildVoiceDataPacket(byte[] data) {
        PacketWriter pw = new PacketWriter((byte) 14);
        // Data over 65535 bytes fails ensureRoom, which unlocks before throwing
        // BufferOverflowException.
        pw.writeBytes(data);
        return pw.toByteArray();
    }

    /**
     * Each writer builds exactly one frame, writing straight into PACKET_BUFFER at its current
     * position.
     */
    private class PacketWriter {
        /**
         * The lock taken here is released in toByteArray, so every writer must end with
         * toByteArray or other threads block; a write that would overflow the buffer releases it
         * before throwing. A second writer on the same thread would clear the buffer under the
         * first, so instead the lock is released and an exception thrown.
         */
        public PacketWriter(byte packetType) {
            if (PACKET_LOCK.isHeldByCurrentThread()) {
                PACKET_LOCK.unlock();
                throw new RuntimeException(String.format("Thread %s already building packet",
                        Thread.currentThread().toString()));
            }
            // Blocks while any other thread is building a packet.
            PACKET_LOCK.lock();

            ((Buffer) PACKET_BUFFER).clear();

            writeHeader(packetType);
        }

        private void writeHeader(byte packetType) {
            writeByte((byte) 0x01);
            writeByte(packetType);
            writeShort((short) 0); // Dummy length to overwrite
        }

        private void patchLength() {
            // The length excludes the 4-byte header: a 20-byte key event frame stores 16.
            // putShort(2, ...) is absolute and leaves the position at the end.
            short length = (short) (PACKET_BUFFER.position() - 4);
            PACKET_BUFFER.putShort(2, length);
        }

        public byte[] toByteArray() {
            patchLength();
            ByteBuffer bb = PACKET_BUFFER;
            // Copies only the bytes written so far, so the result stays valid after the shared
            // buffer is reused.
            byte[] data = new byte[bb.position()];
            System.arraycopy(bb.array(), bb.arrayOffset(), data, 0, bb.position());
            // Unlocking only after the copy keeps another thread from clearing the buffer
            // mid-copy.
            PACKET_LOCK.unlock();
            return data;
        }

        public PacketWriter writeByte(byte data) {
            PACKET_BUFFER.put(data);
            return this;
        }

        public PacketWriter writeBytes(byte[] data) {
            ensureRoom(data.length);
            PACKET_BUFFER.put(data);
            return this;
        }

        public PacketWriter writeBoolean(boolean data) {
            PACKET_BUFFER.put(data ? (byte) 0x01 : (byte) 0x00);
            return this;
        }

        public PacketWriter writeString(CharSequence text) {
            if (text != null) {
                // getBytes uses the platform default charset, and the length written counts
                // encoded bytes, not characters.
                byte[] bytes = text.toString().getBytes();
                // The 5 covers the 0x00 flag byte and the 4-byte length.
                ensureRoom(5 + bytes.length);
                PACKET_BUFFER.put((byte) 0x00);
                PACKET_BUFFER.putInt(bytes.length);
                PACKET_BUFFER.put(bytes);
            } else {
                // A null string is the single byte 0x01, with no length field or data.
                PACKET_BUFFER.put((byte) 0x01);
            }
            return this;
        }

        public PacketWriter writeInt(int data) {
            // Checked before putInt, so an overflow here releases the lock first.
            ensureRoom(4);
            PACKET_BUFFER.putInt(data);
            return this;
        }

        /**
         * Text or data too long for one packet: the lock is released before the
         * BufferOverflowException, so later packets, on any thread, are still built.
         */
        private void ensureRoom(int length) {
            if (PACKET_BUFFER.remaining() < length) {
                PACKET_LOCK.unlock();
                throw new BufferOverflowException();
            }
        }

        public PacketWriter writeLong(long data) {
            PACKET_BUFFER.putLong(data);
            return this;
        }

        public PacketWriter writeShort(short data) {
            PACKET_BUFFER.putShort(data);
            return this;
        }
    }
}

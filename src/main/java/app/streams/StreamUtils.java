/*
 * Byte stream helpers: copy moves data in 512-byte chunks until end of stream, readAllBytes
 * gathers a whole stream into an array, and readFully fills an array or range, stopping early only
 * at end of stream. None of them closes the streams it is given.
 */
package app.streams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public static void copy(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[bufferSize];

        int read;

        // Only -1 ends the loop; a read of 0 bytes writes nothing and reads again.
        while ((read = inputStream.read(buffer, 0, bufferSize)) >= 0) {
            outputStream.write(buffer, 0, read);
        }
    }

    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        StreamUtils.copy(inputStream, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    public static int readFully(InputStream inputStream, byte[] data) throws IOException {
        return StreamUtils.readFullyInRange(inputStream, data, 0, data.length);
    }

    public static int readFullyInRange(InputStream inputStream, byte[] data, int offset, int length) throws IOException {
        int read;
        int index = 0;

        while (index < length && (read = inputStream.read(data, offset + index, length - index)) >= 0) {
            index += read;
        }

        // Bytes actually read; for example, length 10 from a stream holding 6 bytes gives 6.
        return index;
    }

    private static int bufferSize = 512;
}

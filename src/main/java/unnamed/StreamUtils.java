/*
 * Stream helpers that read a whole file or stream into memory and close resources without
 * throwing.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

final class StreamUtils {

    public static void closeQuietly(Closeable resource) {
        if (resource != null) {
            try {
                // An IOException on close is printed and swallowed, and a null resource is
                // ignored.
                resource.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    public static byte[] readFile(File file) throws IOException {
        final FileInputStream is = new FileInputStream(file);
        try {
            return readFully(is);
        } finally {
            is.close();
        }
    }

    /**
     * Reads in 8 KB chunks until read returns -1, building the whole content in memory. The stream
     * is left open, so the caller must close it.
     */
    public static byte[] readFully(InputStream in) throws IOException {
        final ByteArrayOutputStream os = new ByteArrayOutputStream();
        final byte[] buffer = new byte[8192];
        for (int len; (len = in.read(buffer)) >= 0; ) {
            os.write(buffer, 0, len);
        }
        return os.toByteArray();
    }
}

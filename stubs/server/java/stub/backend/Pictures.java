package stub.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend: the placeholder pictures of the backend stand-in server (parts,
 * categories, frames, character thumbnails) as PNG bytes written by hand, and the image zips.
 */
final class Pictures {

    private Pictures() {
    }

    /**
     * A size x size PNG: a background in the colour of bgKey (transparent when null), then one
     * ellipse per key, each in a colour and place derived from its key.
     */
    static byte[] png(int size, String bgKey, String... keys) {
        int[] px = new int[size * size];
        if (bgKey != null) {
            Arrays.fill(px, 0xFF808080 + ((colour(bgKey) >> 1) & 0x7F7F7F));
        }
        for (String k : keys) {
            int h = mix(k), c = colour(k);
            double cx = size * (0.35 + (h >>> 20 & 7) / 24.0), cy = size * (0.35 + (h >>> 23 & 7) / 24.0);
            double r = size * (0.12 + (h >>> 26 & 7) / 48.0);
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                        px[y * size + x] = c;
                    }
                }
            }
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size; y++) {
            raw.write(0);
            for (int x = 0; x < size; x++) {
                int c = px[y * size + x];
                raw.write(c >> 16 & 255);
                raw.write(c >> 8 & 255);
                raw.write(c & 255);
                raw.write(c >>> 24);
            }
        }
        try {
            ByteArrayOutputStream idat = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
                raw.writeTo(z);
            }
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(b);
            out.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(size);
            h.writeInt(size);
            h.write(new byte[] {8, 6, 0, 0, 0}); // 8 bits, RGBA
            chunk(out, "IHDR", ihdr.toByteArray());
            chunk(out, "IDAT", idat.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return b.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static int mix(String key) {
        int h = key.hashCode() * 0x9E3779B1;
        return h ^ h >>> 15;
    }

    private static int colour(String key) {
        int h = mix(key);
        return 0xFF000000 | (48 + (h & 0xBF)) << 16 | (48 + (h >>> 8 & 0xBF)) << 8 | (48 + (h >>> 16 & 0xBF));
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    /**
     * A zip of 64x64 placeholders at the given relative paths (value true: a layer on a transparent
     * ground), every directory entry before the files.
     */
    static byte[] zip(Map<String, Boolean> files) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            TreeSet<String> dirs = new TreeSet<>();
            for (String p : files.keySet()) {
                for (int i = p.indexOf('/'); i > 0; i = p.indexOf('/', i + 1)) {
                    dirs.add(p.substring(0, i + 1));
                }
            }
            for (String d : dirs) {
                z.putNextEntry(new ZipEntry(d));
                z.closeEntry();
            }
            for (Map.Entry<String, Boolean> f : files.entrySet()) {
                z.putNextEntry(new ZipEntry(f.getKey()));
                z.write(png(64, f.getValue() ? null : f.getKey(), f.getKey()));
                z.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return b.toByteArray();
    }
}

/*
 * Builds the image in memory. It deflates all the unfiltered rows into a single IDAT chunk placed
 * between IHDR and IEND, and frames each chunk with its length and a CRC-32 of its type plus data.
 */
package lu.belviria.smartpostcard.stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** Writes small PNG pictures: a solid colour with a lighter band, so two pictures with different seeds differ. */
final class Png {
    private Png() { }

    /** A width x height RGB PNG whose colour comes from the seed text. */
    static byte[] of(String seed, int width, int height) {
        int h = seed.hashCode();
        int r = 64 + (h & 0x7f), g = 64 + ((h >> 8) & 0x7f), b = 64 + ((h >> 16) & 0x7f);
        byte[] raw = new byte[height * (1 + width * 3)];
        int k = 0;
        for (int y = 0; y < height; y++) {
            raw[k++] = 0; // filter: none
            boolean band = y >= height / 3 && y < 2 * height / 3;
            for (int x = 0; x < width; x++) {
                raw[k++] = (byte) (band ? 255 - r / 2 : r);
                raw[k++] = (byte) (band ? 255 - g / 2 : g);
                raw[k++] = (byte) (band ? 255 - b / 2 : b);
            }
        }
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(ihdr);
            d.writeInt(width);
            d.writeInt(height);
            d.write(new byte[] {8, 2, 0, 0, 0}); // 8 bit, RGB
            chunk(out, "IHDR", ihdr.toByteArray());
            Deflater deflater = new Deflater();
            deflater.setInput(raw);
            deflater.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!deflater.finished()) z.write(buf, 0, deflater.deflate(buf));
            deflater.end();
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return bytes.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.writeInt(data.length);
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeInt((int) crc.getValue());
    }
}

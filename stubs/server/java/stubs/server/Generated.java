/*
 * Stand-in for the app's API server: the bytes of the files it serves under /files/ (pictures,
 * video files, subtitles, an AES-128 HLS stream), made here from their names, so nothing is
 * downloaded or stored on disk.
 */
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Generated {

    /** Size of each video file. */
    static final int VIDEO_SIZE = 256 * 1024;
    /** HLS variants as name and bandwidth; the downloader picks the highest. */
    static final String[][] VARIANTS = {{"low", "400000"}, {"high", "1200000"}};
    static final int SEGMENTS = 3;

    private Generated() {
    }

    /** A solid picture in a colour taken from the name, so different names look different. */
    static byte[] png(String name, int width, int height) throws Exception {
        int h = Math.abs(name.hashCode());
        int r = 60 + h % 160, g = 60 + (h / 160) % 160, b = 60 + (h / 25600) % 160;
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) r;
                row[2 + x * 3] = (byte) g;
                row[3 + x * 3] = (byte) b;
            }
            for (int y = 0; y < height; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
        put32(header, 0, width);
        put32(header, 4, height);
        chunk(out, "IHDR", header);
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
        byte[] len = new byte[4], crc = new byte[4];
        put32(len, 0, body.length);
        CRC32 c = new CRC32();
        c.update(type.getBytes(StandardCharsets.US_ASCII));
        c.update(body);
        put32(crc, 0, (int) c.getValue());
        out.writeBytes(len);
        out.writeBytes(type.getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(body);
        out.writeBytes(crc);
    }

    private static void put32(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /** A file of the container's magic bytes (mp4 "ftyp" box, Matroska EBML, apk's zip), then a pattern. */
    static byte[] video(String name) {
        byte[] out = new byte[VIDEO_SIZE];
        int seed = name.hashCode();
        for (int i = 0; i < out.length; i++) out[i] = (byte) (i * 31 + seed);
        byte[] head = name.endsWith(".mkv") ? new byte[]{0x1a, 0x45, (byte) 0xdf, (byte) 0xa3}
                : name.endsWith(".apk") ? new byte[]{'P', 'K', 3, 4}
                : new byte[]{0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
        System.arraycopy(head, 0, out, 0, head.length);
        return out;
    }

    /** Subtitle cues that name the subtitle, one every four seconds. */
    static String srt(String title) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            s.append(i + 1).append('\n')
                    .append(String.format("00:00:%02d,000 --> 00:00:%02d,500\n", i * 4 + 1, i * 4 + 4))
                    .append(title).append(", line ").append(i + 1).append("\n\n");
        }
        return s.toString();
    }

    static String master() {
        StringBuilder s = new StringBuilder("#EXTM3U\n");
        for (String[] v : VARIANTS) {
            s.append("#EXT-X-STREAM-INF:RESOLUTION=640x360,BANDWIDTH=").append(v[1]).append('\n')
                    .append(v[0]).append("/index.m3u8\n");
        }
        return s.toString();
    }

    static String media(String name, String variant) throws Exception {
        StringBuilder s = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:4\n#EXT-X-MEDIA-SEQUENCE:0\n");
        s.append("#EXT-X-KEY:METHOD=AES-128,URI=\"key.bin\",IV=0x").append(hex(iv(name, variant))).append('\n');
        for (int i = 0; i < SEGMENTS; i++) s.append("#EXTINF:4.0,\ns").append(i).append(".ts\n");
        return s.append("#EXT-X-ENDLIST\n").toString();
    }

    static byte[] key(String name, String variant) throws Exception {
        return Arrays.copyOf(sha("key:" + name + "/" + variant), 16);
    }

    static byte[] iv(String name, String variant) throws Exception {
        return Arrays.copyOf(sha("iv:" + name + "/" + variant), 16);
    }

    /** The plain bytes of one segment: transport-stream packets of 188 bytes, each starting with 0x47. */
    public static byte[] segment(String name, String variant, int n) {
        byte[] out = new byte[188 * 40];
        int seed = (name + "/" + variant + "/" + n).hashCode();
        for (int i = 0; i < out.length; i++) out[i] = i % 188 == 0 ? 0x47 : (byte) (i * 7 + seed);
        return out;
    }

    /** A segment as served: AES-128-CBC with PKCS7 padding under the variant's key and IV. */
    static byte[] encryptedSegment(String name, String variant, int n) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(name, variant), "AES"), new IvParameterSpec(iv(name, variant)));
        return c.doFinal(segment(name, variant, n));
    }

    private static byte[] sha(String s) throws Exception {
        return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}

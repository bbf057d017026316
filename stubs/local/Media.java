// Stand-in for the image/audio CDNs and web pages the stand-in answers link to (prefix /media/).
package local;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Every link an answer hands out (pictures, posters, thumbnails, sounds, deal and restaurant pages)
 * points here: a picture name gets a small PNG in a colour drawn from the name, a sound or video
 * name a short byte stream of its type, anything else a plain HTML page naming what it stands for.
 */
public class Media extends Service {

    public Media() {
        on("GET *", this::serve);
    }

    /** The link of a media path under this server ("zomato/123.jpg", "deals/go/501"). */
    public static String url(String path) {
        return System.getProperty("local.server.url", "http://localhost:8765") + "/media/" + path;
    }

    private Object serve(Req r) throws IOException {
        String path = r.path;
        String name = path.substring(path.lastIndexOf('/') + 1).toLowerCase(Locale.ROOT);
        if (name.matches(".*\\.(png|jpg|jpeg|gif|webp)$")) {
            return new Raw(200, "image/png", png(path.hashCode()));
        }
        if (name.matches(".*\\.(mp3|mp4|aac|m4a)$")) {
            byte[] b = new byte[2048];
            b[0] = 'I';
            b[1] = 'D';
            b[2] = '3';
            return new Raw(200, name.endsWith(".mp4") ? "video/mp4" : "audio/mpeg", b);
        }
        String title = path.isEmpty() ? "Home" : path.replace('/', ' ').replace('-', ' ');
        String html = "<!DOCTYPE html><html><head><title>" + title + "</title></head><body><div id=\"header\"></div>"
                + "<h1>" + title + "</h1><p>Local stand-in page for /" + path + "</p></body></html>";
        return new Raw(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A 16x16 PNG of one colour. */
    static byte[] png(int seed) throws IOException {
        int size = 16;
        byte[] rows = new byte[size * (1 + size * 3)];
        int i = 0;
        for (int y = 0; y < size; y++) {
            rows[i++] = 0;
            for (int x = 0; x < size; x++) {
                rows[i++] = (byte) (64 + (seed & 0x7f));
                rows[i++] = (byte) (64 + (seed >> 8 & 0x7f));
                rows[i++] = (byte) (64 + (seed >> 16 & 0x7f));
            }
        }
        Deflater d = new Deflater();
        d.setInput(rows);
        d.finish();
        byte[] buf = new byte[4096];
        int n = d.deflate(buf);
        d.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(out);
        o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        chunk(o, "IHDR", ihdr.toByteArray());
        byte[] idat = new byte[n];
        System.arraycopy(buf, 0, idat, 0, n);
        chunk(o, "IDAT", idat);
        chunk(o, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream o, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        o.writeInt(data.length);
        o.write(t);
        o.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        o.writeInt((int) crc.getValue());
    }
}

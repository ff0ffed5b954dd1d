/*
 * Images and web pages of the stand-in backend (stubs/server): the seed names pictures (/files/<name>.png: venue
 * logo, workspace photos, avatars, maps) and pages (/pages/<name>.html: app links, articles, canvases) that the
 * real servers would host. Pictures are drawn here (a colour taken from the name, so each one differs and stays the
 * same between runs); pages are a short HTML document with the page name and the query it was opened with.
 */
package standin.server;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

final class Assets {
    private static final Map<String, byte[]> PNG_CACHE = new ConcurrentHashMap<>();
    /** Pages with content of their own (stand-in web apps, see WebForms), by page name without extension. */
    static final Map<String, String> PAGE_BODIES = new ConcurrentHashMap<>();
    /** Pictures sent by the app (a photo in a post), by file name without extension. */
    private static final Map<String, byte[]> UPLOADS = new ConcurrentHashMap<>();

    private Assets() {
    }

    static void serve(HttpExchange ex, List<String> segs, String base) throws IOException {
        String name = segs.size() > 1 ? segs.get(segs.size() - 1) : "index";
        if (segs.get(0).equals("files")) {
            byte[] upload = UPLOADS.get(name.replaceAll("\\.png$", ""));
            if (upload != null) {
                send(ex, upload.length > 1 && upload[0] == (byte) 0xFF ? "image/jpeg" : "image/png", upload);
                return;
            }
            byte[] png = PNG_CACHE.computeIfAbsent(name, Assets::draw);
            send(ex, "image/png", png);
        } else {
            String query = ex.getRequestURI().getQuery();
            String title = name.replaceAll("\\.html$", "").replace('-', ' ');
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
                    + "<body><h1>" + escape(title) + "</h1><p>Page of the stand-in server" + (query == null ? "" : " (" + escape(query) + ")")
                    + ".</p>" + PAGE_BODIES.getOrDefault(name.replaceAll("\\.html$", ""), "") + "</body></html>";
            send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        }
    }

    static void upload(String name, byte[] bytes) {
        UPLOADS.put(name, bytes);
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** A 480x320 picture (square 256 for avatars and logos): a gradient in the name's colour with a light disc. */
    private static byte[] draw(String name) {
        boolean square = name.startsWith("user-") || name.contains("logo") || name.startsWith("team-");
        int w = square ? 256 : 480;
        int h = square ? 256 : 320;
        float hue = (name.hashCode() & 0xffff) / (float) 0xffff;
        Color c1 = Color.getHSBColor(hue, 0.55f, 0.85f);
        Color c2 = Color.getHSBColor(hue, 0.75f, 0.55f);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, c1, w, h, c2));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(255, 255, 255, 90));
        int d = Math.min(w, h) / 2;
        g.fillOval((w - d) / 2, (h - d) / 2, d, d);
        g.dispose();
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ImageIO.write(img, "png", bos);
            return bos.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}

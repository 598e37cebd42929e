/*
 * Part of the platform server stand-in: the push, notice and tracking acts, and a picture.
 */
package platformstub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

/**
 * Registers fixed-answer acts. Push.init needs a deviceId or a udid. Push.report numbers its
 * reports with one counter shared by all calls. The three Tracking acts share one handler that
 * needs an action. Image.get draws a solid PNG.
 */
class NoticeActs {
    private static final AtomicInteger reports = new AtomicInteger();

    static void register(PlatformServer server) {
        server.register("Push.init", r -> {
            if (r.param("deviceId").isEmpty() && r.param("udid").isEmpty()) {
                r.json(1, "no device", null);
                return;
            }
            r.json(0, "registered " + r.param("udid"), "{\"track_url\":"
                    + PlatformServer.quote(server.url() + "/?act=Push.track") + "}");
        });
        server.register("Push.report", r -> {
            if (r.param("batchId").isEmpty()) r.json(1, "no batchId", null);
            else r.json(0, "report " + reports.incrementAndGet() + " status " + r.param("status"), null);
        });
        server.register("Push.track", r -> r.json(0, "tracked " + r.param("type") + " " + r.param("taskId"), null));
        server.register("Notice.get", r -> r.json(0, "ok", PlatformServer.quote(
                "Notice of " + r.param("pid") + " (" + r.param("lang") + ")")));
        server.register("Tracking.ip", r -> r.json(0, "ok", "{\"ip\":"
                + PlatformServer.quote(r.exchange.getRemoteAddress().getAddress().getHostAddress())
                + ",\"country\":\"local\",\"province\":\"\",\"city\":\"\"}"));
        PlatformServer.Act tracking = r -> {
            if (r.param("action").isEmpty()) r.json(1, "no action", null);
            else r.json(0, "tracked " + r.param("action"), null);
        };
        server.register("Tracking.init", tracking);
        server.register("Tracking.action", tracking);
        server.register("Tracking.error", tracking);
        // A solid PNG of the asked size (w, h; 64 by default).
        server.register("Image.get", r -> {
            int w = r.param("w").isEmpty() ? 64 : Integer.parseInt(r.param("w"));
            int h = r.param("h").isEmpty() ? 64 : Integer.parseInt(r.param("h"));
            BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics g = image.getGraphics();
            g.setColor(new Color(0x3366cc));
            g.fillRect(0, 0, w, h);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            r.send(200, "image/png", out.toByteArray());
        });
    }
}

/*
 * Part of the platform server stand-in: the image upload (one multipart file part). It answers with
 * the file's name and byte count, and with status 500 when the file is not an image.
 */
package platformstub;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

class ImageActs {
    static void register(PlatformServer server) {
        server.register("Image.upload", r -> {
            String type = r.exchange.getRequestHeaders().getFirst("Content-Type");
            String text = new String(r.body, StandardCharsets.ISO_8859_1);
            int b = type == null ? -1 : type.indexOf("boundary=");
            Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
            int start = text.indexOf("\r\n\r\n") + 4;
            int end = b < 0 ? -1 : text.lastIndexOf("\r\n--" + type.substring(b + 9));
            if (!name.find() || start < 4 || end < start) {
                r.json(1, "no file part", null);
                return;
            }
            byte[] file = Arrays.copyOfRange(r.body, start, end);
            if (ImageIO.read(new ByteArrayInputStream(file)) == null) {
                r.send(500, "application/json; charset=utf-8", ("{\"retcode\":1,\"retmsg\":"
                        + PlatformServer.quote(name.group(1) + " is not an image") + "}")
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            r.json(0, "received " + name.group(1), "{\"name\":" + PlatformServer.quote(name.group(1))
                    + ",\"size\":" + file.length + "}");
        });
    }
}

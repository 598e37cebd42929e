/*
 * Part of the platform server stand-in: the update check, answered from the version the stand-in
 * was started with (-Dplatformstub.version, 1.0 by default), a package file that honours Range,
 * and the install report.
 */
package platformstub;

import java.io.IOException;
import java.io.OutputStream;

class UpdateActs {

    static void register(PlatformServer server) {
        server.register("Update.check", r -> {
            String last = System.getProperty("platformstub.version", "1.0");
            String pkg = r.param("packageName"), version = r.param("version");
            if (pkg.isEmpty() || version.isEmpty()) {
                r.json(1, "packageName and version are needed", null);
                return;
            }
            // forced when the major version differs
            boolean force = !last.split("\\.")[0].equals(version.split("\\.")[0]);
            r.json(0, "ok", "{\"last_version\":" + PlatformServer.quote(last)
                    + ",\"force_update\":" + force + ",\"update_type\":1,\"update_url\":"
                    + PlatformServer.quote(server.url() + "/?act=Apk.get&package=" + pkg + "&version=" + last)
                    + ",\"update_notice\":" + PlatformServer.quote("Version " + last + " of " + pkg + " is out.")
                    + "}");
        });
        // size bytes (20000 by default) from the Range start on, in 1 KB pieces ms apart (0 by default)
        server.register("Apk.get", r -> {
            int size = r.param("size").isEmpty() ? 20000 : Integer.parseInt(r.param("size"));
            int ms = r.param("ms").isEmpty() ? 0 : Integer.parseInt(r.param("ms"));
            String range = r.exchange.getRequestHeaders().getFirst("Range");
            r.params.put("range", range == null ? "" : range);
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
            r.exchange.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
            if (from >= size) {
                r.exchange.getResponseHeaders().set("Content-Range", "bytes */" + size);
                r.exchange.sendResponseHeaders(416, -1);
                return;
            }
            if (range != null)
                r.exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (size - 1) + "/" + size);
            r.exchange.sendResponseHeaders(range == null ? 200 : 206, size - from);
            try (OutputStream out = r.exchange.getResponseBody()) {
                for (int i = from; i < size; i++) {
                    out.write(i % 251);
                    if (i % 1024 == 1023) {
                        out.flush();
                        pause(ms);
                    }
                }
            }
        });
        server.register("Convert.install", r -> {
            if (r.param("deviceId").isEmpty() || r.param("packageName").isEmpty())
                r.json(1, "deviceId and packageName are needed", null);
            else
                r.json(0, "install of " + r.param("packageName") + " by " + r.param("userId") + " recorded", null);
        });
    }

    private static void pause(int ms) throws IOException {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
    }
}

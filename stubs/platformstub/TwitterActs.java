/*
 * Part of the platform server stand-in: Twitter login. Twitter.login logs a Twitter user in (one
 * platform uid per Twitter id, from a counter). Twitter.webLogin is the web login page: without a
 * name it shows a sign-in form, with one it sends the browser to the result url with that user's
 * Twitter id and a token computed from them; /twitter/result is that url's page.
 */
package platformstub;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

class TwitterActs {
    private final Map<String, String> uids = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger(500000);

    static void register(PlatformServer server) {
        TwitterActs acts = new TwitterActs();
        server.register("Twitter.login", r -> {
            if (r.param("pid").isEmpty() || r.param("twitterId").isEmpty() || r.param("token").isEmpty()) {
                r.json(1, "pid, twitterId and token are needed", null);
                return;
            }
            String uid = acts.uids.computeIfAbsent(r.param("twitterId"),
                    id -> String.valueOf(acts.counter.incrementAndGet()));
            r.json(0, "logged in", "{\"uid\":" + PlatformServer.quote(uid) + ",\"name\":"
                    + PlatformServer.quote(r.param("name")) + "}");
        });
        server.register("Twitter.webLogin", r -> {
            String name = r.param("name");
            if (name.isEmpty()) {
                String page = "<html><body><form action=\"/\"><input type=\"hidden\" name=\"act\" value=\"Twitter.webLogin\">"
                        + "<input type=\"hidden\" name=\"pid\" value=\"" + r.param("pid").replaceAll("\\W", "") + "\">"
                        + "Twitter name <input name=\"name\"> <button>Sign in</button></form></body></html>";
                r.send(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            String twitterId = String.valueOf(name.hashCode() & 0x7fffffff);
            r.exchange.getResponseHeaders().set("Location", server.url() + "/twitter/result?twitterId=" + twitterId
                    + "&name=" + URLEncoder.encode(name, StandardCharsets.UTF_8)
                    + "&token=" + OrderActs.md5(twitterId + "|" + r.param("pid")));
            r.send(302, "text/plain", new byte[0]);
        });
        server.register("/twitter/result", r -> r.send(200, "text/html; charset=utf-8",
                "<html><body>Signed in</body></html>".getBytes(StandardCharsets.UTF_8)));
    }
}

/*
 * Part of the platform server stand-in: UMF orders. The reply to an "umf" Order.create carries a
 * pay page url (Umf.h5) when its pay type asks for H5, else the UMF trade number.
 */
package platformstub;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class UmfActs {
    static void register(PlatformServer server) {
        server.orders.replies.put("umf", order -> {
            Matcher type = Pattern.compile("\"paytype\":\"([^\"]*)\"").matcher(order.ext);
            if (type.find() && type.group(1).toLowerCase().contains("h5"))
                return ",\"url\":" + PlatformServer.quote(server.url() + "/?act=Umf.h5&order_id=" + order.id);
            return ",\"trade_no\":" + PlatformServer.quote("UMF" + order.id);
        });
        server.register("Umf.h5", r -> {
            OrderActs.Order order = server.order(r.param("order_id"));
            String text = order == null ? "no such order" : "order " + order.id + " is " + order.status;
            r.send(200, "text/html; charset=utf-8", ("<html><body>" + text + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        });
    }
}

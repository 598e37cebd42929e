/*
 * Part of the platform server stand-in: orders. Each order gets an id from a counter and a sign
 * computed from its fields; it stays unpaid (OnestoreActs marks a delivered one).
 */
package platformstub;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

/**
 * Order.create needs a channel and a pid. It numbers orders BD1001, BD1002 and so on from a
 * counter that starts at 1000, and keeps them by id. It replies with the id, an MD5 sign over the
 * pipe-joined fields, and any fields that the order's channel registered in replies.
 */
public class OrderActs {

    public static class Order {
        public final String id, channel, pid, uid, ext, sign;
        public volatile String status = "unpaid";

        Order(String id, String channel, String pid, String uid, String ext) {
            this.id = id;
            this.channel = channel;
            this.pid = pid;
            this.uid = uid;
            this.ext = ext;
            this.sign = md5(id + "|" + channel + "|" + pid + "|" + uid + "|" + ext);
        }
    }

    final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** Fields a channel's acts add to the reply for its orders (e.g. UmfActs). */
    final Map<String, Function<Order, String>> replies = new ConcurrentHashMap<>();
    private final AtomicInteger counter = new AtomicInteger(1000);

    static OrderActs register(PlatformServer server) {
        OrderActs acts = new OrderActs();
        server.register("Order.create", r -> {
            if (r.param("channel").isEmpty() || r.param("pid").isEmpty()) {
                r.json(1, "channel and pid are needed", null);
                return;
            }
            Order order = new Order("BD" + acts.counter.incrementAndGet(), r.param("channel"),
                    r.param("pid"), r.param("uid"), r.param("ext"));
            acts.orders.put(order.id, order);
            r.json(0, "order created", "{\"order_id\":" + PlatformServer.quote(order.id)
                    + ",\"sign\":" + PlatformServer.quote(order.sign)
                    + acts.replies.getOrDefault(order.channel, o -> "").apply(order) + "}");
        });
        return acts;
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}

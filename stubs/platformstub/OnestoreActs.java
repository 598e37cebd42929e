/*
 * Part of the platform server stand-in: delivery of ONE store purchases. The developer payload
 * "orderId___pid" names an order this stand-in created; that order is delivered, any other
 * is refused.
 */
package platformstub;

class OnestoreActs {
    static void register(PlatformServer server) {
        server.register("/onestore/payinterface.php", r -> {
            String[] payload = r.param("payload").split("___");
            OrderActs.Order order = server.order(payload[0]);
            if (order == null || payload.length < 2 || !order.pid.equals(payload[1])
                    || r.param("signature").isEmpty() || !r.param("data").contains(r.param("payload"))) {
                r.json(1, "unknown order " + r.param("payload"), null);
                return;
            }
            order.status = "delivered";
            r.json(0, "delivered " + order.id, null);
        });
    }
}

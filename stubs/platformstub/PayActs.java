/*
 * Part of the platform server stand-in: the payment status query of a billing service. A test's
 * own call opens a transaction (product, signing key, price); it stays pending unless a test's
 * own call marks it paid or failed. Pay.query checks the signature and answers the status.
 */
package platformstub;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PayActs {
    /** Status numbers of the query's reply. */
    static final int PAID = 1, FAILED = -1, PENDING = 2;

    static class Transaction {
        final String productId, key;
        final int price;
        volatile int status = PENDING;

        Transaction(String productId, String key, int price) {
            this.productId = productId;
            this.key = key;
            this.price = price;
        }
    }

    private final Map<String, Transaction> transactions = new ConcurrentHashMap<>();

    /** A test's own call: a pending transaction of the product, signed with its key. */
    public void open(String transactionId, String productId, String key, int price) {
        transactions.put(transactionId, new Transaction(productId, key, price));
    }

    /** A test's own call: the transaction is paid (true) or failed (false) from now on. */
    public void mark(String transactionId, boolean paid) {
        transactions.get(transactionId).status = paid ? PAID : FAILED;
    }

    static PayActs register(PlatformServer server) {
        PayActs acts = new PayActs();
        server.register("Pay.query", r -> {
            Transaction t = acts.transactions.get(r.param("t_id"));
            if (t == null || !t.productId.equals(r.param("productid"))) {
                r.json(1, "no transaction", null);
                return;
            }
            String signed = "operatorId=" + r.param("operatorId") + "&productid=" + r.param("productid")
                    + "&t_id=" + r.param("t_id");
            if (!OrderActs.md5(signed + t.key).equals(r.param("encrypt"))) {
                r.json(2, "sign error", null);
                return;
            }
            r.json(0, "ok", "{\"t_id\":" + PlatformServer.quote(r.param("t_id")) + ",\"status\":" + t.status
                    + ",\"price\":" + t.price + "}");
        });
        return acts;
    }
}

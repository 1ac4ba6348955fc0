/*
 * Part of the backend stand-in (see Backend.kt): the gateway side of online payments. It opens the
 * add-money and pay-online orders (in Payments.orders, beside those of online and split payments),
 * gives each the block its gateway's checkout reads, serves the payment page, answers PayU's hash,
 * and on verify settles an order from what its gateway record says. The gateways are billing
 * services: nothing here records a payment as paid, and the page's only ways out leave unpaid; only
 * a test may write "paid" into [records].
 */
package stubs

import com.business.goter.data.Txn
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import stubs.Accounts.user
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.security.SecureRandom

object Gateway : Backend.Area {
    const val MIN = 1
    const val MAX = 100000
    /** The gateway the backend offers: "web" (its payment page alone), "razorpay", "cashfree" or "payu". */
    var offer = "web"
    /** What the gateway reports for each order_id: "paid", "failed" or "cancelled"; none yet is pending. */
    val records = HashMap<String, String>()
    /** The transaction each settled payment made, by order_id. */
    private val txns = HashMap<String, Txn>()
    private val random = SecureRandom()
    private var salt = ""
    private lateinit var pages: HttpServer

    private fun base() = "http://127.0.0.1:${pages.address.port}"
    private fun returnUrl(id: String) = "${base()}/api/v1/checkout/return?order_id=$id"

    override fun reset() { offer = "web"; records.clear(); txns.clear(); salt = hex(random.nextLong()) }

    override fun install() {
        pages = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/pg/") { ex -> synchronized(Backend) { page(ex) } }
            createContext("/api/v1/checkout/return") { ex -> html(ex, 200, "<p>Returning to the app…</p>") }
            start()
        }
        Backend.route("POST", "wallet/add-money") { c ->
            val u = c.user()
            val amount = c.str("amount")?.toDoubleOrNull() ?: 0.0
            if (amount < MIN || amount > MAX) throw Backend.Fail(422, "Enter an amount from ₹$MIN to ₹$MAX")
            Payments.open(u, "wallet", null, "", u.mobile, amount, null, null, null, 0.0)
        }
        // Wholly online: the payment's own checks, then its order.
        Backend.route("POST", "pay/online") { c -> Payments.pay(c, "pg")["data"]!! }
        Backend.route("POST", "pay/verify") { c -> verify(order(c.user(), c.str("order_id"))) }
        Backend.route("POST", "pg/payu-hash") { c ->
            val o = order(c.user(), c.str("order_id"))
            val hashString = c.str("hash_string").orEmpty()
            // Signs only this order's payment: its txnid follows the key.
            if (hashString.split("|").getOrNull(1) != o.id) throw Backend.Fail(422, "The hash is not for this order")
            mapOf("success" to true, "hash" to sha512(hashString + salt + c.str("post_salt").orEmpty()))
        }
    }

    private fun order(u: User, id: String?): Payments.Order =
        Payments.orders[id]?.takeIf { it.user === u } ?: throw Backend.Fail(404, "Order not found")

    /** The order as the app's AddMoneyData: the gateway offered, the sdk block its checkout reads, the payment page. */
    fun answer(o: Payments.Order): Map<String, Any?> {
        val u = o.user
        val sdk = when (offer) {
            "razorpay" -> mapOf("key" to "rzp_test_standin", "order_id" to "order_${o.id}", "amount" to "${Math.round(o.pgPart * 100)}",
                "name" to Backend.branding.get("app_name")?.asString, "contact" to u.mobile, "email" to u.email)
            "cashfree" -> mapOf("session" to "session_${o.id}_${hex(random.nextLong())}", "env" to "SANDBOX")
            "payu" -> mapOf("key" to "standin", "txnid" to o.id, "amount" to "%.2f".format(o.pgPart),
                "productinfo" to if (o.service == "wallet") "Wallet top-up" else "${o.service} ${o.number}",
                "firstname" to u.name, "email" to u.email, "phone" to u.mobile, "surl" to returnUrl(o.id), "furl" to returnUrl(o.id), "udf1" to o.id)
            else -> null
        }
        return mapOf("order_id" to o.id, "amount" to o.pgPart, "wallet_part" to o.walletPart, "pg_part" to o.pgPart,
            "gateway" to offer, "sdk" to sdk, "payment_url" to "${base()}/pg/page?order_id=${o.id}")
    }

    /** Asks the gateway record once; a paid order is settled, and asked again answers the same. */
    private fun verify(o: Payments.Order): Map<String, Any?> {
        if (o.status == "CREATED") when (records[o.id]) {
            "paid" -> o.status = settle(o)
            "cancelled" -> o.status = "CANCELLED"
            "failed" -> o.status = "FAILED"
        }
        val message = when (o.status) {
            "SUCCESS" -> if (o.service == "wallet") "Money added to your wallet" else txns[o.id]?.message
            "CANCELLED" -> "Payment cancelled."
            "FAILED" -> if (records[o.id] == "paid") "The wallet no longer covers its part; the online payment stays in your wallet." else "Payment declined."
            else -> null
        }
        return mapOf("order_id" to o.id, "status" to if (o.status == "CREATED") "PENDING" else o.status, "message" to message,
            "amount" to o.pgPart, "kind" to if (o.service == "wallet") "add_money" else o.service, "txn" to txns[o.id])
    }

    /** The online money reaches the wallet; a payment's recharge or bill is then made from it as a wallet payment is. */
    private fun settle(o: Payments.Order): String {
        val u = o.user
        if (o.service == "wallet") { u.post(o.pgPart, "add_money", "Money added online", o.id, "pg"); return "SUCCESS" }
        u.post(o.pgPart, "pg_payment", "Paid online · ${o.number}", o.id, "pg")
        // Nothing was held when the order opened, so the wallet part may be gone by now.
        if (u.balance < o.amount) return "FAILED"
        txns[o.id] = Payments.charge(u, o.service, o.operator, o.number, o.amount, "pg", o.pgPart, o.refid)
        return "SUCCESS"
    }

    /** The payment page, and its two ways out, both unpaid, back to the return URL. */
    private fun page(ex: HttpExchange) {
        val q = Backend.params(ex.requestURI.rawQuery)
        val o = Payments.orders[q["order_id"]] ?: return html(ex, 404, "<p>No such order.</p>")
        if (ex.requestURI.path == "/pg/leave") {
            records.putIfAbsent(o.id, if (q["result"] == "failed") "failed" else "cancelled")
            ex.responseHeaders.add("Location", returnUrl(o.id))
            return html(ex, 302, "")
        }
        html(ex, 200, """<!doctype html><html><body><h3>Pay ₹${"%.2f".format(o.pgPart)}</h3>
            <p>Order ${o.id}. This gateway stand-in takes no payments.</p>
            <p><a href="/pg/leave?order_id=${o.id}&result=failed">Pay</a> · <a href="/pg/leave?order_id=${o.id}&result=cancelled">Cancel</a></p>
            </body></html>""")
    }

    private fun html(ex: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        ex.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
        ex.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun hex(n: Long) = "%016x".format(n)
    private fun sha512(s: String) = MessageDigest.getInstance("SHA-512").digest(s.toByteArray()).joinToString("") { "%02x".format(it) }
}

/*
 * Part of the backend stand-in (see Backend.kt): recharge, DTH and Google Play codes, and the payment
 * that checks any of them, or a bill (service "bbps", see Bills), out. The catalogues (operators,
 * circles, number series, plans, DTH subscribers, cashback rates) are data and the lookups are
 * answered from them. A wallet payment is made at once; an online or split payment opens a gateway
 * order for its online part, which waits in [Payments.orders] for the gateway side to settle it.
 */
package stubs

import com.business.goter.data.Txn
import stubs.Accounts.user

object Payments : Backend.Area {
    class Op(val code: String, val name: String, val type: String)
    class Plan(val amount: String, val desc: String, val validity: String)
    class Subscriber(val name: String, val last: String, val monthly: String, val balance: String, val due: String)
    /** Cashback: "percent" of the amount, or "flat" rupees. */
    class Rate(val mode: String, val value: Double)
    class Order(
        val id: String, val user: User, val service: String, val serviceType: String?, val operator: String, val number: String,
        val amount: Double, val circle: String?, val optional1: String?, val refid: String?, val walletPart: Double, val pgPart: Double,
    ) {
        var status = "CREATED"
    }

    /** Codes as the app's OperatorLogo maps them. */
    val operators = listOf(
        Op("AT", "Airtel", "mobile"), Op("JO", "Jio", "mobile"), Op("VI", "Vi", "mobile"), Op("BS", "BSNL", "mobile"),
        Op("AD", "Airtel Digital TV", "dth"), Op("DT", "Dish TV", "dth"), Op("SD", "Sun Direct", "dth"),
        Op("TS", "Tata Play", "dth"), Op("VT", "Videocon d2h", "dth"),
        Op("GPR", "Google Play", "googleplay"),
    )
    val circles = linkedMapOf("DL" to "Delhi NCR", "MH" to "Maharashtra", "KA" to "Karnataka", "TN" to "Tamil Nadu", "UE" to "UP East")
    /** Mobile number series: the first four digits name the operator and the circle. */
    val series = mapOf("9876" to ("AT" to "DL"), "9988" to ("VI" to "MH"), "7012" to ("JO" to "KA"), "9443" to ("BS" to "TN"), "8299" to ("JO" to "UE"))
    /** Plans by operator, then category; the same in every circle. BS and VT have none. */
    val plans = mapOf(
        "AT" to mapOf(
            "Unlimited" to listOf(Plan("299", "1.5 GB/day, unlimited calls, 100 SMS/day", "28 days"), Plan("719", "1.5 GB/day, unlimited calls", "84 days")),
            "Data" to listOf(Plan("19", "1 GB", "1 day"), Plan("98", "5 GB", "Existing pack")),
        ),
        "JO" to mapOf("Popular" to listOf(Plan("239", "1.5 GB/day, unlimited calls", "22 days"), Plan("666", "1.5 GB/day, unlimited calls", "84 days"))),
        "VI" to mapOf("Unlimited" to listOf(Plan("349", "2 GB/day, unlimited calls", "28 days"))),
        "AD" to mapOf("Packs" to listOf(Plan("₹350.00", "Value Sports HD", "1 month"), Plan("₹1,250.00", "Mega HD", "4 months"))),
        "DT" to mapOf("Packs" to listOf(Plan("₹299.00", "Super Family", "1 month"))),
        "SD" to mapOf("Packs" to listOf(Plan("₹260.00", "Value Pack", "1 month"))),
        "TS" to mapOf(
            "Monthly" to listOf(Plan("₹399.00", "Hindi Basic HD", "1 month")),
            "Long term" to listOf(Plan("₹2,199.00", "Hindi Basic HD", "6 months")),
        ),
    )
    /** DTH subscribers by "operator:ID"; VT has no lookup. */
    val dthLookup = setOf("AD", "DT", "SD", "TS")
    val subscribers = mapOf(
        "AD:3012345678" to Subscriber("Sunita Sharma", "2026-11-24", "₹350.00", "₹42.50", "2026-12-24"),
        "TS:1234567890" to Subscriber("Arjun Mehta", "2026-11-20", "₹399.00", "₹10.00", "2026-12-20"),
    )
    val rates = mapOf(
        "AT" to Rate("percent", 2.0), "JO" to Rate("percent", 1.5), "VI" to Rate("percent", 3.0), "BS" to Rate("percent", 3.5),
        "AD" to Rate("percent", 3.0), "DT" to Rate("percent", 3.5), "SD" to Rate("percent", 3.0), "TS" to Rate("percent", 3.0),
        "VT" to Rate("percent", 4.0), "GPR" to Rate("flat", 2.0),
    )
    /** Operators that refuse payments now, with the reason the app shows. */
    val down = HashMap<String, String>()
    /** Gateway orders of online and split payments by order_id; nothing is debited until they are paid. */
    val orders = LinkedHashMap<String, Order>()
    private var seq = 0

    fun earning(code: String, amount: Double): Double {
        val r = rates[code] ?: return 0.0
        return round2(if (r.mode == "percent") amount * r.value / 100 else r.value)
    }

    private fun round2(v: Double) = Math.round(v * 100) / 100.0
    private fun name(code: String) = operators.find { it.code == code }?.name ?: Bills.billers[code]?.name ?: code

    override fun reset() { down.clear(); orders.clear(); seq = 0 }

    override fun install() {
        Backend.route("GET", "operators") { c ->
            c.user()
            mapOf("data" to operators, "circles" to circles.map { (code, name) -> mapOf("code" to code, "name" to name) })
        }
        Backend.route("GET", "number-info") { c ->
            c.user()
            val (op, circle) = series[c.q("number").orEmpty().take(4)] ?: return@route mapOf("ok" to false)
            mapOf("ok" to true, "operator_code" to op, "operator" to name(op), "circle_code" to circle, "circle" to circles[circle])
        }
        Backend.route("GET", "plans") { c ->
            c.user()
            val cats = plans[c.q("operator")].orEmpty()
            mapOf("ok" to cats.isNotEmpty(), "categories" to cats.map { (name, list) -> mapOf("name" to name, "plans" to list) })
        }
        Backend.route("GET", "dth-info") { c ->
            c.user()
            val code = c.q("operator").orEmpty()
            if (code !in dthLookup) return@route mapOf("ok" to false, "disabled" to true)
            val s = subscribers["$code:${c.q("number")}"] ?: return@route mapOf("ok" to false, "message" to "No customer found with this ID")
            mapOf("ok" to true, "info" to listOf(
                mapOf("label" to "Customer Name", "value" to s.name), mapOf("label" to "Last Recharge Date", "value" to s.last),
                mapOf("label" to "Monthly Recharge", "value" to s.monthly),
                mapOf("label" to "Balance", "value" to s.balance), mapOf("label" to "Next Recharge Date", "value" to s.due)))
        }
        Backend.route("GET", "operator-status") { c ->
            val reason = down[c.q("operator")]
            mapOf("available" to (reason == null), "reason" to reason)
        }
        Backend.route("GET", "commission") { c ->
            c.user()
            mapOf("earning" to earning(c.q("operator").orEmpty(), c.q("amount")?.toDoubleOrNull() ?: 0.0))
        }
        Backend.route("GET", "payment-gateway") { c ->
            c.user()
            mapOf("success" to true, "data" to mapOf("available" to true, "label" to "UPI, cards & net banking", "min" to Gateway.MIN, "max" to Gateway.MAX, "upi_only" to false))
        }
        Backend.route("POST", "pay/create") { c -> pay(c) }
    }

    /** A payment in [mode]: "wallet", or "pg" and "wallet_pg" (also pay/online, see Gateway). */
    fun pay(c: Backend.Call, mode: String = c.str("mode") ?: "wallet"): Map<String, Any?> {
        val u = c.user()
        val service = c.str("service") ?: "recharge"
        val code = c.str("operator").orEmpty()
        val number = c.str("number").orEmpty()
        val amount = c.str("amount")?.toDoubleOrNull() ?: 0.0
        if (number.isBlank() || amount <= 0) throw Backend.Fail(422, "Enter a valid number and amount")
        down[code]?.let { throw Backend.Fail(409, mapOf("success" to false, "code" to "OPERATOR_DOWN", "message" to it)) }
        if (service == "bbps") Bills.check(code, number, c.str("optional1"), c.str("refid"), amount)
        if (mode == "wallet") {
            // The PIN guards a payment from the wallet alone, once the user has set one.
            if (u.pinHash != null && u.pinHash != hash(c.str("pin").orEmpty())) throw Backend.Fail(422, "Incorrect wallet PIN")
            if (u.balance < amount) throw Backend.Fail(422, "Insufficient wallet balance")
            val txn = charge(u, service, code, number, amount, "wallet", refid = c.str("refid"))
            return mapOf("success" to true, "mode" to mode, "message" to txn.message, "data" to txn, "balance" to u.balance)
        }
        // Online ("pg") or split ("wallet_pg"). The wallet's part is reckoned as the app does: the
        // balance in whole paise, leaving at least ₹1 online.
        val walletPart = if (mode == "wallet_pg") round2(amount - maxOf(amount - Math.floor(u.balance.coerceAtLeast(0.0) * 100) / 100, 1.0)) else 0.0
        if (mode == "wallet_pg" && walletPart <= 0) throw Backend.Fail(422, "The wallet has nothing to pay with")
        val order = open(u, service, c.str("service_type"), code, number, amount, c.str("circle"), c.str("optional1"), c.str("refid"), walletPart)
        return mapOf("success" to true, "mode" to mode, "message" to "Complete the payment online", "data" to order)
    }

    /** Opens a gateway order for the online part of [amount] and answers it as the app's AddMoneyData. */
    fun open(u: User, service: String, serviceType: String?, code: String, number: String, amount: Double,
             circle: String?, optional1: String?, refid: String?, walletPart: Double): Map<String, Any?> {
        val id = "ORD%08d".format(++seq)
        val o = Order(id, u, service, serviceType, code, number, amount, circle, optional1, refid, walletPart, round2(amount - walletPart))
        orders[id] = o
        return Gateway.answer(o)
    }

    /** Takes [amount] from the wallet for the recharge or bill, credits its cashback and writes the transaction. */
    /** A bill keeps the reference it was fetched with ([refid]) as the operator's reference. */
    fun charge(u: User, service: String, code: String, number: String, amount: Double, via: String, paidOnline: Double = 0.0, refid: String? = null): Txn {
        val ref = "GT%08d".format(++seq)
        val earn = earning(code, amount)
        u.post(-amount, "recharge", "${name(code)} · $number", ref, via)
        if (earn > 0) u.post(earn, "cashback", "Cashback · ${name(code)}", ref)
        val txn = Txn(ref, refid ?: "OP$code%06d".format(seq), number, name(code), amount, earn, "SUCCESS",
            if (service == "bbps") "Bill paid" else "Recharge successful", Accounts.now(), paidOnline)
        u.txns.add(0, txn)
        return txn
    }
}

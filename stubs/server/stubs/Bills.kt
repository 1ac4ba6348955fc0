/*
 * Part of the backend stand-in (see Backend.kt): bill payment (BBPS). The biller catalogue and the LPG
 * states, districts and dealers are data; a bill is computed from the biller and consumer number, so
 * fetching it again gives the same bill. The payment itself goes through Payments' pay/create, which
 * asks [check] whether a "bbps" payment may be made.
 */
package stubs

import stubs.Accounts.user

object Bills : Backend.Area {
    /**
     * A biller: [len] is the consumer number's length range, [editable] whether a fetched bill may be
     * paid in another amount, [optMsg] the second field it asks for. [json] is what the app gets.
     */
    class Biller(
        val code: String, val name: String, val optInput: String, val len: IntRange, val fetch: Boolean,
        val editable: Boolean = false, val optMsg: String? = null, val numeric: Boolean = true,
    ) {
        fun json() = mapOf(
            "code" to code, "name" to name, "opt_input" to optInput, "opt_input2" to (if (optMsg != null) "1" else null),
            "opt_msg" to optMsg, "bill_fetch" to fetch, "opt_input_type" to (if (numeric) "number" else "text"),
            "opt_input2_type" to (if (optMsg != null && code != "HPG") "number" else null),
        )
    }
    class Bill(val refid: String, val amount: Int, val rows: List<List<String>>, val editable: Boolean)

    /** Categories by key, as BBPS_CATEGORIES in the app names them; Google Play is not a biller. */
    val categories = linkedMapOf(
        "electricity" to ("Electricity" to listOf(
            Biller("BSYP", "BSES Yamuna Power", "CA Number", 9..9, fetch = true),
            Biller("BSRP", "BSES Rajdhani Power", "CA Number", 9..9, fetch = true),
            Biller("TNEB", "Tamil Nadu Electricity Board", "Service Number", 9..12, fetch = true),
            Biller("KSEB", "Kerala State Electricity Board", "Consumer Number", 13..13, fetch = true),
            Biller("WBSE", "West Bengal Electricity", "Consumer ID", 9..11, fetch = false),
        )),
        "postpaid" to ("Postpaid" to listOf(
            Biller("ATP", "Airtel Postpaid", "Mobile Number", 10..10, fetch = true, editable = true),
            Biller("VIPOS", "Vi Postpaid", "Mobile Number", 10..10, fetch = true, editable = true),
            Biller("BPOS", "BSNL Postpaid", "Mobile Number", 10..10, fetch = false),
        )),
        "lpg" to ("LPG" to listOf(
            Biller("HPG", "HP Gas", "Consumer Number", 6..17, fetch = true, optMsg = "Gas Agency Code"),
            Biller("BHG", "Bharat Gas", "Mobile Number", 10..10, fetch = false),
        )),
        "landline" to ("Landline" to listOf(
            Biller("ATLL", "Airtel Landline", "Landline Number with STD", 11..11, fetch = true),
            Biller("BSLL", "BSNL Landline", "Phone Number", 10..11, fetch = false, optMsg = "Account Number"),
        )),
        "broadband" to ("Broadband" to listOf(
            Biller("ATLB", "Airtel Broadband", "Landline Number with STD", 11..11, fetch = true),
            Biller("JF", "Jio Fiber", "Service ID", 12..12, fetch = true),
        )),
        "loan" to ("Pay Loan" to listOf(Biller("BAJF", "Bajaj Finance", "Loan Account Number", 8..16, fetch = true, editable = true))),
        "insurance" to ("Insurance" to listOf(Biller("LICI", "LIC of India", "Policy Number", 9..9, fetch = true, optMsg = "Date of birth (DDMMYYYY)"))),
        "water" to ("Water" to listOf(Biller("DJB", "Delhi Jal Board", "K Number", 10..10, fetch = true))),
        "gas" to ("Gas" to listOf(
            Biller("GUJG", "Gujarat Gas", "Customer ID", 7..10, fetch = true),
            Biller("IGL", "Indraprastha Gas", "BP Number", 10..10, fetch = false),
        )),
        "fastag" to ("FASTag" to listOf(Biller("ICFT", "ICICI Bank FASTag", "Vehicle Number", 6..10, fetch = false, numeric = false))),
    )
    val billers = categories.values.flatMap { it.second }.associateBy { it.code }
    /** Billers that fetch but whose fetch is switched off for now: the amount is entered by hand. */
    val fetchOff = HashSet<String>()
    /** LPG dealers by state, then district: code to name. */
    val lpg = linkedMapOf(
        "Delhi" to linkedMapOf(
            "New Delhi" to listOf("10105" to "Connaught HP Gas", "10112" to "Janpath Gas Service"),
            "South Delhi" to listOf("10230" to "Saket HP Gas"),
        ),
        "Maharashtra" to linkedMapOf(
            "Mumbai" to listOf("20417" to "Andheri Gas Agency", "20422" to "Dadar HP Gas"),
            "Pune" to listOf("20560" to "Kothrud Gas Service"),
        ),
        "Karnataka" to linkedMapOf("Bengaluru Urban" to listOf("30071" to "Jayanagar HP Gas")),
    )
    /** Bills fetched so far, by refid: the "code:number" they were fetched for. */
    val fetched = HashMap<String, String>()
    private val customers = listOf("Sunita Sharma", "Arjun Mehta", "Priya Nair", "Rahul Verma", "Anita Desai", "Vikram Singh")

    override fun reset() { fetchOff.clear(); fetchOff.add("DJB"); fetched.clear() }

    /** Why [number] (and [extra]) can't be a consumer of [b], or null. */
    fun invalid(b: Biller, number: String, extra: String?): String? = when {
        number.length !in b.len || (b.numeric && !number.all { it.isDigit() }) ->
            "Invalid ${b.optInput}: enter ${if (b.len.first == b.len.last) "${b.len.first}" else "${b.len.first}-${b.len.last}"} ${if (b.numeric) "digits" else "characters"}"
        b.optMsg != null && extra.isNullOrBlank() -> "Enter ${b.optMsg}"
        b.code == "HPG" && lpg.values.none { d -> d.values.any { l -> l.any { it.first == extra } } } -> "Unknown gas agency code"
        else -> null
    }

    /** The bill of [number] at [b]: the same every time it is asked for. */
    fun bill(b: Biller, number: String): Bill {
        val h = "${b.code}:$number".hashCode() and 0x7fffffff
        val amount = if (b.code == "HPG") 853 else 150 + h % 2850
        return Bill("BR%010d".format(h), amount, listOf(
            listOf("Customer Name", customers[h % customers.size]),
            listOf("Bill Number", "%08d".format(h % 100_000_000)),
            listOf("Due Date", "2026-12-%02d".format(10 + h % 19)),
            listOf("Bill Amount", "₹%,d.00".format(amount)),
        ), b.editable)
    }

    /** Refuses a "bbps" payment that does not fit its biller or, where the biller fetches, its fetched bill. */
    fun check(code: String, number: String, extra: String?, refid: String?, amount: Double) {
        val b = billers[code] ?: throw Backend.Fail(422, "Unknown biller")
        invalid(b, number, extra)?.let { throw Backend.Fail(422, it) }
        if (!b.fetch || code in fetchOff) return
        if (refid == null || fetched[refid] != "$code:$number") throw Backend.Fail(422, "Fetch the bill before paying it")
        val bill = bill(b, number)
        if (!bill.editable && amount != bill.amount.toDouble()) throw Backend.Fail(422, "Pay the bill amount of ₹${bill.amount}")
    }

    override fun install() {
        Backend.route("GET", "bbps/billers") { c ->
            c.user()
            mapOf("categories" to categories.map { (key, cat) -> mapOf("key" to key, "label" to cat.first, "billers" to cat.second.map { it.json() }) })
        }
        Backend.route("GET", "bbps/bill-fetch") { c ->
            c.user()
            val b = billers[c.q("operator")] ?: return@route mapOf("ok" to false, "message" to "Unknown biller")
            if (!b.fetch || b.code in fetchOff) return@route mapOf("ok" to false, "disabled" to true)
            val number = c.q("number").orEmpty()
            invalid(b, number, c.q("optional1"))?.let { return@route mapOf("ok" to false, "message" to it) }
            val bill = bill(b, number)
            fetched[bill.refid] = "${b.code}:$number"
            mapOf("ok" to true, "rows" to bill.rows, "refid" to bill.refid, "amount" to "%.2f".format(bill.amount.toDouble()), "editable" to bill.editable)
        }
        Backend.route("GET", "bbps/lpg/states") { c -> c.user(); mapOf("data" to lpg.keys) }
        Backend.route("GET", "bbps/lpg/districts") { c -> c.user(); mapOf("data" to lpg[c.q("state")].orEmpty().keys) }
        Backend.route("GET", "bbps/lpg/dealers") { c ->
            c.user()
            mapOf("data" to lpg[c.q("state")]?.get(c.q("district")).orEmpty().map { (code, name) -> mapOf("code" to code, "name" to name) })
        }
    }
}

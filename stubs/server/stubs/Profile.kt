/*
 * Part of the backend stand-in (see Backend.kt): the profile's password and PIN changes, and
 * cashback (earnings from the commission each transaction carries, and the rate chart that
 * Payments credits by).
 */
package stubs

import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import stubs.Accounts.user

object Profile : Backend.Area {
    /** The cashback rates Payments credits, per mobile and DTH operator; bills earn none. */
    fun chart() = listOf("mobile", "dth").associateWith { type ->
        Payments.operators.filter { it.type == type }.mapNotNull { op ->
            Payments.rates[op.code]?.let { mapOf("operator" to op.name, "mode" to "commission", "type" to it.mode, "value" to it.value) }
        }
    }

    private val shown = DateTimeFormatter.ofPattern("dd MMM yyyy, hh:mm a", Locale.ENGLISH)

    override fun reset() {}

    override fun install() {
        // A wrong current password or PIN is 422, not 401: the app ends the session on a 401.
        Backend.route("POST", "me/password") { c ->
            val u = c.user()
            if (u.passwordHash != hash(c.str("current_password").orEmpty())) throw Backend.Fail(422, "Current password is incorrect")
            if (c.str("new_password").orEmpty().length < 6) throw Backend.Fail(400, "Password must be at least 6 characters")
            u.passwordHash = hash(c.str("new_password")!!)
            mapOf("success" to true, "message" to "Password changed")
        }
        Backend.route("POST", "me/pin") { c ->
            val u = c.user()
            val cur = hash(c.str("current_password_or_pin").orEmpty())
            if (cur != u.passwordHash && cur != u.pinHash) throw Backend.Fail(422, "Current password or PIN is incorrect")
            if (c.str("new_pin").orEmpty().let { it.length != 4 || !it.all(Char::isDigit) }) throw Backend.Fail(400, "PIN must be exactly 4 digits")
            val had = u.pinHash != null
            u.pinHash = hash(c.str("new_pin")!!)
            mapOf("success" to true, "message" to if (had) "PIN changed" else "PIN set")
        }
        // Cashback is the commission of each successful transaction.
        Backend.route("GET", "earnings") { c ->
            val rows = c.user().txns.filter { it.status == "SUCCESS" && it.commission > 0 }
            mapOf("data" to rows.map { t ->
                mapOf("title" to listOfNotNull(t.operator, t.number).joinToString(" · ").ifEmpty { "Recharge" },
                    "date" to (t.date?.let { OffsetDateTime.parse(it).format(shown) } ?: ""),
                    "status" to t.status.orEmpty(), "amount" to t.commission)
            }, "total" to Math.round(rows.sumOf { it.commission } * 100) / 100.0)
        }
        Backend.route("GET", "commission-chart") { c -> c.user(); chart() }
    }
}

/*
 * Part of the backend stand-in (see Backend.kt): accounts and sign-in (passwords and PINs kept
 * hashed, session tokens, one-time codes), and each user's wallet, ledger and transactions.
 */
package stubs

import com.business.goter.data.Ledger
import com.business.goter.data.Txn
import java.security.MessageDigest
import java.security.SecureRandom
import java.time.OffsetDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

class User(val id: Int, var name: String, val mobile: String, var email: String, password: String, val referrer: String?) {
    var passwordHash = hash(password)
    var pinHash: String? = null
    var balance = 0.0
    var kycStatus = "pending"
    /** Newest first, as the app lists them. */
    val ledger = ArrayList<Ledger>()
    val txns = ArrayList<Txn>()
    /** Complaints raised, numbered from 1: subject, message and the transaction they name. */
    val complaints = ArrayList<Map<String, Any?>>()

    fun dto() = mapOf("name" to name, "mobile" to mobile, "email" to email, "kyc_status" to kycStatus, "has_pin" to (pinHash != null), "balance" to balance)

    /** Moves money in (+) or out (-) of the wallet and writes the ledger entry. */
    fun post(amount: Double, kind: String, title: String, reference: String?, via: String? = null): Ledger {
        balance = Math.round((balance + amount) * 100) / 100.0
        val l = Ledger(ledger.size + 1, if (amount >= 0) "credit" else "debit", Math.abs(amount), balance, title, reference, Accounts.now(), kind, via, title)
        ledger.add(0, l)
        return l
    }
}

fun hash(secret: String): String =
    MessageDigest.getInstance("SHA-256").digest("goter-stand-in:$secret".toByteArray()).joinToString("") { "%02x".format(it) }

object Accounts : Backend.Area {
    private class Code(val mobile: String, val code: String)

    val users = LinkedHashMap<String, User>()
    private val sessions = HashMap<String, User>()
    private val codes = HashMap<String, Code>()
    private val random = SecureRandom()
    /** What the home page shows: flash news ({id, message, type}) and banners ({image, title, link}). */
    val news = ArrayList<Map<String, Any?>>()
    val banners = ArrayList<Map<String, Any?>>()
    /** No SMS can be sent from here, so codes are the test code the app names (123456) unless this is off. */
    var testMode = true

    fun now(): String = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssXXX"))

    fun addUser(name: String, mobile: String, password: String, pin: String? = null, balance: Double = 0.0): User {
        val u = User(users.size + 1, name, mobile, "$mobile@example.com", password, null)
        u.pinHash = pin?.let(::hash)
        if (balance > 0) u.post(balance, "topup", "Opening balance", null)
        users[mobile] = u
        return u
    }

    /** The user whose session token the call carries; 401 otherwise. */
    fun Backend.Call.user(): User = sessions[token] ?: throw Backend.Fail(401, "Session expired. Please sign in again.")

    fun endSessions() = sessions.clear()

    override fun reset() {
        users.clear(); sessions.clear(); codes.clear(); testMode = true
        news.clear(); banners.clear()
        news += mapOf("id" to 1, "message" to "Recharge, bill payment and Google Play codes are live.", "type" to "info")
    }

    private fun signIn(u: User): Map<String, Any?> {
        val token = token()
        sessions[token] = u
        return mapOf("success" to true, "token" to token, "user" to u.dto())
    }

    private fun token() = ByteArray(16).also(random::nextBytes).joinToString("") { "%02x".format(it) }

    private fun sendCode(mobile: String): Map<String, Any?> {
        val code = if (testMode) "123456" else "%06d".format(random.nextInt(1_000_000))
        val token = token()
        codes[token] = Code(mobile, code)
        val masked = "******" + mobile.takeLast(4)
        return mapOf("success" to true, "token" to token, "masked" to masked, "message" to "OTP sent to $masked", "test_mode" to testMode)
    }

    /** Uses up the code named by the call's token, when it is right for that mobile. */
    private fun checkCode(c: Backend.Call): String {
        val code = codes[c.str("token")]
        if (code == null || code.mobile != c.str("mobile") || code.code != c.str("otp")) throw Backend.Fail(401, "Invalid or expired OTP")
        codes.remove(c.str("token"))
        return code.mobile
    }

    private fun known(mobile: String?) = users[mobile] ?: throw Backend.Fail(404, "No account with this mobile number")

    override fun install() {
        Backend.route("POST", "auth/login") { c ->
            val u = users[c.str("mobile")]
            if (u == null || u.passwordHash != hash(c.str("password").orEmpty())) throw Backend.Fail(401, "Invalid mobile number or password")
            signIn(u)
        }
        Backend.route("POST", "auth/login-pin") { c ->
            val u = users[c.str("mobile")]
            if (u != null && u.pinHash == null) throw Backend.Fail(401, "No PIN is set. Sign in with your password.")
            if (u == null || u.pinHash != hash(c.str("pin").orEmpty())) throw Backend.Fail(401, "Invalid mobile number or PIN")
            signIn(u)
        }
        Backend.route("POST", "auth/otp/send") { c -> sendCode(known(c.str("mobile")).mobile) }
        Backend.route("POST", "auth/otp/verify") { c -> signIn(known(checkCode(c))) }
        Backend.route("POST", "auth/register") { c ->
            val mobile = c.str("mobile").orEmpty()
            val referrer = c.str("referrer")?.takeIf { it.isNotBlank() }
            when {
                users.containsKey(mobile) -> throw Backend.Fail(409, "This mobile number is already registered")
                referrer != null && !users.containsKey(referrer) -> throw Backend.Fail(422, "No account with the referrer's mobile number")
                c.str("password").orEmpty().length < 8 -> throw Backend.Fail(422, "Password must be at least 8 characters")
            }
            val u = User(users.size + 1, c.str("name").orEmpty(), mobile, c.str("email").orEmpty(), c.str("password").orEmpty(), referrer)
            users[mobile] = u
            // Where sign-in is by code only, the new account signs in with a code too.
            if (Backend.branding.get("login_mode")?.asString == "otp")
                mapOf("success" to true, "need_otp" to true, "message" to "Your account is ready. Sign in with the code we send to your mobile.")
            else signIn(u)
        }
        Backend.route("POST", "auth/forgot") { c -> sendCode(known(c.str("mobile")).mobile) }
        Backend.route("POST", "auth/reset") { c ->
            if (c.str("password").orEmpty().length < 8) throw Backend.Fail(422, "Password must be at least 8 characters")
            known(checkCode(c)).passwordHash = hash(c.str("password").orEmpty())
            mapOf("success" to true, "message" to "Password changed. Sign in with your new password.")
        }
        Backend.route("GET", "me") { c -> mapOf("user" to c.user().dto()) }
        Backend.route("GET", "dashboard") { c ->
            val u = c.user()
            val today = u.txns.filter { it.date.orEmpty().startsWith(now().take(10)) }
            mapOf("balance" to u.balance, "name" to u.name, "refer_earn" to true, "today" to mapOf(
                "count" to today.size, "success" to today.count { it.status == "SUCCESS" },
                "pending" to today.count { it.status == "PENDING" }, "amount" to today.sumOf { it.amount }))
        }
        Backend.route("GET", "home") { c -> c.user(); mapOf("success" to true, "data" to mapOf("news" to news, "banners" to banners)) }
        Backend.route("POST", "complaints") { c ->
            val u = c.user()
            // A refusal is an answer, not an error: the app shows its message.
            if (c.str("message").orEmpty().trim().length < 5) return@route mapOf("success" to false, "message" to "Please describe the issue in a few words.")
            val ref = c.str("transactionRef")
            if (ref != null && u.txns.none { it.ref == ref }) return@route mapOf("success" to false, "message" to "No transaction with reference $ref")
            u.complaints += mapOf("id" to u.complaints.size + 1, "subject" to c.str("subject"), "message" to c.str("message"), "transactionRef" to ref, "date" to now())
            mapOf("success" to true, "message" to "Complaint #${u.complaints.size} registered. We'll get back to you soon.")
        }
        Backend.route("GET", "history") { c -> mapOf("data" to inRange(c, c.user().txns) { it.date }) }
        Backend.route("GET", "ledger") { c -> mapOf("data" to inRange(c, c.user().ledger) { it.date }) }
    }

    /** Entries whose day lies within the call's inclusive from/to (yyyy-MM-dd), at most its limit. */
    fun <T> inRange(c: Backend.Call, list: List<T>, date: (T) -> String?): List<T> {
        val from = c.q("from"); val to = c.q("to")
        return list.filter { e ->
            val day = date(e).orEmpty().take(10)
            (from == null || day >= from) && (to == null || day <= to)
        }.take(c.q("limit")?.toInt() ?: 50)
    }
}

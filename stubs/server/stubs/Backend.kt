/*
 * Stand-in for the app's backend, the API under .../api/mobile/ that ApiService describes, which
 * can't be had here. A small HTTP server on 127.0.0.1 that keeps its state in memory and computes
 * each answer from the request; start() points ApiClient at it through the goter.api_url setting.
 */
package stubs

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder

object Backend {
    /** One request: the path below /api/mobile/, its query, its JSON or form body and bearer token. */
    class Call(val method: String, val path: String, val query: Map<String, String>, val body: JsonObject, val token: String?) {
        fun q(name: String) = query[name]?.takeIf { it.isNotEmpty() }
        fun str(name: String) = body.get(name)?.takeUnless { it.isJsonNull }?.asString
    }

    /** Thrown by a route to answer [code] with [body]. */
    class Fail(val code: Int, val body: Any) : Exception() {
        constructor(code: Int, message: String) : this(code, mapOf("success" to false, "message" to message))
    }

    /** One part of the API: its routes, installed once, and its state, made afresh by reset(). */
    interface Area {
        fun install()
        fun reset()
    }

    private val areas = listOf<Area>(Accounts, Payments, Profile, Gateway, Bills)

    val gson = Gson()
    private val routes = HashMap<String, (Call) -> Any>()
    private var server: HttpServer? = null

    /** While set, every call answers 503 {"maintenance":true,"message":...}. */
    @Volatile var maintenanceMessage: String? = null
    /** Paths below /api/mobile/ that answer 500 while listed, as a failing server would. */
    val failing = HashSet<String>()
    /** While true, every call answers 403 {"license":"inactive"}. */
    @Volatile var licenseInactive = false
    lateinit var branding: JsonObject

    fun route(method: String, path: String, handler: (Call) -> Any) { routes["$method $path"] = handler }

    /** Starts the server once per process and points the app at it; the state starts afresh. */
    @Synchronized
    fun start(): String {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/api/mobile/") { ex -> handle(ex) }
                start()
            }
            System.setProperty("goter.api_url", "http://127.0.0.1:${server!!.address.port}/api/mobile/")
            route("GET", "branding") { branding }
            areas.forEach { it.install() }
        }
        reset()
        return System.getProperty("goter.api_url")
    }

    @Synchronized
    fun reset() {
        maintenanceMessage = null
        licenseInactive = false
        failing.clear()
        branding = JsonObject().apply {
            addProperty("app_name", "Goter")
            addProperty("primary_color", "#152c66")
            addProperty("tagline", "Recharge and pay bills in seconds")
            addProperty("support_phone", "+91 80000 00000")
        }
        areas.forEach { it.reset() }
    }

    private fun handle(ex: HttpExchange) {
        val (code, answer) = try {
            val path = ex.requestURI.path.removePrefix("/api/mobile/")
            val text = ex.requestBody.readBytes().decodeToString()
            val body = when {
                text.isBlank() -> JsonObject()
                text.trimStart().startsWith("{") -> JsonParser.parseString(text).asJsonObject
                else -> JsonObject().also { o -> params(text).forEach { (k, v) -> o.addProperty(k, v) } }
            }
            val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
            val call = Call(ex.requestMethod, path, params(ex.requestURI.rawQuery), body, token)
            synchronized(this) {
                when {
                    licenseInactive -> 403 to mapOf("license" to "inactive")
                    maintenanceMessage != null -> 503 to mapOf("maintenance" to true, "message" to maintenanceMessage)
                    call.path in failing -> 500 to mapOf("success" to false, "message" to "Server error")
                    else -> {
                        val h = routes["${call.method} ${call.path}"] ?: throw Fail(404, "Not found")
                        200 to h(call)
                    }
                }
            }
        } catch (f: Fail) {
            f.code to f.body
        } catch (e: Exception) {
            500 to mapOf("success" to false, "message" to (e.message ?: "Server error"))
        }
        val bytes = gson.toJson(answer).toByteArray()
        ex.responseHeaders.add("Content-Type", "application/json")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    fun params(raw: String?): Map<String, String> =
        raw.orEmpty().split('&').filter { it.isNotEmpty() }.associate {
            val k = it.substringBefore('=')
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
}

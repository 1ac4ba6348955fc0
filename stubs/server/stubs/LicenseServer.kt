/*
 * Stand-in for the licence server that LicenseCheck asks. It always refuses: every verify answers
 * {"ok":false}. start() points LicenseCheck at it through the goter.license_url setting.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

object LicenseServer {
    /** How many verify requests have come in. */
    val requests = AtomicInteger()
    private var server: HttpServer? = null

    @Synchronized
    fun start(): String {
        if (server == null) {
            server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
                createContext("/api/license") { ex ->
                    ex.requestBody.readBytes()
                    requests.incrementAndGet()
                    val body = """{"ok":false}""".toByteArray()
                    ex.responseHeaders.add("Content-Type", "application/json")
                    ex.sendResponseHeaders(200, body.size.toLong())
                    ex.responseBody.use { it.write(body) }
                }
                start()
            }
            System.setProperty("goter.license_url", "http://127.0.0.1:${server!!.address.port}/api/license")
        }
        return System.getProperty("goter.license_url")
    }
}

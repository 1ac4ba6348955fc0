/*
 * Serves the checkout-config endpoint from a local HttpServer and points the repo at it through a
 * system property. It then checks the parsed payment modes, the session header, the JSON error for
 * a non-JSON body, and that a cancelled fetch reports nothing. The handler records each request's
 * session header and can be held on a latch until the test releases it. The listener's results
 * land in a queue that the test polls.
 */
package com.cashfree.pg.core.hidden.repo

import com.cashfree.pg.core.api.CFSession
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.webcheckout.CFWebCheckoutPayment
import com.cashfree.pg.core.hidden.network.ICheckoutConfigResponseListener
import com.cashfree.pg.core.hidden.network.response.models.CheckoutConfigResponse
import com.cashfree.pg.core.hidden.utils.ErrorConstants
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The checkout-config service, served on 127.0.0.1 (the stand-in reads its host from goter.cashfree_url). */
@RunWith(RobolectricTestRunner::class)
class CheckoutConfigRepoTest {
    /**
     * Port 0 lets the system pick a free port, which is read back after start.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val sessionIds = LinkedBlockingQueue<String>()
    private val results = LinkedBlockingQueue<Any>()
    /**
     * Volatile, because the server's handler thread reads these fields while tests set them.
     */
    @Volatile private var body = ""
    /**
     * A count of zero lets requests through at once; a test replaces it to hold the response.
     */
    @Volatile private var hold = CountDownLatch(0)

    private val repo = CheckoutConfigRepo(Executors.newSingleThreadExecutor()) { true }
    private val listener = object : ICheckoutConfigResponseListener {
        override fun onSuccess(response: CheckoutConfigResponse) { results.add(response) }
        override fun onFailure(error: CFErrorResponse) { results.add(error) }
    }

    @Before fun serve() {
        server.createContext("/pg/checkout/config") { ex ->
            sessionIds.add(ex.requestHeaders.getFirst("x-chxs-id"))
            hold.await()
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(200, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Set after start, so the real port is known before any fetch.
        System.setProperty("goter.cashfree_url", "http://127.0.0.1:${server.address.port}")
    }

    @After fun stop() = server.stop(0)

    private fun fetch() = repo.getCheckoutConfigData(CFWebCheckoutPayment.CFWebCheckoutPaymentBuilder().setSession(
        CFSession.CFSessionBuilder().setPaymentSessionID("session_1").setOrderId("order_1").build()).build(), listener)

    /**
     * Returns null if nothing arrives within ten seconds.
     */
    private fun result() = results.poll(10, TimeUnit.SECONDS)

    @Test fun fetchesTheConfigOfThePaymentSession() {
        body = """{"payment_modes":["upi","card"]}"""
        fetch()
        assertEquals(listOf("upi", "card"), (result() as CheckoutConfigResponse).paymentModes)
        assertEquals("session_1", sessionIds.poll())
    }

    @Test fun aBadBodyIsAJsonError() {
        body = "<html>not a config</html>"
        fetch()
        assertEquals(ErrorConstants.CHECKOUT_CONFIG_JSON_ERROR, (result() as CFErrorResponse).message)
    }

    @Test fun cancelStopsTheFetch() {
        body = """{"payment_modes":[]}"""
        hold = CountDownLatch(1)
        fetch()
        // Waiting for the header shows the request reached the server before cancel is called.
        sessionIds.poll(10, TimeUnit.SECONDS)
        repo.cancel()
        hold.countDown()
        // No result may arrive within a second after the held response is released.
        assertNull(results.poll(1, TimeUnit.SECONDS))
    }
}

/*
 * Robolectric tests for the seamless UPI helpers: how discovered apps are ordered, which app the
 * selection state holds, that a result dispatcher passes on only the first result, how an error
 * becomes analytics data, and how the app list adapter binds rows and reports a pick. Each test
 * builds its own objects from the apps a, b and c, and only the adapter test needs Robolectric's
 * view parent and drawables.
 */
package com.cashfree.pg.ui.hidden.seamless

import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout
import com.cashfree.pg.core.api.utils.CFErrorResponse
import com.cashfree.pg.core.api.utils.CFUPIApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SeamlessTest {
    /**
     * The display name is "App " plus the id, which the adapter test reads back from the rows.
     */
    private fun app(id: String) = CFUPIApp(id, "App $id", null)
    private val a = app("a")
    private val b = app("b")
    private val c = app("c")

    @Test fun ordersPreferredThenNativeThenTheRestEachOnce() {
        val d = app("d")
        // Discovered a, b, c, d and a second a; preferred c and x; native ids d, d, b. Expected: c
        // (preferred and discovered), then d and b in native order, then the rest, a. x is dropped
        // because it was not discovered, and each duplicate appears once.
        val ordered = UPIAppOrdering.order(listOf(a, b, c, d, app("a")), listOf(app("c"), app("x")), listOf("d", "d", "b"))
        assertEquals(listOf("c", "d", "b", "a"), ordered.map { it.appId })
        // Apps match by id, but the discovered instance is returned, not the separate c object
        // from the preferred list.
        assertSame("the discovered app wins", c, ordered[0])
        // Of the two a entries, the first discovered one is kept.
        assertSame(a, ordered[3])
        // A null discovered list gives an empty result even when a preferred app is given.
        assertEquals(emptyList<CFUPIApp>(), UPIAppOrdering.order(null, listOf(a), null))
    }

    @Test fun selectionStartsAtTheFirstAppAndFollowsKnownIds() {
        val state = UPIAppSelectionState(listOf(a, b, c))
        // A new state selects the first app at position 0 and reports the preselection as kept.
        assertEquals(listOf(a, 0, true), listOf(state.selected, state.selectedPosition, state.isPreselectionKept))
        // Neither an unknown id nor null changes the selection.
        state.select("zz")
        state.select(null)
        assertSame(a, state.selected)
        state.select("c")
        // Choosing another known app moves the position to 2 and clears the kept flag.
        assertEquals(listOf(c, 2, false), listOf(state.selected, state.selectedPosition, state.isPreselectionKept))
        val empty = UPIAppSelectionState(emptyList())
        // With no apps, nothing is selected, the position is -1 and the flag is false.
        assertEquals(listOf(null, -1, false), listOf(empty.selected, empty.selectedPosition, empty.isPreselectionKept))
    }

    @Test fun dispatcherDeliversOnlyTheFirstResult() {
        val got = mutableListOf<Any?>()
        val listener = object : SeamlessResultDispatcher.ResultListener {
            override fun onVerify(orderId: String) { got += orderId }
            override fun onFailure(orderId: String, errorResponse: CFErrorResponse) { got.add(listOf(orderId, errorResponse)) }
        }
        // Only verify("o1") reaches the listener; the later fail and verify on the same dispatcher
        // are dropped.
        SeamlessResultDispatcher(listener).apply { verify("o1"); fail("o1", null); verify("o2") }
        val error = SeamlessResultDispatcher.noUpiAppsInstalled()
        // Here the failure comes first and wins, and its null order id reaches the listener as an
        // empty string.
        SeamlessResultDispatcher(listener).apply { fail(null, error); verify("o3") }
        assertEquals(listOf("o1", listOf("", error)), got)
        assertEquals(listOf("FAILED", "upi_apps_not_found"), listOf(error.status, error.code))
        // errorData keeps only the code and the message, and null gives an empty map.
        assertEquals(mapOf("code" to "upi_apps_not_found", "message" to error.message), SeamlessAnalytics.errorData(error))
        assertEquals(emptyMap<String, String>(), SeamlessAnalytics.errorData(null))
    }

    @Test fun adapterShowsTheAppsWithTheSelectedOneCheckedAndReportsAPick() {
        val picked = mutableListOf<CFUPIApp>()
        val adapter = UPIIntentAppAdapter(0xFF000000.toInt(), 48) { picked += it }
        // b is passed as a separate instance, so the selected row is matched by id, not by
        // identity.
        adapter.submit(listOf(a, b), app("b"))
        val parent = FrameLayout(RuntimeEnvironment.getApplication())
        // The rows are created and bound by hand, one holder per position, under a plain
        // FrameLayout parent.
        val rows = (0 until adapter.itemCount).map { i -> adapter.onCreateViewHolder(parent, 0).also { adapter.onBindViewHolder(it, i) } }
        assertEquals(listOf("App a", "App b"), rows.map { it.name.text.toString() })
        assertEquals(listOf(false, true), rows.map { it.row.isSelected })
        // The fill colour of the radio drawable marks the checked row, so the two colours must
        // differ.
        val (unchecked, checked) = rows.map { (it.radio.drawable as GradientDrawable).color!!.defaultColor }
        assertNotEquals(unchecked, checked)
        // Clicking a row reports its app even when that row was not the selected one.
        rows[0].row.performClick()
        assertEquals(listOf("a"), picked.map { it.appId })
        // sampleSize gives 2 for 400, 300 and 96, and falls back to 1 when the first two values
        // are -1.
        assertEquals(listOf(2, 1), listOf(UPIIntentAppAdapter.sampleSize(400, 300, 96), UPIIntentAppAdapter.sampleSize(-1, -1, 96)))
    }
}

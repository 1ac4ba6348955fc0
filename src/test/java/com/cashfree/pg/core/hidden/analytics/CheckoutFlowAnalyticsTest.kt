/*
 * Checks the checkout analytics' two decisions over all four combinations of the future and
 * pending flags: the tracking id is kept unless both flags are false, and an upload happens only
 * when both are false.
 */
package com.cashfree.pg.core.hidden.analytics

import com.cashfree.pg.core.hidden.analytics.CheckoutFlowAnalytics.keepTrackingId
import com.cashfree.pg.core.hidden.analytics.CheckoutFlowAnalytics.uploadOnCoreResult
import org.junit.Assert.assertEquals
import org.junit.Test

class CheckoutFlowAnalyticsTest {
    @Test fun keepsTheIdWhileACheckoutRemainsAndUploadsOnlyOnceNoneDoes() {
        val flags = listOf(false to false, false to true, true to false, true to true)
        assertEquals(listOf(false, true, true, true), flags.map { (future, pending) -> keepTrackingId(future, pending) })
        assertEquals(listOf(true, false, false, false), flags.map { (future, pending) -> uploadOnCoreResult(future, pending) })
    }
}

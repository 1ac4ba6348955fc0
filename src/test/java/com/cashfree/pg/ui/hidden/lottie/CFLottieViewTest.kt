package com.cashfree.pg.ui.hidden.lottie

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import android.os.Looper
import android.view.ViewGroup
import com.cashfree.pg.ui.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class CFLottieViewTest {
    /** Draws the view on a plain bitmap canvas; returns the centre x of each filled path. */
    private fun drawnX(view: CFLottieView): List<Float> {
        val canvas = shadowOf(Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)).also { view.draw(it) })
        return (0 until canvas.pathPaintHistoryCount).map { i ->
            assertEquals(Color.RED, canvas.getDrawnPathPaint(i).color)
            RectF().also { canvas.getDrawnPath(i).computeBounds(it, true) }.centerX()
        }
    }

    // lottie_slide (src/test/res/raw): a red 20x20 box sliding right over frames 0..10 at 10 fps;
    // lottie_3d: a 3D composition, which the renderer does not support.
    @Test fun playsAndDrawsAnAnimationAndReportsOneItCantRender() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = CFLottieView(activity)
        activity.setContentView(view, ViewGroup.LayoutParams(100, 100))
        view.setAnimation(R.raw.lottie_slide)
        // Frames come only as the clock moves (by default Robolectric runs them all at once).
        ShadowChoreographer.setPaused(true)
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(200))
        val early = drawnX(view).single()
        looper.idleFor(Duration.ofMillis(500))
        val later = drawnX(view).single()
        assertTrue("box moves right: $early -> $later", later - early > 20)

        view.setAnimation(R.raw.lottie_3d)
        assertEquals(emptyList<Float>(), drawnX(view))
        val report = ShadowLog.getLogsForTag("AnalyticsUtil").single().msg
        assertTrue(report, report.startsWith("LOTTIE_ANIMATION_FAILED"))
        assertTrue(report, "stage=load" in report && "animation=lottie_3d" in report && "3D" in report)
    }
}

/*
 * Turns linear progress in [0, 1] into eased progress along a cubic Bezier anchored at (0, 0) and
 * (1, 1). ease clamps the input, solveT finds the curve parameter t whose x equals the progress,
 * and the y polynomial is then evaluated at that t. solveT tries Newton's method first and falls
 * back to bisection when a step meets a flat slope or Newton does not converge.
 */
package com.cashfree.pg.ui.hidden.lottie;

/**
 * Maps linear time progress to eased progress using a cubic Bezier whose endpoints are fixed at
 * (0, 0) and (1, 1). The curve's x(t) is inverted to find y for a given linear progress.
 */
final class CubicBezierEasing {

    /**
     * Newton steps tried before bisecting; each step costs one curve evaluation and one slope
     * evaluation.
     */
    private static final int NEWTON_ITERATIONS = 8;
    private static final float EPSILON = 1e-5f;
    /**
     * Twenty halvings shrink the [0, 1] bracket to about two millionths, which is below EPSILON.
     */
    private static final int BISECTION_ITERATIONS = 20;

    private final float x1;
    private final float y1;
    private final float x2;
    private final float y2;

    CubicBezierEasing(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    /**
     * Inputs at or outside the ends map exactly to 0 or 1 without solving, so the solver only ever
     * sees progress strictly inside (0, 1).
     */
    float ease(float progress) {
        if (progress <= 0f) {
            return 0f;
        }
        if (progress >= 1f) {
            return 1f;
        }
        // x1 and x2 locate t; only y1 and y2 shape the returned value.
        float t = solveT(progress);
        return bezier(t, y1, y2);
    }

    private float solveT(float progress) {
        // Starting from t = progress is already exact for a linear curve, where x(t) = t.
        float t = progress;
        for (int i = 0; i < NEWTON_ITERATIONS; i++) {
            float error = bezier(t, x1, x2) - progress;
            if (Math.abs(error) < EPSILON) {
                return t;
            }
            float slope = bezierSlope(t, x1, x2);
            // A near-zero slope would make the Newton step huge, so control passes to bisection.
            if (Math.abs(slope) < 1e-6f) {
                break;
            }
            t -= error / slope;
        }

        // Bisection keeps the root between low and high on the premise that x(t) rises with t, as
        // it does when x1 and x2 lie in [0, 1].
        float low = 0f;
        float high = 1f;
        // Restarts from progress, discarding whatever t Newton reached.
        t = progress;
        for (int i = 0; i < BISECTION_ITERATIONS; i++) {
            float value = bezier(t, x1, x2);
            if (Math.abs(value - progress) < EPSILON) {
                return t;
            }
            if (value < progress) {
                low = t;
            } else {
                high = t;
            }
            t = (low + high) / 2f;
        }
        // After all halvings the last midpoint is returned even if it is not within EPSILON.
        return t;
    }

    /**
     * Bernstein form with P0 = 0 and P3 = 1, so the P0 term drops out and the P3 term is t cubed;
     * t = 0.5, p1 = 0.25, p2 = 0.75 gives 0.09375 + 0.28125 + 0.125 = 0.5.
     */
    private static float bezier(float t, float p1, float p2) {
        float mt = 1f - t;
        return 3f * mt * mt * t * p1
                + 3f * mt * t * t * p2
                + t * t * t;
    }

    /**
     * Derivative of bezier with respect to t, used as the Newton slope.
     */
    private static float bezierSlope(float t, float p1, float p2) {
        float mt = 1f - t;
        return 3f * mt * mt * p1
                + 6f * mt * t * (p2 - p1)
                + 3f * t * t * (1f - p2);
    }
}

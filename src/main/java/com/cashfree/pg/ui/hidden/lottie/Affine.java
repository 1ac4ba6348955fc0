package com.cashfree.pg.ui.hidden.lottie;

/**
 * Immutable 2x3 affine transform, used to compose a chain of per-object transforms
 * (position, anchor, scale, rotation) into one.
 */
final class Affine {

    /**
     * Row-major. (x, y) maps to (m00*x + m01*y + m02, m10*x + m11*y + m12), with an implied bottom
     * row of 0 0 1.
     */
    private final float m00;
    private final float m01;
    private final float m02;
    private final float m10;
    private final float m11;
    private final float m12;

    private Affine(float m00, float m01, float m02, float m10, float m11, float m12) {
        this.m00 = m00;
        this.m01 = m01;
        this.m02 = m02;
        this.m10 = m10;
        this.m11 = m11;
        this.m12 = m12;
    }

    static Affine identity() {
        return new Affine(1, 0, 0, 0, 1, 0);
    }

    /** The product {@code this x other}: applies {@code other} first, then {@code this}. */
    Affine concat(Affine o) {
        return new Affine(
                m00 * o.m00 + m01 * o.m10,
                m00 * o.m01 + m01 * o.m11,
                m00 * o.m02 + m01 * o.m12 + m02,
                m10 * o.m00 + m11 * o.m10,
                m10 * o.m01 + m11 * o.m11,
                m10 * o.m02 + m11 * o.m12 + m12);
    }

    /**
     * The pre* methods apply the new step before the existing transform.
     * identity().preTranslate(10, 0).preScale(2, 2) maps (1, 0) to (12, 0).
     */
    Affine preTranslate(float x, float y) {
        return concat(new Affine(1, 0, x, 0, 1, y));
    }

    Affine preScale(float sx, float sy) {
        return concat(new Affine(sx, 0, 0, 0, sy, 0));
    }

    /**
     * Positive degrees turn +x toward +y, so 90 maps (1, 0) to about (0, 1) after float rounding.
     */
    Affine preRotate(float degrees) {
        double rad = Math.toRadians(degrees);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        return concat(new Affine(cos, -sin, 0, sin, cos, 0));
    }

    /** Maps the point {@code (x, y)} through the transform. */
    float[] map(float x, float y) {
        return new float[] {m00 * x + m01 * y + m02, m10 * x + m11 * y + m12};
    }

    /** Row-major 3x3, the layout {@code android.graphics.Matrix.setValues} expects. */
    float[] toValues() {
        return new float[] {m00, m01, m02, m10, m11, m12, 0, 0, 1};
    }
}

package com.cashfree.pg.ui.hidden.lottie;

import java.util.List;

/**
 * A layer in the supported subset: shape layers (type 4) and null layers (type 3, which only
 * give other layers a parent). All other layer types are rejected at load.
 */
final class LottieLayer {

    static final int TYPE_SHAPE = 4;
    static final int TYPE_NULL = 3;

    private final int index;
    private final String name;
    private final int type;
    private final float inPoint;
    private final float outPoint;
    private final float startTime;
    private final float timeStretch;
    private final boolean matteSource;
    private final boolean hidden;
    private final LottieTransform transform;
    private final List<LottieShapes.ShapeItem> shapes;
    private LottieLayer parent;
    private LottieLayer matte;

    LottieLayer(int index, String name, int type, float inPoint, float outPoint, float startTime,
                float timeStretch, boolean matteSource, boolean hidden,
                LottieTransform transform, List<LottieShapes.ShapeItem> shapes) {
        this.index = index;
        this.name = name;
        this.type = type;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        this.startTime = startTime;
        this.timeStretch = timeStretch;
        this.matteSource = matteSource;
        this.hidden = hidden;
        this.transform = transform;
        this.shapes = shapes;
    }

    int getIndex() {
        return index;
    }

    String getName() {
        return name;
    }

    /** Parent layer supplying an ancestor transform, or null. */
    LottieLayer getParent() {
        return parent;
    }

    void setParent(LottieLayer parent) {
        this.parent = parent;
    }

    /** The layer whose shape defines this layer's visible area, or null. */
    LottieLayer getMatte() {
        return matte;
    }

    void setMatte(LottieLayer matte) {
        this.matte = matte;
    }

    /** Whether another layer uses this one as a matte. */
    boolean isMatteSource() {
        return matteSource;
    }

    List<LottieShapes.ShapeItem> getShapes() {
        return shapes;
    }

    /** True when this layer itself produces drawing commands. */
    boolean isDrawable() {
        // Null layers, matte sources and hidden layers are never painted directly. Matte sources
        // are read only through the layers that use them.
        return type == TYPE_SHAPE && !matteSource && !hidden;
    }

    /**
     * Half-open range: a layer is not visible at its outPoint.
     */
    boolean isVisibleAt(float frame) {
        return frame >= inPoint && frame < outPoint;
    }

    /** Layer-local frame after applying start time and time stretch. */
    float localFrame(float frame) {
        // Example: frame 30, start 10, stretch 2 gives local frame 10. Parsing never leaves
        // stretch at 0.
        return (frame - startTime) / timeStretch;
    }

    /** World matrix including all ancestors, evaluated in local frames. */
    Affine worldMatrixAt(float frame) {
        // Each ancestor receives the global frame and applies its own start time and stretch. The
        // recursion depends on cycles having been rejected at parse time.
        Affine matrix = transform.matrixAt(localFrame(frame));
        return parent == null ? matrix : parent.worldMatrixAt(frame).concat(matrix);
    }

    float opacityAt(float frame) {
        return transform.opacityAt(localFrame(frame));
    }
}

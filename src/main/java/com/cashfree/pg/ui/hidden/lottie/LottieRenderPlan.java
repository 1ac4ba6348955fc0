/*
 * Turns a parsed composition into paint instructions without depending on a drawing backend.
 * layersToPaint picks the drawable, in-range layers for a frame, bottom layer first; plan walks a
 * layer's shape items and emits one FillOp per fill, each carrying the geometry listed before that
 * fill, the accumulated matrix and the accumulated opacity. contentBounds reuses the same planning
 * to sample the play range every half frame and union the transformed geometry boxes, clipped by
 * mattes, and fitScale turns those bounds into a scale that fits a view around a chosen centre.
 */
package com.cashfree.pg.ui.hidden.lottie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Backend-independent conversion from the parsed Lottie model to an ordered paint plan.
 */
final class LottieRenderPlan {

    /**
     * Sampling step in frames; a 0..60 range is checked at 120 instants, and motion that happens
     * only between samples is not seen.
     */
    private static final float BOUNDS_STEP = 0.5f;

    private LottieRenderPlan() {
    }

    static List<LottieLayer> layersToPaint(LottieComposition composition, float frame) {
        List<LottieLayer> result = new ArrayList<>();
        List<LottieLayer> layers = composition.getLayers();
        // Composition layers are stored top first, so reverse iteration yields bottom-to-top paint
        // order.
        for (int i = layers.size() - 1; i >= 0; i--) {
            LottieLayer layer = layers.get(i);
            if (layer.isDrawable() && layer.isVisibleAt(frame)) {
                result.add(layer);
            }
        }
        return result;
    }

    static List<FillOp> plan(List<LottieShapes.ShapeItem> items, Affine matrix,
                             float frame) {
        List<FillOp> ops = new ArrayList<>();
        planGroup(items, matrix, 1f, frame, ops);
        return ops;
    }

    private static void planGroup(List<LottieShapes.ShapeItem> items, Affine matrix,
                                  float opacity, float frame, List<FillOp> out) {
        // Items are walked last to first, so the last-listed fill produces the first op.
        for (int i = items.size() - 1; i >= 0; i--) {
            LottieShapes.ShapeItem item = items.get(i);
            if (item instanceof LottieShapes.Group) {
                LottieShapes.Group group = (LottieShapes.Group) item;
                // Nested groups compound the matrix and opacity, and every group transform is read
                // at the same frame.
                planGroup(group.getItems(), matrix.concat(group.getTransform().matrixAt(frame)),
                        opacity * group.getTransform().opacityAt(frame), frame, out);
            } else if (item instanceof LottieShapes.SolidFill || item instanceof LottieShapes.GradientFill) {
                List<Geometry> geometry = new ArrayList<>();
                // A fill covers only the shapes listed before it in the same list, including those
                // inside nested groups. For [rect, fill A, path, fill B], fill B gets rect and
                // path and is emitted first; fill A gets only rect.
                collectGeometry(items.subList(0, i), matrix, frame, geometry);
                // A fill with no preceding geometry emits no op.
                if (!geometry.isEmpty()) {
                    out.add(new FillOp(item, geometry, matrix, opacity, frame));
                }
            }
        }
    }

    private static void collectGeometry(List<LottieShapes.ShapeItem> items, Affine matrix,
                                        float frame, List<Geometry> out) {
        // Fills and any other non-geometry items are skipped. Group opacity is not tracked here,
        // only the group matrix.
        for (LottieShapes.ShapeItem item : items) {
            if (item instanceof LottieShapes.PathShape) {
                out.add(new Geometry((LottieShapes.PathShape) item, null, 0f, matrix));
            } else if (item instanceof LottieShapes.RectShape) {
                LottieShapes.RectShape rect = (LottieShapes.RectShape) item;
                float[] position = rect.getPosition().valueAt(frame);
                float[] size = rect.getSize().valueAt(frame);
                // The rectangle position is its centre; centre (10, 20) with size (4, 6) becomes
                // [8, 17, 12, 23].
                float centerX = position[0];
                float width = size[0];
                float centerY = position[1];
                float height = size[1];
                float[] bounds = {centerX - width / 2f,
                        centerY - height / 2f,
                        centerX + width / 2f,
                        centerY + height / 2f};
                out.add(new Geometry(null, bounds, rect.getRoundness().scalarAt(frame), matrix));
            } else if (item instanceof LottieShapes.Group) {
                LottieShapes.Group group = (LottieShapes.Group) item;
                collectGeometry(group.getItems(), matrix.concat(group.getTransform().matrixAt(frame)), frame, out);
            }
        }
    }

    /**
     * Skips layers whose own opacity is zero or whose matte is outside its time range, and clips
     * each matted layer's box to the matte's box. Returns null if no sample ever contributed a
     * box.
     */
    static float[] contentBounds(LottieComposition composition) {
        float[] bounds = emptyBounds();
        float end = composition.getOutPoint();
        for (float frame = composition.getInPoint(); frame < end; frame += BOUNDS_STEP) {
            for (LottieLayer layer : layersToPaint(composition, frame)) {
                if (layer.opacityAt(frame) <= 0f) {
                    continue;
                }
                LottieLayer matte = layer.getMatte();
                if (matte != null && !matte.isVisibleAt(frame)) {
                    continue;
                }
                float[] drawn = drawnBounds(layer, frame);
                if (matte != null) {
                    // Disjoint boxes give an inverted intersection, which union's emptiness check
                    // then drops.
                    drawn = intersect(drawn, drawnBounds(matte, frame));
                }
                union(bounds, drawn);
            }
        }
        return isEmpty(bounds) ? null : bounds;
    }

    /**
     * Largest scale at which the bounds, scaled about (centerX, centerY), fit a view of the given
     * size centred on that point, using each axis's farther edge. Bounds [0, 0, 100, 50], centre
     * (50, 25) and a 200 x 200 view give min(100 / 50, 100 / 25) = 2. Null bounds, an empty view,
     * or bounds with no positive extent from the centre give 0.
     */
    static float fitScale(float[] bounds, float centerX, float centerY, float viewWidth, float viewHeight) {
        if (bounds == null || viewWidth <= 0f || viewHeight <= 0f) {
            return 0f;
        }
        float left = centerX - bounds[0];
        float right = bounds[2] - centerX;
        float halfWidth = Math.max(left, right);
        float top = centerY - bounds[1];
        float bottom = bounds[3] - centerY;
        float halfHeight = Math.max(top, bottom);
        // Capping at Float.MAX_VALUE folds an overflowing quotient into the same no-fit marker
        // that is turned into 0 below.
        float scale = halfWidth > 0f ? Math.min(Float.MAX_VALUE, viewWidth / 2f / halfWidth) : Float.MAX_VALUE;
        if (halfHeight > 0f) {
            scale = Math.min(scale, viewHeight / 2f / halfHeight);
        }
        return scale == Float.MAX_VALUE ? 0f : scale;
    }

    /**
     * Plans the layer at its local frame with its full world matrix, skips fills with zero
     * opacity, and grows a box from the transformed rectangle corners and path points.
     */
    private static float[] drawnBounds(LottieLayer layer, float frame) {
        float[] bounds = emptyBounds();
        Affine matrix = layer.worldMatrixAt(frame);
        for (FillOp fill : plan(layer.getShapes(), matrix, layer.localFrame(frame))) {
            if (fill.getOpacity() <= 0f) {
                continue;
            }
            for (Geometry geometry : fill.getGeometry()) {
                Affine geometryMatrix = geometry.getMatrix();
                if (geometry.isRect()) {
                    float[] rect = geometry.getRectBounds();
                    // All four corners are mapped because the matrix may rotate or shear;
                    // roundness is ignored since a rounded rectangle stays inside its corner box.
                    include(bounds, geometryMatrix.map(rect[0], rect[1]));
                    include(bounds, geometryMatrix.map(rect[2], rect[1]));
                    include(bounds, geometryMatrix.map(rect[0], rect[3]));
                    include(bounds, geometryMatrix.map(rect[2], rect[3]));
                    continue;
                }

                // A cubic Bezier curve lies within the box of its anchor and control points, so
                // this over-approximates the curve rather than cropping content.
                LottieShapes.PathShape path = geometry.getPath();
                float[][] vertices = path.getVertices();
                float[][] inTangents = path.getInTangents();
                float[][] outTangents = path.getOutTangents();
                for (int i = 0; i < vertices.length; i++) {
                    include(bounds, geometryMatrix.map(vertices[i][0], vertices[i][1]));
                    // Tangents are stored relative to their vertex, so they are added to it to get
                    // the absolute control point.
                    include(bounds, geometryMatrix.map(
                            vertices[i][0] + inTangents[i][0],
                            vertices[i][1] + inTangents[i][1]));
                    include(bounds, geometryMatrix.map(
                            vertices[i][0] + outTangents[i][0],
                            vertices[i][1] + outTangents[i][1]));
                }
            }
        }
        return bounds;
    }

    private static float[] emptyBounds() {
        // Mins start at MAX and maxes at -MAX, so the first included point sets all four, and the
        // box reads as empty until then.
        return new float[]{Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
    }

    private static boolean isEmpty(float[] bounds) {
        return bounds[0] > bounds[2] || bounds[1] > bounds[3];
    }

    private static void include(float[] bounds, float[] point) {
        bounds[0] = Math.min(bounds[0], point[0]);
        bounds[1] = Math.min(bounds[1], point[1]);
        bounds[2] = Math.max(bounds[2], point[0]);
        bounds[3] = Math.max(bounds[3], point[1]);
    }

    private static void union(float[] destination, float[] source) {
        if (!isEmpty(source)) {
            include(destination, new float[]{source[0], source[1]});
            include(destination, new float[]{source[2], source[3]});
        }
    }

    private static float[] intersect(float[] left, float[] right) {
        return new float[]{Math.max(left[0], right[0]), Math.max(left[1], right[1]),
                Math.min(left[2], right[2]), Math.min(left[3], right[3])};
    }

    /** One fill operation with the geometry painted before it. */
    static final class FillOp {
        private final LottieShapes.ShapeItem fill;
        private final List<Geometry> geometry;
        private final Affine matrix;
        private final float opacity;
        private final float frame;

        /**
         * The final opacity is the inherited opacity times the fill's own opacity at this frame.
         * Any fill that is not a SolidFill is cast to GradientFill, so only those two types may be
         * passed, as planGroup ensures.
         */
        FillOp(LottieShapes.ShapeItem fill, List<Geometry> geometry,
               Affine matrix, float baseOpacity, float frame) {
            this.fill = fill;
            // Wraps the caller's list without copying; planGroup builds a fresh list for each op.
            this.geometry = Collections.unmodifiableList(geometry);
            this.matrix = matrix;
            // The frame is kept so that the colour and gradient end points are read at the same
            // instant as the opacity.
            this.frame = frame;
            this.opacity = baseOpacity * (fill instanceof LottieShapes.SolidFill
                    ? ((LottieShapes.SolidFill) fill).opacityAt(frame)
                    : ((LottieShapes.GradientFill) fill).opacityAt(frame));
        }

        List<Geometry> getGeometry() {
            return geometry;
        }

        Affine getMatrix() {
            return matrix;
        }

        float getOpacity() {
            return opacity;
        }

        boolean isGradient() {
            return fill instanceof LottieShapes.GradientFill;
        }

        boolean isEvenOdd() {
            if (isGradient()) {
                return ((LottieShapes.GradientFill) fill).isEvenOdd();
            }
            return ((LottieShapes.SolidFill) fill).isEvenOdd();
        }

        /**
         * Valid only when isGradient() is false; the gradient getters need it to be true.
         */
        int getSolidColor() {
            return ((LottieShapes.SolidFill) fill).colorAt(frame);
        }

        LottieShapes.GradientFill getGradient() {
            return (LottieShapes.GradientFill) fill;
        }

        float[] getGradientStart() {
            return getGradient().getStart().valueAt(frame);
        }

        float[] getGradientEnd() {
            return getGradient().getEnd().valueAt(frame);
        }
    }

    /** Exactly one shape source (curve or rectangle) plus the accumulated local matrix. */
    static final class Geometry {
        private final LottieShapes.PathShape path;
        private final float[] rectBounds;
        private final float roundness;
        private final Affine matrix;

        /**
         * Exactly one of path and rectBounds is non-null; isRect() tells them apart, and roundness
         * matters only for rectangles.
         */
        Geometry(LottieShapes.PathShape path, float[] rectBounds,
                 float roundness, Affine matrix) {
            this.path = path;
            this.rectBounds = rectBounds;
            this.roundness = roundness;
            this.matrix = matrix;
        }

        boolean isRect() {
            return rectBounds != null;
        }

        LottieShapes.PathShape getPath() {
            return path;
        }

        float[] getRectBounds() {
            return rectBounds;
        }

        float getRoundness() {
            return roundness;
        }

        Affine getMatrix() {
            return matrix;
        }
    }
}

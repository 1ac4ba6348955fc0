/*
 * Parses a Lottie JSON document into fixed size, timing and layer data, and throws
 * UnsupportedLottieException for any feature the renderer does not handle. parse first scans the
 * whole tree for expressions and motion paths, builds every layer in one pass, then links parents
 * and mattes by layer index in a second pass, checks parent chains for cycles, and finally
 * validates size, frame rate and play range. JSON and runtime errors are rewrapped as the same
 * exception, so callers handle one failure type. Content bounds are computed on first request
 * through LottieRenderPlan and cached on the instance.
 */
package com.cashfree.pg.ui.hidden.lottie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parsed subset of a Lottie document. */
final class LottieComposition {

    private final int width;
    private final int height;
    private final float frameRate;
    private final float inPoint;
    private final float outPoint;
    private final List<LottieLayer> layers;
    /**
     * Separate flag because null is a valid cached result (nothing is ever drawn), so a null
     * contentBounds cannot also mean not yet computed.
     */
    private boolean contentBoundsComputed;
    private float[] contentBounds;

    private LottieComposition(int width, int height, float frameRate, float inPoint, float outPoint,
                              List<LottieLayer> layers) {
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
        // unmodifiableList is a read-only view, not a copy, so parse must not change the list
        // after passing it here.
        this.layers = Collections.unmodifiableList(layers);
    }

    static LottieComposition parse(String json) throws UnsupportedLottieException {
        try {
            JSONObject root = new JSONObject(json);
            // Runs over the whole document before any layer is parsed, so a forbidden property
            // anywhere rejects the file.
            rejectUnsupportedProperties(root);
            if (root.optInt("ddd", 0) != 0) {
                throw new UnsupportedLottieException("Unsupported 3D composition");
            }
            JSONArray rawLayers = root.getJSONArray("layers");
            List<LottieLayer> layers = new ArrayList<>();
            // Keyed by the layer's "ind"; if two layers share an index the later one wins for
            // parent and matte lookups.
            Map<Integer, LottieLayer> byIndex = new HashMap<>();
            for (int i = 0; i < rawLayers.length(); i++) {
                LottieLayer layer = parseLayer(rawLayers.getJSONObject(i));
                layers.add(layer);
                byIndex.put(layer.getIndex(), layer);
            }
            // Second pass because a parent or matte source may appear later in the array than the
            // layer that refers to it.
            for (int i = 0; i < rawLayers.length(); i++) {
                JSONObject raw = rawLayers.getJSONObject(i);
                LottieLayer layer = layers.get(i);
                if (raw.has("parent")) {
                    LottieLayer parent = byIndex.get(raw.getInt("parent"));
                    if (parent == null) {
                        throw new UnsupportedLottieException("Missing parent for layer '" + layer.getName() + "'");
                    }
                    layer.setParent(parent);
                }
                layer.setMatte(resolveMatte(raw, layer, i, layers, byIndex));
            }
            // Done only after every parent link is set, since a cycle is visible only once the
            // whole chain exists.
            rejectParentCycles(layers);

            int width = root.getInt("w");
            int height = root.getInt("h");
            float frameRate = (float) root.getDouble("fr");
            float inPoint = (float) root.getDouble("ip");
            float outPoint = (float) root.getDouble("op");
            if (width <= 0 || height <= 0) {
                throw new UnsupportedLottieException("Invalid size " + width + "x" + height);
            }
            // The negated comparison also rejects NaN, which fails every comparison.
            if (!(frameRate > 0f) || Float.isInfinite(frameRate)) {
                throw new UnsupportedLottieException("Invalid frame rate " + frameRate);
            }
            // Also rejects NaN and an empty range such as 30..30, which keeps getDurationMillis
            // positive.
            if (!(outPoint > inPoint)) {
                throw new UnsupportedLottieException("Invalid play range " + inPoint + ".." + outPoint);
            }
            return new LottieComposition(width, height, frameRate, inPoint, outPoint, layers);
        } catch (JSONException | RuntimeException exception) {
            throw new UnsupportedLottieException("Malformed Lottie JSON: " + exception, exception);
        }
    }

    /**
     * Walks each layer's ancestors; a chain returning to the start layer, or one longer than the
     * layer count, is a cycle. The count catches loops that skip the start: with three layers
     * where A's parent is B, B's is C and C's is B, the walk visits B, C, B and fails at step 4.
     */
    private static void rejectParentCycles(List<LottieLayer> layers) throws UnsupportedLottieException {
        for (LottieLayer start : layers) {
            LottieLayer ancestor = start.getParent();
            int steps = 0;
            while (ancestor != null) {
                if (ancestor == start || ++steps > layers.size()) {
                    throw new UnsupportedLottieException(
                            "Circular parent chain at layer '" + start.getName() + "'");
                }
                ancestor = ancestor.getParent();
            }
        }
    }

    /**
     * Only shape and null layers pass; masks and time remapping are rejected here, before the
     * transform and shapes are parsed.
     */
    private static LottieLayer parseLayer(JSONObject raw) throws JSONException, UnsupportedLottieException {
        String name = raw.optString("nm");
        int type = raw.getInt("ty");
        if (type != LottieLayer.TYPE_SHAPE && type != LottieLayer.TYPE_NULL) {
            throw new UnsupportedLottieException("Unsupported layer type " + type + " ('" + name + "')");
        }
        JSONArray masks = raw.optJSONArray("masksProperties");
        if (raw.optBoolean("hasMask", false) || (masks != null && masks.length() > 0)) {
            throw new UnsupportedLottieException("Unsupported mask on layer '" + name + "'");
        }
        if (raw.has("tm")) {
            throw new UnsupportedLottieException("Unsupported time remap on layer '" + name + "'");
        }
        JSONObject ks = raw.getJSONObject("ks");
        validateTransform(ks);
        // Zero is replaced by 1 because LottieLayer.localFrame divides by this stretch.
        float stretch = (float) raw.optDouble("sr", 1.0d);
        if (stretch == 0f) {
            stretch = 1f;
        }
        // A non-zero "td" marks the layer as a matte source, and "hd" marks it hidden; either one
        // stops it from drawing by itself.
        return new LottieLayer(raw.getInt("ind"), name, type,
                (float) raw.getDouble("ip"), (float) raw.getDouble("op"),
                (float) raw.optDouble("st", 0d), stretch,
                raw.optInt("td", 0) != 0,
                raw.optBoolean("hd", false),
                LottieTransform.parse(ks),
                LottieShapes.parseItems(raw.optJSONArray("shapes")));
    }

    /**
     * Mode 0 means no matte and only mode 1 is accepted. An explicit "tp" looks the source up by
     * layer index; otherwise the layer just above in the array is used, so the layer at position 3
     * takes position 2. The source must carry the "td" flag.
     */
    private static LottieLayer resolveMatte(JSONObject raw, LottieLayer layer, int index,
                                            List<LottieLayer> layers,
                                            Map<Integer, LottieLayer> byIndex)
            throws UnsupportedLottieException {
        int matteMode = raw.optInt("tt", 0);
        if (matteMode == 0) {
            return null;
        }
        if (matteMode != 1) {
            throw new UnsupportedLottieException("Unsupported matte mode " + matteMode
                    + " on layer '" + layer.getName() + "'");
        }
        LottieLayer matte = raw.has("tp")
                ? byIndex.get(raw.optInt("tp"))
                : index > 0 ? layers.get(index - 1) : null;
        if (matte == null || !matte.isMatteSource()) {
            throw new UnsupportedLottieException("Missing matte source for layer '" + layer.getName() + "'");
        }
        return matte;
    }

    /**
     * Rejects skew whose animated flag "a" or static value "k" is non-zero, and positions whose
     * "s" flag splits them into separate dimensions.
     */
    static void validateTransform(JSONObject transform)
            throws UnsupportedLottieException {
        JSONObject skew = transform.optJSONObject("sk");
        if (skew != null && (skew.optInt("a", 0) != 0 || skew.optDouble("k", 0d) != 0d)) {
            throw new UnsupportedLottieException("Unsupported skew");
        }
        JSONObject position = transform.optJSONObject("p");
        if (position != null && position.optBoolean("s", false)) {
            throw new UnsupportedLottieException("Unsupported split position");
        }
    }

    /**
     * Recursive walk of every object and array: a string "x" anywhere counts as an expression, and
     * any non-zero entry in a "to" or "ti" array counts as a motion-path tangent.
     */
    private static void rejectUnsupportedProperties(Object value) throws JSONException, UnsupportedLottieException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (object.opt("x") instanceof String) {
                throw new UnsupportedLottieException("Unsupported expression");
            }
            if (hasNonZero(object.optJSONArray("to")) || hasNonZero(object.optJSONArray("ti"))) {
                throw new UnsupportedLottieException("Unsupported motion path");
            }
            JSONArray names = object.names();
            if (names != null) {
                for (int i = 0; i < names.length(); i++) {
                    rejectUnsupportedProperties(object.get(names.getString(i)));
                }
            }
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                rejectUnsupportedProperties(array.get(i));
            }
        }
    }

    /**
     * Entries that are not numbers read as the 0 fallback and so never count as non-zero.
     */
    private static boolean hasNonZero(JSONArray values) {
        if (values == null) {
            return false;
        }
        for (int i = 0; i < values.length(); i++) {
            if (values.optDouble(i, 0d) != 0d) {
                return true;
            }
        }
        return false;
    }

    /** Composition width in pixels. */
    int getWidth() {
        return width;
    }

    /** Composition height in pixels. */
    int getHeight() {
        return height;
    }

    /** Frame rate in frames per second. */
    float getFrameRate() {
        return frameRate;
    }

    /** First playable frame. */
    float getInPoint() {
        return inPoint;
    }

    /** One past the last playable frame. */
    float getOutPoint() {
        return outPoint;
    }

    /**
     * Tight [minX, minY, maxX, maxY] bounds of everything the animation draws, sampled across the
     * playable frames with mattes applied; {@code null} when the animation never draws anything.
     * Computed once and cached.
     */
    float[] getContentBounds() {
        // The first call samples the whole play range; later calls return the cached array, which
        // is shared, not copied.
        if (!contentBoundsComputed) {
            contentBounds = LottieRenderPlan.contentBounds(this);
            contentBoundsComputed = true;
        }
        return contentBounds;
    }

    /** Play duration at 1x speed. */
    long getDurationMillis() {
        // For example, ip 0, op 60 and fr 30 give 60 / 30 * 1000 = 2000 ms.
        return Math.round((outPoint - inPoint) / frameRate * 1000f);
    }

    /** Layers from top (index 0) to bottom. */
    List<LottieLayer> getLayers() {
        return layers;
    }
}

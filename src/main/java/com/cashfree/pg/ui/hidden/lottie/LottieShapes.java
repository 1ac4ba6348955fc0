/*
 * Turns a JSON array of Lottie shape items into a tree of ShapeItem objects: groups, rectangles,
 * fixed paths, solid fills and gradient fills. parseItems hands each object to parseItem, which
 * switches on the "ty" key. Groups recurse through parseItem for their children and take a "tr"
 * child as their transform. An item outside the supported set throws UnsupportedLottieException,
 * so the whole list is rejected rather than the item being skipped. Gradient stops are flattened
 * into offset and ARGB arrays at parse time, while other properties stay AnimatableValue objects
 * sampled by time later, and collect flattens the tree to find items of one class.
 */
package com.cashfree.pg.ui.hidden.lottie;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parses the Lottie shape items this renderer supports; any other item type is rejected. */
final class LottieShapes {

    private LottieShapes() {
    }

    /**
     * A null array gives an empty list. Merge items come back null and are dropped, so the result
     * can be shorter than the input. The first unsupported item ends the call with an exception,
     * and no partial list is returned.
     */
    static List<ShapeItem> parseItems(JSONArray items) throws JSONException, UnsupportedLottieException {
        List<ShapeItem> result = new ArrayList<>();
        if (items == null) return result;
        for (int i = 0; i < items.length(); i++) {
            ShapeItem item = parseItem(items.getJSONObject(i));
            if (item != null) result.add(item);
        }
        return result;
    }

    private static ShapeItem parseItem(JSONObject data) throws JSONException, UnsupportedLottieException {
        // A missing "ty" key matches no case and ends in the default branch's exception.
        String type = data.optString("ty");
        switch (type) {
            case "gr":
                return parseGroup(data);
            case "rc":
                // The "p", "s" and "r" keys are all required; getJSONObject throws JSONException
                // if one is absent.
                return new RectShape(AnimatableValue.parse(data.getJSONObject("p")),
                        AnimatableValue.parse(data.getJSONObject("s")),
                        AnimatableValue.parse(data.getJSONObject("r")));
            case "sh":
                return parsePath(data);
            case "fl":
                // Only an "r" of 2 sets evenOdd; a missing key or any other value leaves it false.
                return new SolidFill(AnimatableValue.parse(data.getJSONObject("c")),
                        AnimatableValue.parse(data.getJSONObject("o")),
                        data.optInt("r", 1) == 2);
            case "gf":
                return parseGradient(data);
            case "mm":
                // Only the normal merge mode is accepted; it adds no item of its own.
                int mergeMode = data.optInt("mm", 1);
                // A missing "mm" key defaults to 1 and so is accepted.
                if (mergeMode != 1) throw new UnsupportedLottieException("Unsupported merge mode " + mergeMode);
                return null;
            default:
                throw new UnsupportedLottieException("Unsupported shape item '" + type + "'");
        }
    }

    private static Group parseGroup(JSONObject data) throws JSONException, UnsupportedLottieException {
        JSONArray children = data.optJSONArray("it");
        List<ShapeItem> items = new ArrayList<>();
        // The group starts with a transform parsed from an empty object, so every property takes
        // its fallback in LottieTransform. A "tr" child replaces it, and when several appear the
        // last one wins.
        LottieTransform transform = LottieTransform.parse(new JSONObject());
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                JSONObject child = children.getJSONObject(i);
                // Transform children go through LottieComposition.validateTransform and are never
                // added to items, so the place of "tr" among its siblings does not change item
                // order.
                if ("tr".equals(child.optString("ty"))) {
                    LottieComposition.validateTransform(child);
                    transform = LottieTransform.parse(child);
                } else {
                    ShapeItem item = parseItem(child);
                    if (item != null) items.add(item);
                }
            }
        }
        return new Group(items, transform);
    }

    private static PathShape parsePath(JSONObject data) throws JSONException, UnsupportedLottieException {
        // The "ks" key is required, and so are its "k" object and the "v", "i" and "o" arrays
        // inside it; "c" defaults to an open path.
        JSONObject ks = data.getJSONObject("ks");
        // A missing animation flag means a fixed path; only explicit animation stays unsupported.
        if (ks.optInt("a", 0) != 0) throw new UnsupportedLottieException("Unsupported animated path");
        JSONObject value = ks.getJSONObject("k");
        // Vertices, in-tangents and out-tangents are kept as three separate arrays of [x, y]
        // pairs.
        return new PathShape(points(value.getJSONArray("v")), points(value.getJSONArray("i")),
                points(value.getJSONArray("o")), value.optBoolean("c", false));
    }

    /**
     * Reads the first two numbers of each entry as an [x, y] pair and ignores any further
     * components; an entry with fewer than two numbers throws JSONException. For example,
     * [[0,0],[10,5.5]] becomes {{0,0},{10,5.5}}.
     */
    private static float[][] points(JSONArray array) throws JSONException {
        float[][] result = new float[array.length()][];
        for (int index = 0; index < result.length; index++) {
            JSONArray point = array.getJSONArray(index);
            result[index] = new float[] {(float) point.getDouble(0), (float) point.getDouble(1)};
        }
        return result;
    }

    private static GradientFill parseGradient(JSONObject data) throws JSONException, UnsupportedLottieException {
        // Any "t" other than 1 is rejected; a missing key counts as 1.
        if (data.optInt("t", 1) != 1) throw new UnsupportedLottieException("Unsupported radial gradient");
        JSONObject gradient = data.getJSONObject("g");
        JSONObject colorValue = gradient.getJSONObject("k");
        if (colorValue.optInt("a", 0) != 0) throw new UnsupportedLottieException("Unsupported animated gradient");
        // The "p" key holds the number of color stops. The packed array holds that many [offset,
        // r, g, b] groups, followed by optional [offset, alpha] pairs.
        int stops = gradient.getInt("p");
        float[] packed = AnimatableValue.toFloats(colorValue.get("k"));
        float[] offsets = new float[stops];
        float[][] rgb = new float[stops][];
        for (int i = 0; i < stops; i++) {
            offsets[i] = packed[i * 4];
            rgb[i] = new float[] {packed[i * 4 + 1], packed[i * 4 + 2], packed[i * 4 + 3]};
        }
        int alphaStart = stops * 4;
        // Integer division drops an odd leftover value. No leftover means no alpha stops and full
        // alpha. Example: with p=2 and packed [0,1,0,0, 1,0,0,1, 0,1, 1,0.5], alphaStart is 8 and
        // alphaCount is 2, so the colors become 0xFFFF0000 and 0x7F0000FF.
        int alphaCount = (packed.length - alphaStart) / 2;
        int[] colors = new int[stops];
        for (int i = 0; i < stops; i++) {
            // Alpha stops are interpolated at each color stop's offset and packed into the stop colors.
            float alpha = alphaCount == 0 ? 1f : alphaAt(packed, alphaStart, alphaCount, offsets[i]);
            colors[i] = argb(alpha, rgb[i][0], rgb[i][1], rgb[i][2]);
        }
        // The "s", "e" and "o" keys are required; as with solid fills, an "r" of 2 selects
        // even-odd.
        return new GradientFill(AnimatableValue.parse(data.getJSONObject("s")), AnimatableValue.parse(data.getJSONObject("e")),
                offsets, colors, AnimatableValue.parse(data.getJSONObject("o")), data.optInt("r", 1) == 2);
    }

    /**
     * Scans the alpha pairs in order and interpolates linearly, so pair offsets must ascend. An
     * offset before the first pair takes its alpha, and one past the last pair takes the last
     * alpha. Example: with pairs (0,1) and (1,0.5) and an offset of 0.4, the factor is 0.4 and the
     * alpha is 1 + (0.5 - 1) * 0.4 = 0.8.
     */
    private static float alphaAt(float[] packed, int start, int count, float offset) {
        float previousOffset = packed[start];
        float previousAlpha = packed[start + 1];
        if (offset <= previousOffset) return previousAlpha;
        for (int i = 1; i < count; i++) {
            float nextOffset = packed[start + i * 2];
            float nextAlpha = packed[start + i * 2 + 1];
            if (offset <= nextOffset) {
                // Stops can share an offset; the later alpha is then used.
                float span = nextOffset - previousOffset;
                float factor = span == 0f ? 1f : (offset - previousOffset) / span;
                return previousAlpha + (nextAlpha - previousAlpha) * factor;
            }
            previousOffset = nextOffset;
            previousAlpha = nextAlpha;
        }
        return previousAlpha;
    }

    /**
     * Packs alpha, red, green and blue into bits 31-24, 23-16, 15-8 and 7-0. Example: argb(1, 1,
     * 0, 0) gives 0xFFFF0000, which is negative as an int whenever alpha is 0.5 or more.
     */
    static int argb(float alpha, float red, float green, float blue) {
        return channel(alpha) << 24 | channel(red) << 16 | channel(green) << 8 | channel(blue);
    }

    private static int channel(float value) {
        // Clamps to 0..1 and then truncates rather than rounds: 0.5 becomes 127, and only a value
        // of 1 or more reaches 255.
        return (int) (Math.max(0f, Math.min(1f, value)) * 255f);
    }

    /**
     * Walks items depth first in pre-order. A Group is added itself when it matches the type, and
     * its children follow it. A null list gives an immutable empty list.
     */
    static <T extends ShapeItem> List<T> collect(List<ShapeItem> items, Class<T> type) {
        if (items == null) return Collections.emptyList();
        List<T> result = new ArrayList<>();
        for (ShapeItem item : items) {
            if (type.isInstance(item)) result.add(type.cast(item));
            if (item instanceof Group) result.addAll(collect(((Group) item).getItems(), type));
        }
        return result;
    }

    /**
     * Has no methods; code tells items apart by class, as collect does with isInstance and
     * instanceof.
     */
    interface ShapeItem {
    }

    /**
     * Keeps the list reference it is given, along with the last transform parsed for the group.
     */
    static final class Group implements ShapeItem {
        private final List<ShapeItem> items;
        private final LottieTransform transform;

        Group(List<ShapeItem> items, LottieTransform transform) {
            this.items = items;
            this.transform = transform;
        }

        List<ShapeItem> getItems() { return items; }
        LottieTransform getTransform() { return transform; }
    }

    /**
     * Holds the three point arrays exactly as points produced them, indexed in parallel, and the
     * "c" flag that marks the path closed.
     */
    static final class PathShape implements ShapeItem {
        private final float[][] vertices;
        private final float[][] inTangents;
        private final float[][] outTangents;
        private final boolean closed;

        PathShape(float[][] vertices, float[][] inTangents, float[][] outTangents, boolean closed) {
            this.vertices = vertices;
            this.inTangents = inTangents;
            this.outTangents = outTangents;
            this.closed = closed;
        }

        float[][] getVertices() { return vertices; }
        float[][] getInTangents() { return inTangents; }
        float[][] getOutTangents() { return outTangents; }
        boolean isClosed() { return closed; }
    }

    static final class RectShape implements ShapeItem {
        private final AnimatableValue position;
        private final AnimatableValue size;
        private final AnimatableValue roundness;

        RectShape(AnimatableValue position, AnimatableValue size, AnimatableValue roundness) {
            this.position = position;
            this.size = size;
            this.roundness = roundness;
        }

        AnimatableValue getPosition() { return position; }
        AnimatableValue getSize() { return size; }
        AnimatableValue getRoundness() { return roundness; }
    }

    static final class SolidFill implements ShapeItem {
        private final AnimatableValue color;
        private final AnimatableValue opacity;
        private final boolean evenOdd;

        SolidFill(AnimatableValue color, AnimatableValue opacity, boolean evenOdd) {
            this.color = color;
            this.opacity = opacity;
            this.evenOdd = evenOdd;
        }

        /**
         * Needs at least three color components. The fill's opacity is not folded in here;
         * opacityAt returns it separately.
         */
        int colorAt(float time) {
            float[] value = color.valueAt(time);
            // A fourth component, when present, is the color's alpha.
            float alpha = value.length > 3 ? value[3] : 1f;
            return argb(alpha, value[0], value[1], value[2]);
        }

        /**
         * Opacity is stored on a 0..100 scale, so 50 becomes 0.5; the result is not clamped.
         */
        float opacityAt(float time) { return opacity.scalarAt(time) / 100f; }
        boolean isEvenOdd() { return evenOdd; }
    }

    /**
     * Offsets and colors are parallel arrays from parseGradient, and each stop's alpha is already
     * packed into its color; start, end and opacity stay animatable.
     */
    static final class GradientFill implements ShapeItem {
        private final AnimatableValue start;
        private final AnimatableValue end;
        private final float[] offsets;
        private final int[] colors;
        private final AnimatableValue opacity;
        private final boolean evenOdd;

        GradientFill(AnimatableValue start, AnimatableValue end, float[] offsets, int[] colors,
                     AnimatableValue opacity, boolean evenOdd) {
            this.start = start;
            this.end = end;
            this.offsets = offsets;
            this.colors = colors;
            this.opacity = opacity;
            this.evenOdd = evenOdd;
        }

        AnimatableValue getStart() { return start; }
        AnimatableValue getEnd() { return end; }
        float[] getOffsets() { return offsets; }
        int[] getColors() { return colors; }
        float opacityAt(float time) { return opacity.scalarAt(time) / 100f; }
        boolean isEvenOdd() { return evenOdd; }
    }
}

/*
 * Parses one Lottie property from its JSON object and returns its value at any frame as a float
 * array. A static property keeps a single fixed array. An animated one keeps keyframes in JSON
 * order, each with a time, start and end values, an optional cubic-bezier easing and a hold flag.
 * Sampling clamps before the first keyframe, finds the segment that contains the frame, eases its
 * progress and interpolates each component; past the last keyframe it settles on the final known
 * value.
 */
package com.cashfree.pg.ui.hidden.lottie;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Lottie property value, either static or animated over keyframes, sampled at a frame directly.
 */
final class AnimatableValue {

    /**
     * parse sets exactly one of these two fields; valueAt picks its path by checking whether
     * keyframes is null.
     */
    private final float[] staticValue;
    private final Keyframe[] keyframes;

    private AnimatableValue(float[] staticValue, Keyframe[] keyframes) {
        this.staticValue = staticValue;
        this.keyframes = keyframes;
    }

    static AnimatableValue ofStatic(float... value) {
        return new AnimatableValue(value, null);
    }

    static AnimatableValue parse(JSONObject property) throws JSONException {
        // A missing or zero "a" marks the property as static, and "k" then holds either a plain
        // number or an array of numbers.
        if (property.optInt("a", 0) == 0) {
            return ofStatic(toFloats(property.get("k")));
        }
        JSONArray raw = property.getJSONArray("k");
        Keyframe[] parsed = new Keyframe[raw.length()];
        float[] lastEnd = null;
        for (int i = 0; i < raw.length(); i++) {
            JSONObject keyframe = raw.getJSONObject(i);
            // A keyframe without its own start continues from where the previous one ended.
            float[] start = keyframe.has("s") ? toFloats(keyframe.get("s")) : lastEnd;
            // The end is optional. When sampling, the next keyframe's start takes priority over
            // this end, and the end is used only when that start is absent.
            float[] end = keyframe.has("e") ? toFloats(keyframe.get("e")) : null;
            CubicBezierEasing easing = null;
            if (keyframe.has("o") && keyframe.has("i")) {
                JSONObject out = keyframe.getJSONObject("o");
                JSONObject in = keyframe.getJSONObject("i");
                easing = new CubicBezierEasing(
                        first(out, "x"), first(out, "y"), first(in, "x"), first(in, "y"));
            }
            // A hold keyframe keeps its start value unchanged until the next keyframe's time, with
            // no interpolation.
            boolean hold = keyframe.optInt("h", 0) == 1;
            parsed[i] = new Keyframe((float) keyframe.getDouble("t"), start, end, easing, hold);
            // This chains values between keyframes. For example, if keyframe 0 has s=[0] and
            // e=[10] and keyframe 1 has no s, keyframe 1 starts at [10].
            lastEnd = end != null ? end : start;
        }
        return new AnimatableValue(null, parsed);
    }

    boolean isAnimated() {
        return keyframes != null;
    }

    float scalarAt(float frame) {
        return valueAt(frame)[0];
    }

    float[] valueAt(float frame) {
        if (keyframes == null) {
            return staticValue;
        }
        Keyframe first = keyframes[0];
        // Any frame at or before the first keyframe's time returns that keyframe's start exactly.
        if (frame <= first.time) {
            return first.start;
        }
        // Searches for the first keyframe whose time lies after the frame, which assumes times
        // ascend as in the JSON.
        for (int i = 0; i < keyframes.length - 1; i++) {
            Keyframe k0 = keyframes[i];
            Keyframe k1 = keyframes[i + 1];
            if (frame < k1.time) {
                // Worked example: k0 at t=0 with s=[0], k1 at t=10 with s=[100], frame 2.5.
                // Progress is 0.25, which gives [25] when there is no easing.
                float[] target = k1.start != null ? k1.start : k0.end;
                // When there is no target to move towards, the start value is held, just as for a
                // hold keyframe.
                if (k0.hold || target == null) {
                    return k0.start;
                }
                float progress = (frame - k0.time) / (k1.time - k0.time);
                if (k0.easing != null) {
                    // The easing reshapes progress before interpolation, so the value moves
                    // non-linearly while still reaching the target at the end of the segment.
                    progress = k0.easing.ease(progress);
                }
                return lerp(k0.start, target, progress);
            }
        }
        // Reached only when the frame is at or past the last keyframe's time.
        Keyframe last = keyframes[keyframes.length - 1];
        if (last.start != null) {
            return last.start;
        }
        // A final keyframe that has no start falls back to the end of the previous keyframe, or to
        // its start when that end is absent.
        Keyframe previous = keyframes[keyframes.length - 2];
        return previous.end != null ? previous.end : previous.start;
    }

    private static float[] lerp(float[] from, float[] to, float progress) {
        // When the arrays differ in length, the shorter length is used and extra components are
        // dropped.
        float[] result = new float[Math.min(from.length, to.length)];
        for (int i = 0; i < result.length; i++) {
            result[i] = from[i] + (to[i] - from[i]) * progress;
        }
        return result;
    }

    /** Lottie allows a component to be either a scalar or a one-element array, so accept both. */
    private static float first(JSONObject point, String key) throws JSONException {
        Object value = point.get(key);
        return (float) (value instanceof JSONArray ? ((JSONArray) value).getDouble(0) : point.getDouble(key));
    }

    /**
     * A number becomes a one-element array, each element of an array is converted, and any other
     * value raises JSONException.
     */
    static float[] toFloats(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            float[] result = new float[array.length()];
            for (int i = 0; i < result.length; i++) {
                result[i] = (float) array.getDouble(i);
            }
            return result;
        }
        if (value instanceof Number) {
            return new float[] {((Number) value).floatValue()};
        }
        throw new JSONException("Unsupported property value: " + value);
    }

    private static final class Keyframe {
        final float time;
        final float[] start;
        final float[] end;
        final CubicBezierEasing easing;
        final boolean hold;

        Keyframe(float time, float[] start, float[] end, CubicBezierEasing easing, boolean hold) {
            this.time = time;
            this.start = start;
            this.end = end;
            this.easing = easing;
            this.hold = hold;
        }
    }
}

/*
 * Holds a transform as five animatable properties and produces a matrix and an opacity fraction
 * for a given time. parse reads the keys "a", "p", "s", "r" and "o". An absent key falls back to
 * zero anchor and position, 100 scale, zero rotation and 100 opacity.
 */
package com.cashfree.pg.ui.hidden.lottie;

import org.json.JSONException;
import org.json.JSONObject;

final class LottieTransform {

    private final AnimatableValue anchor;
    private final AnimatableValue position;
    private final AnimatableValue scale;
    private final AnimatableValue rotation;
    private final AnimatableValue opacity;

    private LottieTransform(AnimatableValue anchor, AnimatableValue position, AnimatableValue scale,
                            AnimatableValue rotation, AnimatableValue opacity) {
        this.anchor = anchor;
        this.position = position;
        this.scale = scale;
        this.rotation = rotation;
        this.opacity = opacity;
    }

    static LottieTransform parse(JSONObject data) throws JSONException {
        return new LottieTransform(
                property(data, "a", 0f, 0f),
                property(data, "p", 0f, 0f),
                property(data, "s", 100f, 100f),
                property(data, "r", 0f),
                property(data, "o", 100f)
        );
    }

    private static AnimatableValue property(JSONObject data, String key, float... fallback)
            throws JSONException {
        // A fallback is used when the key is missing or its value is not a JSON object.
        JSONObject property = data.optJSONObject(key);
        return property == null ? AnimatableValue.ofStatic(fallback) : AnimatableValue.parse(property);
    }

    /**
     * Chains pre-steps onto the identity in the order position, rotation, scale and negated
     * anchor. Scale is a percentage, so 50 becomes 0.5; only the first two components of position,
     * scale and anchor are read.
     */
    Affine matrixAt(float time) {
        float[] anchorPoint = anchor.valueAt(time);
        float[] position = this.position.valueAt(time);
        float[] scale = this.scale.valueAt(time);
        return Affine.identity()
                .preTranslate(position[0], position[1])
                .preRotate(rotation.scalarAt(time))
                .preScale(scale[0] / 100f, scale[1] / 100f)
                .preTranslate(-anchorPoint[0], -anchorPoint[1]);
    }

    float opacityAt(float time) {
        // Converts the stored percentage to a fraction: 100 becomes 1.
        return opacity.scalarAt(time) / 100f;
    }
}

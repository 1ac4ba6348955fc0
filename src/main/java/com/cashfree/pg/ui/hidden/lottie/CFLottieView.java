/*
 * Plays a Lottie animation read from a raw resource by drawing exact frames of its timeline onto a
 * canvas. Parsed compositions are shared across views through a cache keyed by resource id. A
 * ValueAnimator moves the current frame linearly from the in point to the out point and loops; it
 * runs only while the view has a composition, is attached and is visible. Each draw fits the
 * animation's content into the padded area and asks LottieRenderPlan which layers to paint and
 * which fills to draw. It then renders each layer inside an offscreen layer, masked by its matte
 * when it has one. A failure while loading or drawing is logged and reported as an analytics
 * event, and the view is left blank.
 */
package com.cashfree.pg.ui.hidden.lottie;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.cashfree.pg.base.logger.CFLoggerService;
import com.cashfree.pg.core.api.utils.AnalyticsUtil;
import com.cashfree.pg.core.hidden.analytics.UserEvents;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Draws a Lottie-JSON animation by rendering an exact frame of its timeline; while attached and
 * visible it loops over its own frames.
 */
public class CFLottieView extends View {

    private static final String TAG = "CFLottieView";

    /**
     * Shared across all instances and guarded by synchronizing on the map itself.
     */
    private static final Map<Integer, LottieComposition> CACHE = new HashMap<>();

    /**
     * Keyed by object identity, so each parsed PathShape is converted to an Android Path once per
     * composition. setComposition clears it.
     */
    private final Map<LottieShapes.PathShape, Path> pathCache = new IdentityHashMap<>();
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mattePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path framePath = new Path();
    private final Path scratchPath = new Path();
    private final Matrix scratchMatrix = new Matrix();
    private final Matrix viewMatrix = new Matrix();
    private final RectF scratchRect = new RectF();
    /**
     * A reusable buffer for toAndroidMatrix, which avoids allocating a new array on every geometry
     * drawn.
     */
    private final float[] matrixValues = new float[9];

    private LottieComposition composition;
    private ValueAnimator animator;
    private String animationName;
    /**
     * The Lottie frame last drawn or seeked to. Animator ticks and seekToFrame both write it.
     */
    private float frame;

    public CFLottieView(Context context) {
        super(context);
        init();
    }

    public CFLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Used only for matte layers. Painting a matte through it keeps what is already drawn only
        // where the matte has coverage.
        mattePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Render through a software layer on API 27 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setAnimation(int resId) {
        // Resolved before loading so that a failure report can name the animation; the name may be
        // null.
        animationName = resourceName(resId);
        LottieComposition parsed = null;
        try {
            parsed = load(resId);
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "Animation not shown: " + e.getMessage());
            reportFailure(LottieAnalytics.STAGE_LOAD, e);
        }
        // Runs even after a failure; a null composition stops the animator and draws nothing.
        setComposition(parsed);
    }

    /** Null when the id resolves nothing. */
    private String resourceName(int resId) {
        try {
            return getResources().getResourceEntryName(resId);
        } catch (Exception e) {
            return null;
        }
    }

    /** Reports a failure; an exception while reporting is only logged. */
    private void reportFailure(String stage, Exception cause) {
        try {
            AnalyticsUtil.addEvent(
                    UserEvents.LOTTIE_ANIMATION_FAILED, LottieAnalytics.failureData(stage, animationName, cause));
        } catch (Exception e) {
            CFLoggerService.getInstance().e(TAG, "Animation failure not reported: " + e.getMessage());
        }
    }

    /**
     * Clears the path cache because cached paths belong to the old composition's shapes. It then
     * restarts playback for the new composition.
     */
    void setComposition(LottieComposition composition) {
        this.composition = composition;
        pathCache.clear();
        restartAnimator();
        invalidate();
    }

    /** Parsed compositions are cached per resource id. */
    private LottieComposition load(int resId) throws IOException, UnsupportedLottieException {
        // The lock is released while reading and parsing, so two loads of the same id may both
        // parse; the later put replaces the earlier entry.
        synchronized (CACHE) {
            LottieComposition cached = CACHE.get(resId);
            if (cached != null) {
                return cached;
            }
        }
        String json;
        try (InputStream in = getResources().openRawResource(resId)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int read;
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            // The whole resource is buffered in 8 KB chunks and then decoded as UTF-8 text.
            json = new String(buffer.toByteArray(), Charset.forName("UTF-8"));
        }
        LottieComposition parsed = LottieComposition.parse(json);
        synchronized (CACHE) {
            CACHE.put(resId, parsed);
        }
        return parsed;
    }

    /** Seeks to an exact Lottie frame and stops autoplay. */
    void seekToFrame(float frame) {
        // Stopping first keeps a running animator from overwriting the requested frame on its next
        // tick.
        stopAnimator();
        this.frame = frame;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Playback restarts only when the view is visible and attached; any other visibility stops
        // the animator.
        if (visibility == VISIBLE && isAttachedToWindow()) {
            restartAnimator();
        } else {
            stopAnimator();
        }
    }

    /** Loops over the composition's frame range; every tick is a seek. */
    private void restartAnimator() {
        // Stopping first guarantees that at most one animator drives the frame field.
        stopAnimator();
        if (composition == null || !isAttachedToWindow() || getVisibility() != VISIBLE) {
            return;
        }
        // Because the interpolator is linear, the frame advances evenly. For example, in 0, out 60
        // and 2000 ms reach frame 30 at about 1000 ms.
        animator = ValueAnimator.ofFloat(composition.getInPoint(), composition.getOutPoint());
        animator.setDuration(composition.getDurationMillis());
        animator.setInterpolator(new LinearInterpolator());
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> {
            frame = (Float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    private void stopAnimator() {
        if (animator != null) {
            // Listeners are removed before cancel so that no further tick writes the frame or
            // invalidates after stopping.
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // Skips drawing when padding leaves no room or when no composition is loaded or one was
        // dropped after an earlier failure.
        if (availableWidth <= 0 || availableHeight <= 0 || composition == null) {
            return;
        }

        // A renderer defect must not crash the host: if drawing fails, roll the canvas back,
        // drop the composition and leave the view blank.
        int saveCount = canvas.getSaveCount();
        try {
            drawComposition(canvas, availableWidth, availableHeight);
        } catch (RuntimeException e) {
            // Also pops any offscreen layers that drawLayer had saved before the exception.
            canvas.restoreToCount(saveCount);
            CFLoggerService.getInstance().e(TAG, "Animation stopped: " + e);
            reportFailure(LottieAnalytics.STAGE_DRAW, e);
            // Clearing the composition makes later draws return early, and the invalidate draws
            // the now-blank view.
            composition = null;
            stopAnimator();
            invalidate();
        }
    }

    /** Maps the Lottie canvas, centred, into view space and paints the layers at this frame. */
    private void drawComposition(Canvas canvas, int availableWidth, int availableHeight) {
        float animationCenterX = composition.getWidth() / 2f;
        float animationCenterY = composition.getHeight() / 2f;
        float[] bounds = composition.getContentBounds();
        // The scale that fits the content bounds, centred on the canvas centre, into the available
        // area.
        float fit = LottieRenderPlan.fitScale(
                bounds, animationCenterX, animationCenterY, availableWidth, availableHeight);
        if (fit <= 0) {
            // Fallback that fits the whole Lottie canvas. For example, a 200x100 animation in a
            // 400x400 area gives min(2, 4) = 2.
            fit = Math.min((float) availableWidth / composition.getWidth(), (float) availableHeight / composition.getHeight());
        }
        // This moves the canvas centre to the origin, scales it and places it at the centre of the
        // padded area. With centre (100, 50), fit 2 and no padding in 400x400, the point (100, 50)
        // maps to (200, 200).
        viewMatrix.reset();
        viewMatrix.postTranslate(-animationCenterX, -animationCenterY);
        viewMatrix.postScale(fit, fit);
        viewMatrix.postTranslate(getPaddingLeft() + availableWidth / 2f, getPaddingTop() + availableHeight / 2f);

        for (LottieLayer layer : LottieRenderPlan.layersToPaint(composition, frame)) {
            drawLayer(canvas, layer);
        }
    }

    private void drawLayer(Canvas canvas, LottieLayer layer) {
        // Layer opacity is mapped to 0 to 255; a fully transparent layer is skipped without
        // allocating an offscreen layer.
        int opacity = Math.round(layer.opacityAt(frame) * 255f);
        if (opacity <= 0) {
            return;
        }
        LottieLayer matte = layer.getMatte();
        // A matte that is hidden at this frame would mask out everything, so the subject is
        // skipped outright.
        if (matte != null && !matte.isVisibleAt(frame)) {
            return; // a hidden matte hides its subject
        }
        // The whole group -- subject and matte -- composites at the layer's opacity as one unit.
        int saved = saveLayer(canvas, null, opacity);
        drawOps(canvas, LottieRenderPlan.plan(layer.getShapes(), layer.worldMatrixAt(frame), layer.localFrame(frame)));
        if (matte != null) {
            // DST_IN keeps the content only where the matte is opaque; its own opacity becomes its alpha.
            saveLayer(canvas, mattePaint, Math.round(matte.opacityAt(frame) * 255f));
            // The matte layer is nested inside the subject's layer, and both are popped together
            // by the single restore below.
            drawOps(
                    canvas,
                    LottieRenderPlan.plan(
                            matte.getShapes(), matte.worldMatrixAt(frame), matte.localFrame(frame)));
        }
        // Restoring to the first saved count pops the matte layer and the subject layer at once,
        // compositing the result onto the canvas.
        canvas.restoreToCount(saved);
    }

    private int saveLayer(Canvas canvas, Paint paint, int opacity) {
        // Each offscreen layer covers the whole view, padding included.
        scratchRect.set(0, 0, getWidth(), getHeight());
        if (paint == null) {
            return canvas.saveLayerAlpha(scratchRect, opacity);
        }
        // The paint's alpha is the opacity the offscreen layer is composited with when it is
        // restored.
        paint.setAlpha(opacity);
        return canvas.saveLayer(scratchRect, paint);
    }

    private void drawOps(Canvas canvas, List<LottieRenderPlan.FillOp> ops) {
        for (LottieRenderPlan.FillOp op : ops) {
            // Every geometry of one fill op is merged into a single path, so the fill type applies
            // across all of its shapes.
            framePath.reset();
            for (LottieRenderPlan.Geometry geometry : op.getGeometry()) {
                buildGeometry(geometry, scratchPath);
                toAndroidMatrix(geometry.getMatrix(), scratchMatrix);
                // postConcat applies the geometry's own transform first and the view mapping after
                // it.
                scratchMatrix.postConcat(viewMatrix);
                scratchPath.transform(scratchMatrix);
                framePath.addPath(scratchPath);
            }
            // With even-odd filling, areas where the merged shapes overlap are left unfilled;
            // winding fills them.
            framePath.setFillType(op.isEvenOdd() ? Path.FillType.EVEN_ODD : Path.FillType.WINDING);
            configurePaint(op);
            canvas.drawPath(framePath, fillPaint);
        }
    }

    /** Install the fill colour or gradient. The gradient is rebuilt from its resolved stops each frame. */
    private void configurePaint(LottieRenderPlan.FillOp op) {
        if (op.isGradient()) {
            float[] start = op.getGradientStart();
            float[] end = op.getGradientEnd();
            LinearGradient gradient = new LinearGradient(
                    start[0],
                    start[1],
                    end[0],
                    end[1],
                    op.getGradient().getColors(),
                    op.getGradient().getOffsets(),
                    Shader.TileMode.CLAMP);
            toAndroidMatrix(op.getMatrix(), scratchMatrix);
            scratchMatrix.postConcat(viewMatrix);
            gradient.setLocalMatrix(scratchMatrix);
            fillPaint.setShader(gradient);
            // With a shader set, the paint's colour only supplies alpha, so black plus setAlpha
            // applies the op's opacity to the gradient.
            fillPaint.setColor(Color.BLACK);
            fillPaint.setAlpha(Math.round(op.getOpacity() * 255f));
        } else {
            int color = op.getSolidColor();
            fillPaint.setShader(null);
            fillPaint.setColor(color);
            // Multiplies the colour's own alpha by the op opacity. For example, alpha 128 at
            // opacity 0.5 gives 64; setAlpha replaces the alpha that setColor set.
            fillPaint.setAlpha(Math.round(((color >>> 24) & 0xFF) * op.getOpacity()));
        }
    }

    private void buildGeometry(LottieRenderPlan.Geometry geometry, Path out) {
        out.reset();
        if (geometry.isRect()) {
            // Rectangles are drawn as analytic (rounded) rects rather than bezier paths.
            float[] r = geometry.getRectBounds();
            // The bounds array is ordered left, top, right, bottom. Rectangles are rebuilt every
            // frame and are not cached.
            scratchRect.set(r[0], r[1], r[2], r[3]);
            float roundness = geometry.getRoundness();
            if (roundness > 0f) {
                out.addRoundRect(scratchRect, roundness, roundness, Path.Direction.CW);
            } else {
                out.addRect(scratchRect, Path.Direction.CW);
            }
        } else {
            Path cached = pathCache.get(geometry.getPath());
            if (cached == null) {
                cached = toAndroidPath(geometry.getPath());
                pathCache.put(geometry.getPath(), cached);
            }
            // Copies the cached path into out so that transforming out never alters the cached
            // original.
            out.set(cached);
        }
    }

    /** Rebuilds a Lottie bezier path as Android cubics. */
    private static Path toAndroidPath(LottieShapes.PathShape shape) {
        Path path = new Path();
        float[][] v = shape.getVertices();
        float[][] in = shape.getInTangents();
        float[][] out = shape.getOutTangents();
        if (v.length == 0) {
            return path;
        }
        // Lottie tangents are offsets from their vertices, which cubic adds back in as absolute
        // control points.
        path.moveTo(v[0][0], v[0][1]);
        for (int i = 1; i < v.length; i++) {
            cubic(path, v[i - 1], out[i - 1], v[i], in[i]);
        }
        if (shape.isClosed()) {
            // A closed shape gets a final curve from the last vertex back to the first, using that
            // vertex's in-tangent.
            cubic(path, v[v.length - 1], out[v.length - 1], v[0], in[0]);
            path.close();
        }
        return path;
    }

    private static void cubic(Path path, float[] from, float[] fromOut, float[] to, float[] toIn) {
        path.cubicTo(from[0] + fromOut[0], from[1] + fromOut[1], to[0] + toIn[0], to[1] + toIn[1], to[0], to[1]);
    }

    private void toAndroidMatrix(Affine affine, Matrix out) {
        // Copies the row-major 3x3 values, whose bottom row is 0, 0, 1, into the shared buffer
        // that setValues reads.
        System.arraycopy(affine.toValues(), 0, matrixValues, 0, 9);
        out.setValues(matrixValues);
    }
}

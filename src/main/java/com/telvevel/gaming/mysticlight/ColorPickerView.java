/*
 * Draws a hue ring around a filled centre disc and turns touches into colours. Pressing or
 * dragging on the ring maps the touch angle to a position along the seven-entry gradient, fills
 * the centre with the blended colour and reports it as a preview. Pressing the centre and
 * releasing inside it reports that colour as selected. The centre paint's colour carries the
 * current colour from the move handler to the release handler and to drawing. onMeasure recomputes
 * the centre, ring width and centre radius from the measured size, replacing the constructor
 * values.
 */
package com.telvevel.gaming.mysticlight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
    /**
     * Red sits at both ends so the sweep closes without a seam; interpolateGradient treats the six
     * gaps as segments of equal width.
     */
    private static final int[] gradientColors = new int[]{Color.RED, Color.MAGENTA, Color.BLUE, Color.CYAN, Color.GREEN, Color.YELLOW, Color.RED};
    private ColorChangeListener colorListener;
    /**
     * Radius of the centre disc in pixels and also the hit radius for centre presses; onMeasure
     * replaces it with a fifth of the size.
     */
    private int centerRadius = 32;
    private int centerX;
    private int centerY;
    private Paint centerPaint;
    /**
     * True while a press that began in the centre is still inside it; it decides whether the
     * highlight ring is drawn opaque or half transparent.
     */
    private boolean centerActive;
    /**
     * Set on ACTION_DOWN from whether the press landed in the centre disc and kept for the rest of
     * the gesture, so a drag that started there never changes the colour.
     */
    private boolean touchInCenter;
    private Paint ringPaint;
    private RectF ringBounds = new RectF();
    private int ringWidth;

    public ColorPickerView(Context context, int size, int ringWidth, ColorChangeListener colorListener, int centerColor) {
        this(context, null, size, ringWidth, colorListener, centerColor);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        // Inflation path: size 200, ring 100, no listener, and a starting colour at 0.375 along
        // the gradient, which falls in the blue-to-cyan gap (0.375 × 6 = 2.25).
        this(context, attrs, 200, 100, null, ColorPickerView.interpolateGradient(ColorPickerView.gradientColors, 0.375f));
    }

    public ColorPickerView(Context context, AttributeSet attrs, int size, int ringWidth, ColorChangeListener colorListener, int centerColor) {
        super(context, attrs);
        this.centerX = size / 2;
        this.centerY = size / 2;
        this.ringWidth = ringWidth;
        // Ring width has a 32-pixel floor here; onMeasure later sets it to a quarter of the size
        // with no floor.
        if(ringWidth < 32) {
            this.ringWidth = 32;
        }

        this.colorListener = colorListener;
        // The sweep is centred on the origin because onDraw translates the canvas to the view
        // centre before drawing.
        SweepGradient gradient = new SweepGradient(0.0f, 0.0f, ColorPickerView.gradientColors, null);
        this.ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.ringPaint.setShader(gradient);
        this.ringPaint.setStyle(Paint.Style.STROKE);
        this.ringPaint.setStrokeWidth(this.ringWidth);
        this.centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.centerPaint.setColor(centerColor);
        this.centerPaint.setStrokeWidth(5.0f);
    }

    /**
     * Linear step from start toward stop, rounded; frac 0.5 between 0 and 255 gives 128.
     */
    private static int lerpInt(int start, int stop, float frac) {
        return start + Math.round((stop - start) * frac);
    }

    /**
     * Maps unit in [0,1] to a colour by blending the two neighbouring gradient entries channel by
     * channel; values outside the range clamp to the end colours.
     */
    private static int interpolateGradient(int[] colors, float unit) {
        if(unit <= 0.0f) {
            return colors[0];
        } else if(unit >= 1.0f) {
            return colors[colors.length - 1];
        } else {
            // With seven colours and unit 0.5: p = 3.0, i = 3, fraction 0, so the result is
            // exactly colors[3], cyan. Because unit < 1, p < 6, so i is at most 5 and i + 1 stays
            // in range.
            float p = (colors.length - 1) * unit;
            int i = (int)p;
            p -= i;
            int c0 = colors[i];
            int c1 = colors[i + 1];
            return Color.argb(lerpInt(Color.alpha(c0), Color.alpha(c1), p), lerpInt(Color.red(c0), Color.red(c1), p), lerpInt(Color.green(c0), Color.green(c1), p), lerpInt(Color.blue(c0), Color.blue(c1), p));
        }
    }

    protected void onDraw(Canvas canvas) {
        // The stroke is centred on the oval outline, so pulling the radius in by half the stroke
        // keeps the ring inside the view.
        float r = 0.5F * this.ringPaint.getStrokeWidth();
        r = Math.min(this.centerX, this.centerY) - r;
        this.ringBounds.bottom = r;
        this.ringBounds.right = r;
        this.ringBounds.left = -r;
        this.ringBounds.top = -r;
        canvas.translate(this.centerX, this.centerY);
        canvas.drawOval(this.ringBounds, this.ringPaint);
        canvas.drawCircle(0.0F, 0.0F, this.centerRadius, this.centerPaint);
        if(this.touchInCenter) {
            // Saved because setAlpha changes the paint colour; restoring it keeps the chosen
            // colour's own alpha for later draws and callbacks.
            int c = this.centerPaint.getColor();
            this.centerPaint.setStyle(Paint.Style.STROKE);
            if(this.centerActive) {
                this.centerPaint.setAlpha(255);
            } else {
                this.centerPaint.setAlpha(128);
            }

            canvas.drawCircle(0.0F, 0.0F, this.centerPaint.getStrokeWidth() + this.centerRadius, this.centerPaint);
            this.centerPaint.setStyle(Paint.Style.FILL);
            this.centerPaint.setColor(c);
        }

    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Square view sized by the smaller spec; every size-dependent field follows from it, e.g.
        // 400 px gives a ring width of 100 and a centre radius of 80.
        int w = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        this.setMeasuredDimension(w, w);
        this.centerX = w / 2;
        this.centerY = w / 2;
        this.ringWidth = w / 4;
        this.centerRadius = w / 5;
        this.ringPaint.setStrokeWidth(this.ringWidth);
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x = event.getX() - this.centerX;
        float y = event.getY() - this.centerY;
        // Distance from the view centre decides the hit, so every touch outside the disc, corners
        // included, counts as a ring touch.
        boolean inCenter = Math.sqrt(x * x + y * y) <= this.centerRadius;
        float angle;
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.touchInCenter = inCenter;
                if(this.touchInCenter) {
                    this.centerActive = true;
                    this.invalidate();
                    break;
                }
                // a press on the ring picks a colour right away
            case MotionEvent.ACTION_MOVE:
                if(this.touchInCenter) {
                    // Redraw only when the finger crosses the edge of the centre disc.
                    if(this.centerActive != inCenter) {
                        this.centerActive = inCenter;
                        this.invalidate();
                    }
                } else {
                    // atan2 gives -π..π; dividing by 2π and wrapping negatives gives 0..1,
                    // clockwise on screen from the 3 o'clock position, the same way the sweep
                    // gradient runs. A touch straight below the centre gives 0.25.
                    angle = (float)Math.atan2(y, x) / (float)(2 * Math.PI);
                    if(angle < 0.0F) {
                        angle += 1.0F;
                    }

                    this.centerPaint.setColor(interpolateGradient(gradientColors, angle));
                    this.invalidate();
                    if(this.colorListener != null) {
                        this.colorListener.onColorPreview(this.centerPaint.getColor());
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if(this.touchInCenter) {
                    // A selection fires only if the release is still inside the centre, so sliding
                    // off the disc drops it.
                    if(inCenter && this.colorListener != null) {
                        this.colorListener.onColorSelected(this.centerPaint.getColor());
                    }

                    this.touchInCenter = false;
                    this.invalidate();
                } else {
                    // A ring gesture ends by sending the last colour again as a preview, not as a
                    // selection.
                    if(this.colorListener != null) {
                        this.colorListener.onColorPreview(this.centerPaint.getColor());
                    }

                }

                this.performClick();
                break;
        }


        // Consumes every event so the view keeps getting the MOVE and UP events of the gesture.
        return true;
    }

    public boolean performClick() {
        super.performClick();
        return true;
    }

    public void setOnColorChangedListener(ColorChangeListener onColorChangedListener) {
        this.colorListener = onColorChangedListener;
    }
}

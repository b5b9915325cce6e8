/*
 * Draws a progress value from config.progressSpec, as an arc when the shape type is 1 and as a
 * horizontal bar for any other shape type. The constructor sizes the view, adds it to the parent
 * layout, copies the spec into fields and works out the target sweep or fill. In display mode 0 it
 * also posts animationTask, which steps currentSweep or currentFill toward that target and
 * invalidates after each step. onDraw paints the track, then the progress: up to the animated
 * value in mode 0, or straight to the target in other modes. For an arc in mode 0, onDraw also
 * writes the running displayValue into a linked TextItemView.
 */
package com.evdelia.webaxn.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.evdelia.webaxn.utils.ViewUtils;
import unnamed.LayoutNode;
import unnamed.UiNode;

/**
 * Animated circular or linear progress indicator.
 */
public class ProgressIndicatorView extends View {

    /**
     * Child of parentNode found under the name held in config.backgroundColor, and null when that
     * text is empty; when its view is a TextItemView, onDraw writes displayValue into it.
     */
    UiNode linkedItem;
    private UiNode config;
    int shapeType;
    private float arcStart;
    private float arcEnd;
    private float percent;
    /**
     * Signed sweep in degrees that the arc grows to, taken as a percent of the span from arcStart
     * to arcEnd; totalSweep holds the unsigned span, which the track uses.
     */
    float targetSweep;
    private float strokeWidth;
    private float progressWidth;
    private int trackColor;
    private int progressColor;
    private int capStyle;
    private float totalSweep;
    float currentSweep;
    private RectF arcRect;
    private int padding = 1;
    /**
     * In Canvas.drawArc angles, 270 is the top of the circle; here it serves only as the axis that
     * arcStart is mirrored about when direction is 1.
     */
    private float startAngle = 270;
    /**
     * Degrees added to currentSweep on each animation step.
     */
    private final float stepSize = 5f;
    private int viewWidth;
    double maxValue;
    /**
     * Amount displayValue grows per step; the constructor recomputes it so the counter reaches
     * maxValue about when the sweep reaches its target.
     */
    double valueStep = 5;
    /**
     * Smallest sweep drawn for a nonzero percent.
     */
    private final float minSweep = 0.014f;
    int direction;
    private Paint trackPaint;
    private Paint progressPaint;

    /**
     * Pixels the bar fill moves on each animation step.
     */
    int fillStep = 20;
    float targetFill;
    float currentFill;
    private Paint barTrackPaint;
    private Paint barFillPaint;
    private RectF fillRect;
    float barInset;
    /**
     * Left edge of the finished fill when the bar runs from the right (direction 1).
     */
    float reverseFillStart;

    private String valueText;
    double displayValue;
    Handler handler;

    public ProgressIndicatorView(Context context, UiNode config, LayoutBounds bounds, RelativeLayout parentView, Margins margin, LayoutNode parentNode) {
        super(context);
        handler = new Handler();
        trackPaint = new Paint();
        progressPaint = new Paint();

        barTrackPaint = new Paint();
        barFillPaint = new Paint();

        barInset = 0;
        this.config = config;
        if (!TextUtils.isEmpty(this.config.backgroundColor)) {
            linkedItem = parentNode.findChild(this.config.backgroundColor, null);
        }

        int width = this.config.resolveMinWidth(bounds.rect.width());
        int height = this.config.resolveMinHeight(bounds.rect.height());
        int heightOverride = this.config.resolveMaxWidth(bounds.rect.height());
        // -3 makes a size follow the other dimension
        if (height == -3 && width > 0) {
            height = width;
        }

        if (heightOverride == -3 && width > 0) {
            heightOverride = width;
        }

        // Width follows height only once height is positive; if both are -3, neither can follow
        // the other and both fall through to the fallbacks below.
        if (width == -3 && height > 0) {
            width = height;
        }

        if (width < 0) {
            // A negative width becomes the bounds width less the two config amounts resolved
            // against it, e.g. 300 - (10 + 10) = 280.
            width = bounds.rect.width() - (this.config.resolveWidth(bounds.rect.width()) + this.config.resolveHeight(bounds.rect.width()));
        }

        if (height < 0) {
            // An arc with no set height is square, while a bar is as tall as its thicker stroke.
            if (this.config.progressSpec.getShapeType() == 1) {
                height = width;
            } else {
                height = (int) (this.config.progressSpec.getStrokeWidth(width) > this.config.progressSpec.getProgressWidth(width) ? this.config.progressSpec.getStrokeWidth(width) : this.config.progressSpec.getProgressWidth(width));
            }
        }

        // A positive heightOverride replaces every height computed above.
        if (heightOverride > 0) {
            height = heightOverride;
        }

        viewWidth = width;

        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(viewWidth, height);
        parentView.addView(this, rp);

        if (this.config.progressSpec.getDisplayMode() == 0) {
            handler.removeCallbacks(animationTask);
            // removeCallbacks before posting keeps a single pending copy of the task. Handler()
            // binds to the looper of the constructing thread, so when the view is built on that
            // thread the task cannot run before the fields below are set.
            handler.postDelayed(animationTask, 10);
        }
        shapeType = this.config.progressSpec.getShapeType();
        strokeWidth = this.config.progressSpec.getStrokeWidth(viewWidth);
        progressWidth = this.config.progressSpec.getProgressWidth(viewWidth);
        trackColor = this.config.progressSpec.getTrackColor();
        progressColor = this.config.progressSpec.getProgressColor();
        capStyle = this.config.progressSpec.getCapStyle();
        direction = this.config.progressSpec.getDirection();
        arcStart = this.config.progressSpec.getArcStart();
        arcEnd = this.config.progressSpec.getArcEnd();
        percent = this.config.progressSpec.getPercent();
        // E.g. percent 50 over arcStart 0 to arcEnd 360 gives 180 degrees.
        targetSweep = percent * (arcEnd - arcStart) / 100f;

        // A positive sweep below 0.014 degrees is raised to 0.014, while zero stays zero and draws
        // no progress.
        if (targetSweep > 0 && targetSweep < minSweep) {
            targetSweep = minSweep;
        }

        maxValue = this.config.progressSpec.getMaxValue();
        float maxStroke = strokeWidth;
        if (strokeWidth < progressWidth) {
            maxStroke = progressWidth;
        }
        totalSweep = Math.abs(arcEnd - arcStart);

        // Starting point of the animation in whole degrees; it is used only when it lies below
        // targetSweep, and otherwise currentSweep stays 0.
        int offset = (int) (this.config.progressSpec.getStartPercent() * (arcEnd - arcStart) / 100f);
        if (targetSweep > offset) {
            currentSweep = offset;
            if (maxValue > 0 && targetSweep > 0) {
                // valueStep spreads maxValue over the remaining steps: a target of 180 from 0
                // takes 180 / 5 = 36 steps, so maxValue 72 gives 2 per step. A whole maxValue
                // forces a whole step, so 100 / 36 ends as 3 after Math.round.
                float ticks = (targetSweep - currentSweep);
                ticks /= stepSize;
                valueStep = (maxValue / ticks);
                valueStep = ViewUtils.roundValue(valueStep);

                if (ViewUtils.isWholeNumber(maxValue)) {
                    valueStep = Math.round(valueStep);
                }
            }
        }


        if (shapeType == 1) {
            if (direction == 1) {
                // Mirrors arcStart about 270 so the arc, drawn below with a negative sweep, runs
                // the other way: 90 becomes 450 and is reduced to 90, while 0 becomes 540 and is
                // reduced to 180.
                arcStart = (startAngle - arcStart) + startAngle;
                arcStart = (arcStart > 360 ? (arcStart % 360) : arcStart);
            }
            trackPaint.setAntiAlias(true);
            trackPaint.setColor(trackColor);
            trackPaint.setStrokeWidth(strokeWidth);
            trackPaint.setStyle(Paint.Style.STROKE);

            // progressPaint is styled only when there is progress to draw, and onDraw checks the
            // same condition before using it.
            if (targetSweep > 0) {
                progressPaint.setAntiAlias(true);
                progressPaint.setColor(progressColor);
                progressPaint.setStrokeWidth(progressWidth);
                progressPaint.setStyle(Paint.Style.STROKE);
            }

            // Cap style 0 rounds both ends of each arc; other values keep the default cap of
            // Paint.
            if (capStyle == 0) {
                trackPaint.setStrokeCap(Paint.Cap.ROUND);
                progressPaint.setStrokeCap(Paint.Cap.ROUND);
            }

            // Square of side viewWidth, inset by half the thicker stroke plus padding so the
            // stroke stays inside the view: a width of 100 with a stroke of 10 gives 6 to 94 on
            // each axis.
            arcRect = new RectF(maxStroke / 2 + padding, maxStroke / 2 + padding, viewWidth - (maxStroke / 2 + padding), viewWidth - (maxStroke / 2 + padding));
        } else {
            // E.g. 40 percent of a bar 200 wide puts the target fill edge at 80.
            targetFill = percent * viewWidth / 100f;

            barTrackPaint.setAntiAlias(true);
            barTrackPaint.setColor(trackColor);
            barTrackPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            barFillPaint.setAntiAlias(true);
            barFillPaint.setColor(progressColor);
            barFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);


            // When the track is thicker, barInset centres the fill inside it. Strokes of 12 and 8
            // give an inset of 2, so the fill starts at 2 and its target drops by 2. A thinner
            // track is centred on the fill: 8 in 12 runs from 2 to 10.
            if (strokeWidth >= progressWidth) {
                arcRect = new RectF(0, 0, viewWidth, strokeWidth);
                barInset = (strokeWidth - progressWidth) / 2f;
                currentFill = barInset;
                targetFill -= barInset;
            } else {
                arcRect = new RectF(0, (progressWidth - strokeWidth) / 2f, viewWidth, (progressWidth + strokeWidth) / 2f);
            }

            if (direction == 1) {
                currentFill = viewWidth;
                // A reverse bar moves the left edge of its fill down from viewWidth to this value:
                // 40 percent of 200 stops at 120.
                reverseFillStart = (100f - percent) * viewWidth / 100f;
            }
        }
    }

    Runnable animationTask = new Runnable() {
        @Override
        public void run() {
            // Each pass moves one step and reposts itself with no delay, so the growth runs over
            // successive passes of the handler's queue and stops once the target is reached.
            if (shapeType == 1) {
                if (currentSweep < targetSweep) {
                    currentSweep += stepSize;

                    // A maxValue above 0 caps the counter. When the sweep overshoots, it snaps to
                    // the target and the counter snaps to maxValue, so the text ends on maxValue
                    // exactly.
                    displayValue += valueStep;
                    if (maxValue > 0)
                        if (displayValue > maxValue)
                            displayValue = maxValue;

                    if (currentSweep > targetSweep) {
                        currentSweep = targetSweep;
                        displayValue = maxValue;
                    }
                    displayValue = ViewUtils.roundValue(displayValue);
                    invalidate();
                    handler.postDelayed(this, 0);
                } else {
                    handler.removeCallbacks(this);
                }
            } else {
                if (direction == 1) {
                    // A bar whose targetFill is 0 or less does not animate in either direction.
                    if (targetFill > 0 && currentFill > reverseFillStart) {
                        currentFill -= fillStep;
                        // Steps of 20 pixels are clamped, so the edge stops exactly at its target.
                        if (currentFill < reverseFillStart)
                            currentFill = reverseFillStart;
                        invalidate();
                        handler.postDelayed(this, 0);
                    } else {
                        handler.removeCallbacks(this);
                    }
                } else {
                    if (targetFill > 0 && currentFill < targetFill) {
                        currentFill += fillStep;
                        if (currentFill > targetFill)
                            currentFill = targetFill;

                        invalidate();
                        handler.postDelayed(this, 0);
                    } else {
                        handler.removeCallbacks(this);
                    }
                }
            }

        }
    };

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == canvas)
            return;

        if (shapeType == 1) {
            if (direction == 1) {
                // In both directions the track spans the full totalSweep; direction 1 negates the
                // sweep so the track runs counter-clockwise from the mirrored start.
                canvas.drawArc(arcRect, arcStart, -1 * totalSweep, false, trackPaint);
            } else {
                canvas.drawArc(arcRect, arcStart, totalSweep, false, trackPaint);
            }

            // Mode 0 draws the animated sweep and updates the linked text, while any other mode
            // draws the final sweep at once and leaves the text untouched.
            if (config.progressSpec.getDisplayMode() == 0) {
                if (targetSweep > 0) {
                    if (direction == 1) {
                        canvas.drawArc(arcRect, arcStart, -1 * currentSweep, false, progressPaint);
                    } else {
                        canvas.drawArc(arcRect, arcStart, currentSweep, false, progressPaint);
                    }
                }

                if (linkedItem != null && linkedItem.view != null && linkedItem.view instanceof TextItemView) {
                    // Whole values show without a decimal part, so 72.0 shows as "72".
                    if (ViewUtils.isWholeNumber(displayValue))
                        valueText = String.valueOf((int) displayValue);
                    else
                        valueText = String.valueOf(displayValue);
                    ((TextItemView) linkedItem.view).setText(valueText);
                }
            } else {
                if (targetSweep > 0) {
                    if (direction == 1) {
                        canvas.drawArc(arcRect, arcStart, -1 * targetSweep, false, progressPaint);
                    } else {
                        canvas.drawArc(arcRect, arcStart, targetSweep, false, progressPaint);
                    }
                }
            }

            // draw here for progress bar
        } else {
            if (capStyle == 0) {
                // A corner radius of half the stroke width gives the track round ends.
                canvas.drawRoundRect(arcRect, strokeWidth / 2, strokeWidth / 2, barTrackPaint);
            } else {
                canvas.drawRect(arcRect, barTrackPaint);
            }

            if (config.progressSpec.getDisplayMode() == 0) {
                if (direction == 1) {
                    // The reverse fill runs from the moving edge to the right end less barInset,
                    // and the forward fill runs from barInset to the moving edge; barInset also
                    // sets the vertical offset.
                    fillRect = new RectF(currentFill, barInset, viewWidth - barInset, barInset + progressWidth);
                } else {
                    fillRect = new RectF(barInset, barInset, currentFill, barInset + progressWidth);
                }

                if (capStyle == 0) {
                    canvas.drawRoundRect(fillRect, progressWidth / 2, progressWidth / 2, barFillPaint);
                } else {
                    canvas.drawRect(fillRect, barFillPaint);
                }
            } else {
                if (direction == 1) {
                    // Without animation, the fill is drawn at its final extent at once.
                    fillRect = new RectF(reverseFillStart, barInset, viewWidth - barInset, barInset + progressWidth);
                } else {
                    fillRect = new RectF(barInset, barInset, targetFill, barInset + progressWidth);
                }

                if (capStyle == 0) {
                    canvas.drawRoundRect(fillRect, progressWidth / 2, progressWidth / 2, barFillPaint);
                } else {
                    canvas.drawRect(fillRect, barFillPaint);
                }
            }
        }

    }
}

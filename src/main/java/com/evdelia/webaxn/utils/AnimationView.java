/*
 * Plays a frame animation in an ImageView. loadFrames fetches numbered bitmaps from drawable
 * resources, and start() sets the running flag and requests a redraw. onDraw then draws the
 * current frame at (drawX, drawY) and moves on to the next frame once at least 100 ms have passed.
 * It requests another redraw on every pass, so the cycle keeps going and wraps back to the first
 * frame.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class AnimationView extends ImageView {

    private Context context = null;
    private int drawX = 0;
    private int drawY = 0;

    private boolean running = false;

    private ArrayList<Bitmap> frames = new ArrayList<>();
    private int frameIndex = 0;

    private long lastFrameTime = 0;

    public AnimationView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
    }

    public void start() {
        running = true;
        postInvalidate();
    }

    /**
     * Loads names numbered from 1 to frames - 1, so the prefix "spin" with frames 4 gives spin1 to
     * spin3. The first resource that can't be loaded as a BitmapDrawable ends the loop, and the
     * frames loaded before it are kept.
     */
    public void loadFrames(String drawableName, int frames, int x, int y) {
        this.drawX = x;
        this.drawY = y;
        this.frames.clear();
        for (int i = 1; i < frames; i++) {
            try {
                String resImage = drawableName + String.valueOf(i);
                int id = context.getResources().getIdentifier(resImage,
                        "drawable", context.getPackageName());

                BitmapDrawable drawable = (BitmapDrawable) context
                        .getResources().getDrawable(id);
                Bitmap bitmap = drawable.getBitmap();
                this.frames.add(bitmap);

            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        int x = drawX;
        int y = drawY;
        if (!running) {
            return;
        }


        // Past the last frame, or when there are no frames, the index returns to 0 and this pass
        // draws nothing.
        if (frameIndex >= frames.size()) {
            frameIndex = 0;
            postInvalidate();
        } else {
            // lastFrameTime starts at 0, so the first frame advances on its first draw; after
            // that, a frame is redrawn unchanged until 100 ms have passed.
            long timeElapsed = System.currentTimeMillis() - lastFrameTime;
            if (timeElapsed >= 100) {
                lastFrameTime = System.currentTimeMillis();
                canvas.drawBitmap(frames.get(frameIndex), x, y, null);
                frameIndex++;
                postInvalidate();
            } else {
                canvas.drawBitmap(frames.get(frameIndex), x, y, null);
                postInvalidate();
            }
        }
    }
}

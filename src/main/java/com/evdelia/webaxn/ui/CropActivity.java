/*
 * Decodes the intent's picture in onCreate and shows it filling the screen under a drawn ring,
 * with an OK button on top. The click records the overlay's size, turns on drawing caches and
 * hands this activity and the data string to CropTask. finished tells onDestroy whether the
 * picture still needs releasing, and release clears the view before recycling the bitmap.
 */
package com.evdelia.webaxn.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen, started for a result: shows the picture the intent's data names under a ring, and
 * OK cuts the circle inside the ring (CropTask), saves it and returns RESULT_OK, or RESULT_CANCELED
 * when the picture can't be read or cut. The boolean extra "fromCamera" marks a camera capture;
 * a picked file also needs MediaStore.EXTRA_OUTPUT (FileImageSaver).
 */
public class CropActivity extends Activity {
    public static final String EXTRA_FROM_CAMERA = "fromCamera";
    /** The ring's colour, which BitmapCropper looks for to measure the circle. */
    static final int RING_COLOR = Color.rgb(152, 189, 31);
    /**
     * Also taken off the radius: a 400 by 600 view gets radius 196, so the stroke stays inside the
     * view.
     */
    private static final int RING_WIDTH = 4;

    ImageView imageView;
    View overlayView;
    /**
     * Measured from the overlay when OK is pressed, so they match the layout at that moment.
     */
    int cropWidth;
    int cropHeight;
    boolean fromCamera;
    /**
     * On the early exit imageView is never created, so this flag keeps onDestroy from calling
     * release.
     */
    boolean finished;
    private Bitmap picture;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromCamera = getIntent().getBooleanExtra(EXTRA_FROM_CAMERA, false);
        try {
            InputStream in = getContentResolver().openInputStream(getIntent().getData());
            // decodeStream gives null for data it can't decode, which the check below turns into
            // RESULT_CANCELED.
            picture = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (picture == null) {
            setResult(RESULT_CANCELED);
            finished = true;
            finish();
            return;
        }

        imageView = new ImageView(this);
        // CENTER_CROP fills the view around the picture's centre, so the ring sits over the middle
        // of the picture.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(picture);
        // Drawn without anti-aliasing, so the ring's pixels keep exactly the colour searched for.
        final Paint ring = new Paint();
        ring.setColor(RING_COLOR);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(RING_WIDTH);
        overlayView = new View(this) {
            @Override
            protected void onDraw(Canvas canvas) {
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f - RING_WIDTH, ring);
            }
        };
        Button cropButton = new Button(this);
        cropButton.setText("OK");
        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cropWidth = overlayView.getWidth();
                cropHeight = overlayView.getHeight();
                // Caches on, so both views' drawn pixels can be read back as bitmaps.
                imageView.setDrawingCacheEnabled(true);
                overlayView.setDrawingCacheEnabled(true);
                new CropTask(CropActivity.this).execute((Object[]) new String[] { getIntent().getDataString() });
            }
        });

        FrameLayout layout = new FrameLayout(this);
        layout.addView(imageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        layout.addView(overlayView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added last, so the button draws above the picture and the ring.
        layout.addView(cropButton, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setContentView(layout);
    }

    /**
     * Lets go of the picture.
     */
    void release() {
        // Cleared first, so the view never draws the bitmap after it is recycled.
        imageView.setImageDrawable(null);
        if (picture != null) {
            picture.recycle();
            picture = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A crop that never finished (Back) still lets go of the picture.
        if (!finished) {
            release();
        }
    }
}

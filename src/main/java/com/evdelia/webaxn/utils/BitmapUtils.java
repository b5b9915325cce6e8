/*
 * Decodes in two passes. decodeScaledBitmap first reads only the image bounds and picks a
 * power-of-two sample size, then decodes for real with that sample, so a large picture is never
 * loaded at full size. scale builds on it to resize an image to fit a box and encode it again.
 * Both work on either a drawable resource or raw bytes through the private decode helper.
 */
package com.evdelia.webaxn.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

import unnamed.AppConfig;

/**
 * Bitmap decoding and downscaling for images that come as drawable resources or as bytes.
 */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Decodes the drawable resId (fromResource) or the bytes in data, sampled down by powers of two
     * while the result stays at least maxWidth x maxHeight. Null when it is not an image.
     */
    public static Bitmap decodeScaledBitmap(Resources res, int maxWidth, int maxHeight, boolean fromResource, int resId, byte[] data) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the decode returns no bitmap and only fills outWidth and
        // outHeight.
        options.inJustDecodeBounds = true;
        decode(res, fromResource, resId, data, options);
        int sample = 1;
        // Doubles the sample while the next halving still meets both limits. For a 4000x3000 image
        // with limits 1000x700: 2000x1500 fits, 1000x750 fits, and 500 < 1000 stops, giving sample
        // 4. A zero or negative limit keeps sample 1. For bytes that are not an image, the bounds
        // stay -1, so the loop does not run.
        while (maxWidth > 0 && maxHeight > 0 && options.outWidth / (sample * 2) >= maxWidth
                && options.outHeight / (sample * 2) >= maxHeight) {
            sample *= 2;
        }
        options.inSampleSize = sample;
        options.inJustDecodeBounds = false;
        return decode(res, fromResource, resId, data, options);
    }

    private static Bitmap decode(Resources res, boolean fromResource, int resId, byte[] data, BitmapFactory.Options options) {
        if (fromResource) {
            return BitmapFactory.decodeResource(res, resId, options);
        }
        // On this path resId and res are ignored and the whole data array is decoded.
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    /**
     * Shrinks the encoded image in data to fit within width x height, keeping its aspect ratio, and
     * encodes it again as AppConfig.imageFormat at AppConfig.imageQuality. An image that already
     * fits is returned as given; bytes that are not an image give null.
     */
    public static byte[] scale(Context context, byte[] data, int width, int height) {
        // Sampling already shrinks a large picture, while keeping it at least width x height,
        // before the exact scale below runs.
        Bitmap bitmap = decodeScaledBitmap(null, width, height, false, -1, data);
        if (bitmap == null) {
            return null;
        }
        // The check uses the sampled bitmap, so only an image already within the box comes back as
        // the original bytes, without being encoded again.
        if (bitmap.getWidth() <= width && bitmap.getHeight() <= height) {
            return data;
        }
        // The smaller ratio makes both sides fit: 2000x1000 into 800x800 gives min(0.4, 0.8) =
        // 0.4, so the result is 800x400. Math.max(1, ...) keeps a very thin image from rounding to
        // zero pixels.
        float ratio = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(AppConfig.imageFormat, AppConfig.imageQuality, out);
        return out.toByteArray();
    }
}

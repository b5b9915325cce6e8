/*
 * All state here is static and shared across the process. An image request first records the
 * action and target node in currentAction and currentSource, then launches the camera or the
 * gallery. cropImage sends the captured or picked picture to the crop screen. receiveImage reads
 * the cropped picture back from the shared cache file and clears that state. Only one image
 * request can be pending at a time, because a new request overwrites those fields. record toggles
 * on recorder, which is non-null while a recording runs, and leaves the bytes in capturedData and
 * in the widget's model.
 */
package com.evdelia.webaxn.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.FileProvider;

import com.evdelia.webaxn.ui.BaseWidget;
import com.evdelia.webaxn.ui.CropActivity;
import com.evdelia.webaxn.ui.WebViewActivity;
import com.mtnstoresa.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.ItemCallback;
import unnamed.UiNode;

/**
 * What a click does outside the page: content opened or played, a picture taken or picked for an
 * image field, the location settings. It also records the microphone for the capture and record
 * widgets and holds what they recorded until the next submit sends it.
 */
public final class ClickActionHandler {

    /** Request codes of a picture asked from the camera or the gallery, and of its crop. */
    public static final int IMAGE_REQUEST = 7001;
    public static final int CROP_REQUEST = 7002;

    /** The pending picture action ("camera" or "gallery") and the field waiting for it. */
    public static String currentAction;
    public static UiNode currentSource;
    /** Callback of the capture widgets. */
    public static AppContext listener;
    /** Media recorded by a capture or record widget, and the field that recorded it. */
    public static byte[] capturedData;
    public static UiNode capturedField;

    /**
     * The single player: each new audio request releases the previous player, so only one sound
     * plays at a time.
     */
    private static MediaPlayer player;
    /**
     * Non-null exactly while a recording runs; both isRecording and the toggle in record depend on
     * this.
     */
    private static MediaRecorder recorder;
    /**
     * The cache file that the recording is written to; it is deleted after its bytes are read.
     */
    private static File recording;

    private ClickActionHandler() {
    }

    /**
     * Audio is played here, web content opens in the app's browser, and other content in the app
     * that shows its type ("video" means any video, "video/mp4" that one).
     */
    public static void openContent(BaseWidget source, Context context, String type, String url, String name,
            String extras, ItemCallback actions) throws IOException {
        // Both "audio" and "audio/mpeg" match the prefix test. prepare() blocks the calling thread
        // until the source is ready, and its IOException propagates out of openContent.
        if (type != null && type.startsWith("audio")) {
            if (player != null) {
                player.release();
            }
            player = new MediaPlayer();
            player.setDataSource(context, Uri.parse(url));
            player.prepare();
            player.start();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // "web" is matched without regard to case and always opens inside the app; other types go
        // to whatever app handles ACTION_VIEW.
        if ("web".equalsIgnoreCase(type)) {
            intent.setClass(context, WebViewActivity.class);
            intent.setData(Uri.parse(url));
        } else if (type != null) {
            intent.setDataAndType(Uri.parse(url), type.contains("/") ? type : type + "/*");
        } else {
            intent.setData(Uri.parse(url));
        }
        if (name != null) {
            intent.putExtra(Intent.EXTRA_TITLE, name);
        }
        if (extras != null) {
            intent.putExtra(Intent.EXTRA_TEXT, extras);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A message the server stored under "msg.AppNotFound" takes precedence over the
            // built-in string.
            String msg = PreferenceStore.getInstance(context).getString("msg.AppNotFound");
            if (msg == null)
                msg = context.getString(R.string.app_not_found_error);
            // actions is dereferenced only on this path, so it must be non-null whenever no app
            // might open the content.
            actions.showError(msg, url, true);
        }
    }

    /**
     * A photo image field (depth 10): the camera takes its picture.
     */
    public static void handlePrimaryAction(Context context, UiNode node) {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size picture to the shared cache file
        // instead of returning a thumbnail in the result.
        requestImage(context, node, "camera", capture.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri(context)));
    }

    /**
     * A thumbnail image field (depth 11): its picture is picked from the gallery.
     */
    public static void handleSecondaryAction(Context context, UiNode node) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        requestImage(context, node, "gallery", pick);
    }

    private static void requestImage(Context context, UiNode node, String action, Intent intent) {
        // Both values are stored before launching because the result arrives later in
        // onActivityResult, where cropImage and receiveImage need them. A second request made
        // before the first finishes replaces them.
        currentAction = action;
        currentSource = node;
        ((Activity) context).startActivityForResult(intent, IMAGE_REQUEST);
    }

    /**
     * The file the camera writes its picture to, and where the crop screen saves the cropped one.
     */
    private static Uri pictureUri(Context context) {
        // The same file every time: the camera output, the crop input and the crop output all
        // share it, so each new picture overwrites the last one.
        return FileProvider.getUriForFile(context, "com.mtnstoresa.fileprovider", new File(context.getCacheDir(), "picture"));
    }

    /**
     * The picture taken (in the camera's output file) or picked goes to the crop screen first.
     */
    public static void cropImage(Activity activity, Intent data) {
        boolean fromCamera = "camera".equals(currentAction);
        // A camera result carries no URI because the picture is already in the cache file. A
        // gallery result without a URI is ignored.
        if (!fromCamera && (data == null || data.getData() == null)) {
            return;
        }
        Intent crop = new Intent(activity, CropActivity.class).setData(fromCamera ? pictureUri(activity) : data.getData());
        // Tells the crop screen that the source was the camera, and has it write its result to the
        // same cache file that receiveImage reads.
        crop.putExtra(CropActivity.EXTRA_FROM_CAMERA, fromCamera).putExtra(MediaStore.EXTRA_OUTPUT, pictureUri(activity));
        activity.startActivityForResult(crop, CROP_REQUEST);
    }

    /**
     * The cropped picture goes into the waiting field and its view.
     */
    public static void receiveImage(Context context) {
        // Without a pending request there is nothing to fill, for example after an earlier
        // receiveImage already cleared it.
        if (currentSource == null) {
            return;
        }
        Bitmap bitmap = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(pictureUri(context));
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If decoding failed, the field keeps its old bitmap, but the pending request is still
        // cleared below.
        if (bitmap != null) {
            currentSource.bitmap = bitmap;
            if (currentSource.view != null && currentSource.view.getImageView() != null) {
                currentSource.view.getImageView().setImageBitmap(bitmap);
            }
        }
        // Cleared on every path past the null check, so a later result that arrives without a new
        // request is ignored.
        currentAction = null;
        currentSource = null;
    }

    /**
     * A tap on a capture or record widget: the first starts recording from the microphone, the next stops it and
     * keeps the recording for the next submit in capturedData and in the widget's field, which becomes
     * capturedField (mediaData, and the picture the widget shows as previewBitmap). True when it stopped.
     */
    public static boolean record(BaseWidget widget, Context context) {
        // recorder doubles as the toggle: when it is null, this tap starts recording.
        if (recorder == null) {
            recording = new File(context.getCacheDir(), "capture.3gp");
            recorder = new MediaRecorder();
            try {
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setOutputFile(recording.getPath());
                recorder.prepare();
                recorder.start();
            } catch (Exception e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            }
            // Returns false both when recording started and when it could not start.
            return false;
        }
        try {
            recorder.stop();
            InputStream in = new FileInputStream(recording);
            capturedData = ViewUtils.readBytes(in);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        recorder.release();
        recorder = null;
        recording.delete();
        capturedField = widget.getModel();
        // The field holds the same array as capturedData.
        capturedField.mediaData = capturedData;
        // Only a bitmap-backed drawable can give a preview; otherwise previewBitmap is left
        // unchanged.
        if (widget.getImageView() != null && widget.getImageView().getDrawable() instanceof BitmapDrawable) {
            capturedField.previewBitmap = ((BitmapDrawable) widget.getImageView().getDrawable()).getBitmap();
        }
        return true;
    }

    public static boolean isRecording() {
        return recorder != null;
    }

    public static void openSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }
}

/*
 * Holds no instances: the static flags are read and written by request, launch and page code
 * across the app. The helpers keep no state of their own, except where they set these flags:
 * resolveVariables clears launchEnabled and reportSslError sets sslError. Message texts come from
 * PreferenceStore by key. An empty server text disables a toast or alert, while a missing title or
 * button text falls back to the app's own resources.
 */
package com.evdelia.webaxn.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.evdelia.webaxn.ui.ActionContext;
import com.evdelia.webaxn.ui.WebAxnActivity;
import com.mtnstoresa.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Vector;

import unnamed.AppConfig;
import unnamed.CacheStore;
import unnamed.Insets;
import unnamed.ItemCallback;
import unnamed.LayoutNode;
import unnamed.OptionGroup;
import unnamed.UiNode;

/**
 * Shared static state of the app (request, launch and capability flags) and the helpers the
 * widgets and tasks share: backgrounds, server-text messages and alerts, parameter strings,
 * variable substitution, sizes and numbers.
 */
public final class ViewUtils {

    /** False once a background parse has finished. */
    public static boolean busy;
    /** Page to open after the next request finishes. */
    public static String pendingPage;
    /** Query appended once to the next request URL, unless skipQuery is set. */
    public static String pendingQuery;
    public static boolean skipQuery;
    /** Cleared by a network page load. */
    public static boolean refreshPending;
    /** resolveVariables clears it when a variable has no value; that inter-app launch is skipped. */
    public static boolean launchEnabled = true;
    /** "USER_ACTIVATION", "DONGLE_ACTIVATION" or "MAKE_PAYMENT" when another app launched this one for a result. */
    public static String launchMode;
    /** Request capability bits 1, 2 and 4. */
    public static boolean secureServer;
    public static boolean ethEnabled;
    public static boolean geHttpsEnabled;
    /** Inter-app data sent once as the raw "interapp" item of the next request. */
    public static boolean interAppEnabled;
    public static boolean interAppPending;
    public static String interAppData;
    /** Set by reportSslError, shown and cleared by the next connection check. */
    public static boolean sslError;
    /** The bundled connection error text was shown because the server sent none. */
    public static boolean defaultMessageUsed;
    /** While set, a type-16 refresh response is dropped. */
    public static boolean ignoreRefresh;
    /** A permanent redirect sent the app back to its start page. */
    public static boolean restartRequired;
    /** A page timer fired its action. */
    public static boolean autoAction;
    public static boolean appExited;
    public static boolean appStarted;
    public static boolean appInForeground;

    /**
     * One fixed id, so NotificationManager replaces the previous push notification instead of
     * adding another.
     */
    private static final int PUSH_NOTIFICATION_ID = 1;

    private ViewUtils() {
    }

    /**
     * A fill in color with rounded corners; the four edges of corners are the radii of the top-left,
     * top-right, bottom-right and bottom-left corners.
     */
    public static Drawable createBackgroundDrawable(Insets corners, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // setCornerRadii takes an x and a y radius per corner, clockwise from top-left, and using
        // the same value for both makes each corner circular. Example: left 8, top 8, right 0,
        // bottom 0 rounds only the top two corners.
        drawable.setCornerRadii(new float[]{corners.left, corners.left, corners.top, corners.top,
                corners.right, corners.right, corners.bottom, corners.bottom});
        return drawable;
    }

    /**
     * A server text that is absent or empty is a disabled message.
     */
    public static boolean isMessageDisabled(Context context, String key) {
        // Empty and absent texts are treated alike, so storing an empty text turns the message
        // off.
        return TextUtils.isEmpty(PreferenceStore.getInstance(context).getString(key));
    }

    /**
     * Shows the server text under key as a toast, unless it is disabled.
     */
    public static void showMessage(Context context, String key) {
        if (!isMessageDisabled(context, key)) {
            Toast.makeText(context, PreferenceStore.getInstance(context).getString(key), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the server text under key in an alert and returns true, or returns false when the
     * message is disabled.
     */
    public static boolean showAlert(Context context, String key) {
        if (isMessageDisabled(context, key)) {
            // Returns without building a dialog; false tells the caller that nothing was shown.
            return false;
        }
        String title = PreferenceStore.getInstance(context).getString("ttl.Alert");
        // The title falls back to the bundled dialog_title string when the server sent none. The
        // alert cannot be cancelled and always has an OK button.
        showAlert(context, title != null ? title : context.getString(R.string.dialog_title),
                PreferenceStore.getInstance(context).getString(key), false, true);
        return true;
    }

    /**
     * okButton adds an OK button (server text "cmd.Ok") that closes the alert.
     */
    public static void showAlert(Context context, String title, String message, boolean cancelable, boolean okButton) {
        showAlert(context, title, message, cancelable, okButton, null);
    }

    /**
     * okButton adds an OK button (server text "cmd.Ok") that closes the alert and runs onOk, when
     * given.
     */
    public static void showAlert(Context context, String title, String message, boolean cancelable, boolean okButton,
            DialogInterface.OnClickListener onOk) {
        // The context must be able to host a window, which in practice means an Activity; with an
        // application context, show() fails.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(cancelable);
        if (okButton) {
            String ok = PreferenceStore.getInstance(context).getString("cmd.Ok");
            // With onOk null the button only closes the dialog. The button text falls back to the
            // platform's OK string.
            builder.setPositiveButton(ok != null ? ok : context.getString(android.R.string.ok), onOk);
        }
        builder.show();
    }

    /**
     * The session has timed out: an alert with the server text "msg.ErrTimeOut" whose OK button
     * takes the app back to its start page.
     */
    public static void showTimeout(Context context, final ItemCallback owner) {
        String title = PreferenceStore.getInstance(context).getString("ttl.Alert");
        String message = PreferenceStore.getInstance(context).getString("msg.ErrTimeOut");
        // The alert is not cancelable, so the user can leave only through OK, whose click always
        // calls owner.showStart.
        showAlert(context, title != null ? title : context.getString(R.string.dialog_title),
                message != null ? message : context.getString(R.string.err_user_authreq), false, true,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        owner.showStart(null, true, false);
                    }
                });
    }

    public static void reportSslError(Context context, boolean error) {
        sslError = error;
    }

    /**
     * Posts a push as a notification that opens the app: a non-empty message is the text under the
     * app's name, otherwise the push's title and description are used; it has no buttons. A "dlg" push
     * shows instead, while the app runs, a dialog over the page on screen whose soft keys run their actions.
     */
    public static void handlePushMessage(Context context, String message, NotificationData pushData) {
        // The dialog needs a live activity window, so a "dlg" push that arrives while no
        // WebAxnActivity instance exists falls through to an ordinary notification.
        if ("dlg".equals(pushData.type) && WebAxnActivity.getInstance() != null) {
            new AlertDialog.Builder(WebAxnActivity.getInstance()).setTitle(pushData.title).setMessage(pushData.description)
                    .setPositiveButton(pushData.lsk, softKey(pushData.lskAction))
                    .setNegativeButton(pushData.rsk, softKey(pushData.rskAction)).show();
            return;
        }
        CharSequence title = pushData.title;
        CharSequence text = pushData.description;
        // Example: the message "Offer" gives the app's label as title and "Offer" as text. An
        // empty or null message keeps pushData.title and pushData.description.
        if (!TextUtils.isEmpty(message)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager());
            text = message;
        }
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for this intent and
        // refreshes its extras on every push.
        Intent intent = new Intent(context, WebAxnActivity.class);
        Notification notification = new Notification.Builder(context)
                .setSmallIcon(AppConfig.notifyIcon)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(PUSH_NOTIFICATION_ID, notification);
    }

    /** A push dialog's soft key runs its action as a tap on the page on screen would. */
    private static DialogInterface.OnClickListener softKey(final String action) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ClickActionHandler.listener is read when the key is pressed, not when the dialog
                // is built, so it must be set by then.
                ClickActionHandler.listener.onTap(action);
            }
        };
    }

    /**
     * Reads "key=value" pairs separated by "&" into a new map; the values are taken as written.
     */
    public static HashMap<String, String> parseParams(String params) {
        HashMap<String, String> map = new HashMap<String, String>();
        // Example: "a=1&b=&=x&c&d=p=q" gives a as "1", b as "" and d as "p=q". "=x" has an empty
        // name and "c" has no '=', so both are skipped. A repeated name keeps its last value, and
        // an empty string gives an empty map.
        for (String pair : params.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return map;
    }

    /**
     * The option group named by action, or null.
     */
    public static OptionGroup parseOptionGroup(String action, Vector<OptionGroup> groups) {
        if (groups != null) {
            for (OptionGroup group : groups) {
                // The first group whose name equals action wins. Groups with a null name are
                // skipped, and a null action matches none.
                if (group.name != null && group.name.equals(action)) {
                    return group;
                }
            }
        }
        return null;
    }

    /**
     * Depth-first search of root and its descendants for the first node with the given name.
     */
    public static UiNode findNode(UiNode root, String name) {
        // A node is checked before its children, and the children in list order, so any match
        // inside an earlier child's subtree wins over a match in a later child. name must not be
        // null; a node with a null name simply does not match.
        if (name.equals(root.name)) {
            return root;
        }
        if (root.children != null) {
            for (UiNode child : root.children) {
                UiNode found = findNode(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Replaces each "$name$" in text with the layout property of that name, else with the stored
     * field value of that name. A name with neither is left out and clears launchEnabled. The two
     * flags and the action context are not used by this substitution (both flags are false at the
     * only caller).
     */
    public static String resolveVariables(Context context, LayoutNode layout, String text, boolean flag1, boolean flag2, ActionContext actionContext) {
        StringBuilder result = new StringBuilder();
        int from = 0;
        int start;
        // Example: "Hi $user$, id $x" with user set to "Ann" gives "Hi Ann, id $x". The first pair
        // is replaced; the lone '$' after it has no closing '$', so the loop stops and the rest is
        // copied as is.
        while ((start = text.indexOf('$', from)) != -1) {
            int end = text.indexOf('$', start + 1);
            if (end == -1) {
                break;
            }
            String name = text.substring(start + 1, end);
            // Layout properties take precedence over stored values. A substituted value is not
            // scanned again, so a '$' inside it stays literal.
            String value = layout.properties != null ? layout.properties.get(name) : null;
            if (value == null) {
                value = CacheStore.getInstance(context).getValues().get(name);
            }
            if (value == null) {
                launchEnabled = false;
                value = "";
            }
            // Copies the text between the previous variable and this one, then the value; from
            // then moves past the closing '$'.
            result.append(text, from, start).append(value);
            from = end + 1;
        }
        return result.append(text.substring(from)).toString();
    }

    public static String readStream(InputStream in) throws IOException {
        // Decodes the whole stream as UTF-8; malformed bytes become replacement characters rather
        // than an error.
        return new String(readBytes(in), "UTF-8");
    }

    /** All the stream's bytes; the stream stays open. */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4096-byte chunks until read returns -1, holding the whole content in memory.
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static String formatTime(long millis) {
        // Uses the device's default time zone, and Locale.US keeps ASCII digits whatever the
        // device language. A new formatter is made per call, since SimpleDateFormat instances must
        // not be shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
    }

    /**
     * The code is the value of the android:scaleType attribute: 0 matrix, 1 fitXY, 2 fitStart,
     * 3 fitCenter, 4 fitEnd, 5 center, 6 centerCrop, 7 centerInside.
     */
    public static ImageView.ScaleType toScaleType(int code) {
        // The code indexes the enum's constants by ordinal, so a code outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        return ImageView.ScaleType.values()[code];
    }

    /**
     * True when the app's language (AppConfig.language) is written right to left.
     */
    public static boolean isRtl() {
        // Only the language code is used: "ar" reads as right to left and "en" as left to right.
        return TextUtils.getLayoutDirectionFromLocale(new Locale(AppConfig.language)) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Rounds to two decimals, so 100 / 36 gives 2.78.
     */
    public static double roundValue(double value) {
        return Math.round(value * 100) / 100.0;
    }

    public static boolean isWholeNumber(double value) {
        // Math.rint gives the nearest whole value, so 3.0 is whole and 3.5 is not. NaN is never
        // whole, because NaN equals nothing.
        return value == Math.rint(value);
    }

    /**
     * A size times AppConfig.scaleFactor, truncated, so small sizes and -1 stay as they are.
     */
    public static int scaleSize(int size) {
        // Example: a scaleFactor of 1.5 turns 7 into 10.5, which is truncated to 10.
        return (int) (size * AppConfig.scaleFactor);
    }

    /**
     * A text size times AppConfig.scaleFactor; it stays in the caller's unit.
     */
    public static float scaleTextSize(Context context, float size) {
        // Unlike scaleSize, nothing is truncated: 13 times 1.5 stays 19.5.
        return size * AppConfig.scaleFactor;
    }

    /**
     * Density-independent pixels to pixels at the screen density.
     */
    public static int dpToPx(int dp) {
        // Uses the system resources' density rather than a given context's, and rounds to the
        // nearest pixel: 5 dp at density 1.5 gives 7.5, rounded to 8.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}

/*
 * Shows a full-screen, centred exit message styled from stored preferences, marks the app as
 * exited in shared static flags, and closes itself two seconds later. Background colour, text
 * colour, text size, font style and letter spacing are each resolved from PreferenceStore in a
 * fixed priority order over hard-coded defaults. The colours are then adjusted so the text stays
 * visible. Because the static flags are reset in onCreate, any other code that reads them sees the
 * app as no longer running as soon as this screen is created.
 */
package com.evdelia.webaxn.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mtnstoresa.R;

import com.evdelia.webaxn.utils.PreferenceStore;
import com.evdelia.webaxn.utils.ServiceManager;
import com.evdelia.webaxn.utils.ViewUtils;
import com.evdelia.webaxn.utils.FontLoader;

import unnamed.AppConfig;
import unnamed.UiDefaults;
import unnamed.ItemCallback;

public class ExitActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Landscape is forced only when the service reports it; otherwise the default orientation
        // applies.
        if (ServiceManager.getInstance(ExitActivity.this).getService().isLandscape()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        LinearLayout layout = new LinearLayout(this);
        TextView label = new TextView(this);
        String thanksMessage = PreferenceStore.getInstance(this).getString("msg.thanks");
        // The stored "msg.thanks" text wins; if it is null or empty, the bundled resource string
        // is shown.
        label.setText(!TextUtils.isEmpty(thanksMessage) ? thanksMessage : getString(R.string.exit_app_message));

        String fontUrl = PreferenceStore.getInstance(this).getFontFamily();

        // These defaults stay in effect when no preference below overrides them.
        int backgroundColor = Color.WHITE;
        int textColor = Color.BLACK;
        float textSize = UiDefaults.textSizeSmall;
        float letterSpacing = 0f;
        int fontWeight = Typeface.NORMAL;

        // A flag counts only when its string is exactly "true", so "TRUE" or "1" are ignored, and
        // the primary background is checked before the alternate one.
        if (!TextUtils.isEmpty(PreferenceStore.getInstance(this).getBgColorFlag()) && PreferenceStore.getInstance(this).getBgColorFlag().equals("true")) {
            backgroundColor = PreferenceStore.getInstance(this).getBgColor();
        } else if (!TextUtils.isEmpty(PreferenceStore.getInstance(this).getAltBgColorFlag()) && PreferenceStore.getInstance(this).getAltBgColorFlag().equals("true")) {
            backgroundColor = PreferenceStore.getInstance(this).getAltBgColor();
        }

        // Text colour order: the explicit colour, then the theme colour, then the alternate
        // colour, each gated by its own "true" flag.
        if (!TextUtils.isEmpty(PreferenceStore.getInstance(this).getTextColorFlag()) && PreferenceStore.getInstance(this).getTextColorFlag().equals("true")) {
            textColor = PreferenceStore.getInstance(this).getTextColor();
        } else if (!TextUtils.isEmpty(PreferenceStore.getInstance(this).getThemeTextColorFlag()) && PreferenceStore.getInstance(this).getThemeTextColorFlag().equals("true")) {
            textColor = PreferenceStore.getInstance(this).getThemeTextColor();
        } else if (!TextUtils.isEmpty(PreferenceStore.getInstance(this).getThemeAltTextColorFlag()) && PreferenceStore.getInstance(this).getThemeAltTextColorFlag().equals("true")) {
            textColor = PreferenceStore.getInstance(this).getAltTextColor();
        }

        // Theme and alternate sizes use -1 to mean unset, so they apply only when the explicit
        // flag is off and their value is not -1.
        if (!TextUtils.isEmpty(PreferenceStore.getInstance(this).getTextSizeFlag()) && PreferenceStore.getInstance(this).getTextSizeFlag().equals("true")) {
            textSize = PreferenceStore.getInstance(this).getTextSize();
        } else if (PreferenceStore.getInstance(this).getThemeTextSize() != -1) {
            textSize = PreferenceStore.getInstance(this).getThemeTextSize();
        } else if (PreferenceStore.getInstance(this).getAltTextSize() != -1) {
            textSize = PreferenceStore.getInstance(this).getAltTextSize();
        }

        if (!TextUtils.isEmpty(PreferenceStore.getInstance(this).getFontStyleFlag()) && PreferenceStore.getInstance(this).getFontStyleFlag().equals("true")) {
            fontWeight = PreferenceStore.getInstance(this).getFontStyle();
        }
        // A theme font style other than -1 overrides the flagged style set just above; the
        // alternate style applies only when the theme style is -1.
        if (PreferenceStore.getInstance(this).getThemeFontStyle() != -1) {
            fontWeight = PreferenceStore.getInstance(this).getThemeFontStyle();
        } else if (PreferenceStore.getInstance(this).getAltFontStyle() != -1) {
            fontWeight = PreferenceStore.getInstance(this).getAltFontStyle();
        }

        if (!TextUtils.isEmpty(PreferenceStore.getInstance(this).getFontStyleFlag()) && PreferenceStore.getInstance(this).getFontStyleFlag().equals("true")) {
            fontWeight = PreferenceStore.getInstance(this).getFontStyle();
        }
        if (PreferenceStore.getInstance(this).getThemeFontStyle() != -1) {
            fontWeight = PreferenceStore.getInstance(this).getThemeFontStyle();
        } else if (PreferenceStore.getInstance(this).getAltFontStyle() != -1) {
            fontWeight = PreferenceStore.getInstance(this).getAltFontStyle();
        }
        // Example: stored spacing 0, theme -1 and default 0.05 give 0.05; a theme value other than
        // -1 always replaces the stored one.
        letterSpacing = PreferenceStore.getInstance(this).getLetterSpacing();
        if (PreferenceStore.getInstance(this).getThemeLetterSpacing() != -1) {
            letterSpacing = PreferenceStore.getInstance(this).getThemeLetterSpacing();
        }
        if (letterSpacing == 0 && PreferenceStore.getInstance(this).getDefaultLetterSpacing() != -1) {
            letterSpacing = PreferenceStore.getInstance(this).getDefaultLetterSpacing();
        }



        // Equal colours would make the text invisible, so a fixed pair is used instead: 0xFFFFBE00
        // background with black text. White on white, for example, lands here.
        if (backgroundColor == textColor) {
            backgroundColor = 0xFFFFBE00;
            textColor = Color.BLACK;
            layout.setBackgroundColor(backgroundColor);
            label.setTextColor(textColor);
        } else {
            // A white background is swapped for 0xFFFFBE00 and transparent text for black, then
            // each colour passes through BaseWidget.opaqueColor.
            backgroundColor = BaseWidget.opaqueColor(backgroundColor == Color.WHITE ? 0xFFFFBE00 : backgroundColor);
            textColor = BaseWidget.opaqueColor(textColor == Color.TRANSPARENT ? Color.BLACK : textColor);
            layout.setBackgroundColor(backgroundColor);
            label.setTextColor(textColor);
        }

        // UiDefaults.textSizeSmall acts as a floor: any smaller resolved size is raised to it.
        if (textSize < UiDefaults.textSizeSmall) {
            label.setTextSize(UiDefaults.textSizeSmall);
        } else {
            label.setTextSize(textSize);
        }
        // setLetterSpacing exists only from API 21, so older devices keep default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            label.setLetterSpacing(letterSpacing);
        }
        // Negative weights, such as an unset -1, are clamped to 0 before
        // TextElement.normalizeStyle maps them to a typeface style.
        if (fontWeight <= 0) {
            fontWeight = 0;
        }
        label.setTypeface(FontLoader.loadTypeface(fontUrl), TextElement.normalizeStyle(fontWeight));


        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        label.setGravity(Gravity.CENTER);
        layout.addView(label, layoutParams);
        setContentView(layout);
        // These static flags are read elsewhere, so they are reset here before the screen closes.
        ViewUtils.appExited = true;
        ViewUtils.appStarted = false;
        ViewUtils.appInForeground = false;
        ItemCallback.enabled = false;
        AppConfig.forceUpdate = false;
        // The Handler posts to the looper of the thread running onCreate, the main thread, so
        // finish runs there after 2000 ms.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ExitActivity.this.finish();
            }
        }, 2000);
    }

}

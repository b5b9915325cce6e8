/*
 * onCreate builds everything in one pass: the WebView with its client, a spinner over it, and the
 * credential fields with a dialog builder and a button listener. It then loads the intent's data
 * URL. The listener answers the request held in authHandler, so authHandler must be set before any
 * dialog button is pressed.
 */
package com.evdelia.webaxn.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * In-app browser: opens the intent's data URL in a WebView that WebAxnWebViewClient drives, with a
 * progress spinner while a page loads and a user name and password dialog for HTTP authentication.
 */
public class WebViewActivity extends Activity {

    View progressView;
    WebView webView;
    HttpAuthHandler authHandler;
    AlertDialog authDialog;
    AlertDialog.Builder authDialogBuilder;
    DialogInterface.OnClickListener authButtonListener;
    View authView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.setWebViewClient(new WebAxnWebViewClient(this));
        progressView = new ProgressBar(this);

        final EditText userText = new EditText(this);
        userText.setHint("User name");
        userText.setSingleLine(true);
        final EditText passwordText = new EditText(this);
        passwordText.setHint("Password");
        // The password variation hides the characters as they are typed.
        passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        LinearLayout credentials = new LinearLayout(this);
        credentials.setOrientation(LinearLayout.VERTICAL);
        credentials.addView(userText);
        credentials.addView(passwordText);
        authView = credentials;
        authDialogBuilder = new AlertDialog.Builder(this);
        // OK answers the pending request with what was typed; Cancel refuses it.
        authButtonListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    authHandler.proceed(userText.getText().toString(), passwordText.getText().toString());
                } else {
                    authHandler.cancel();
                }
            }
        };

        FrameLayout layout = new FrameLayout(this);
        layout.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Added second, so the centred spinner is drawn above the WebView.
        layout.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(layout);
        // The URL is the intent's data, so the caller must start this activity with the page's URI
        // set as its data.
        webView.loadUrl(getIntent().getDataString());
    }
}

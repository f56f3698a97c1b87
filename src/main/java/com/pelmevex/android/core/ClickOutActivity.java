/*
 * Shows the URL from the launching intent in a WebView placed under a 60dp dark gray bar that
 * holds a centered title and a Done button, which closes the activity. onCreate closes at once
 * when the intent has no "url" extra; otherwise it reads the extras, builds the whole layout in
 * code and loads the URL. The back key steps through the WebView's history before it closes the
 * activity.
 */
package com.pelmevex.android.core;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** ClickOutActivity shows the url passed in the intent in a webview
 * below a toolbar with a title and a "Done" button.
 */
public class ClickOutActivity extends Activity {

    /**
     * Both are set from the intent before any view is built; a null title leaves the title view
     * empty.
     */
    private String url;
    private String title;
    /**
     * Only created when onCreate finds a url extra; onBackPressed reads it.
     */
    private WebView webView;

    // Create webview to handle clickthrough URL
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a url extra no layout is built and the activity closes right away.
        if (getIntent().hasExtra("url")) {
            getIntentData();
            createLayout();
        } else {
            finish();
        }


    }

    private void getIntentData() {
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // Titles over 15 characters keep their first 14 and gain an ellipsis. Example: a
        // 20-character title becomes 14 characters plus "...", 17 in all, while a 15-character
        // title is left as it is.
        if (title != null && title.length() > 15) {
            title = title.substring(0, 14) + "...";
        }
    }

    private void createLayout(){
        LinearLayout linearLayout = new LinearLayout(getApplicationContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Vertical order puts the toolbar, added first, above the WebView, which then fills the
        // remaining height.
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        addToolbar(linearLayout);
        addWebViewToLayout(linearLayout);

        setContentView(linearLayout);
    }

    private void addToolbar(LinearLayout linearLayout) {
        // Any exception while building the bar is swallowed, so the page still loads, just without
        // a toolbar.
        try {
            RelativeLayout toolbar = new RelativeLayout(this);
            // 60dp converted to pixels for this screen; at a density of 2.0 the bar is 120px tall.
            int toolbarSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
            toolbar.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, toolbarSizePx));
            toolbar.setBackgroundColor(Color.DKGRAY);
            toolbar.setVisibility(RelativeLayout.VISIBLE);
            toolbar.setGravity(Gravity.CENTER);

            TextView titleTextView = createTitle();
            TextView doneTextView = createDone(titleTextView);

            // Done is added before the title, but RelativeLayout resolves its rules by the title's
            // id whatever the order in which the views were added.
            toolbar.addView(doneTextView);
            toolbar.addView(titleTextView);
            linearLayout.addView(toolbar);
        } catch (Exception e) {
        }
    }

    private TextView createTitle(){
        TextView titleTextView = new TextView(this);
        // Setting the properties for the title TextView.
        titleTextView.setText(title);
        titleTextView.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams titleLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Pinned to both side edges, the title spans the bar's full width, and Gravity.CENTER then
        // centers its text within that width.
        titleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        titleTextView.setLayoutParams(titleLayoutParams);
        titleTextView.setTextColor(Color.WHITE);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        // createDone aligns to this fixed id, so it must stay unique among the bar's children.
        titleTextView.setId(23);
        return titleTextView;
    }

    private TextView createDone(TextView titleTextView){
        TextView doneTextView = new TextView(this);
        // Setting the properties for the done TextView.
        doneTextView.setText("Done");
        RelativeLayout.LayoutParams doneLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Baseline and bottom alignment keep the Done text on the title's line; the right-edge
        // rules and a 20px right margin hold it at the bar's right end.
        doneLayoutParams.addRule(RelativeLayout.ALIGN_BASELINE, titleTextView.getId());
        doneLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, titleTextView.getId());
        doneLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        doneLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        doneLayoutParams.setMargins(0,0,20,0);
        doneTextView.setGravity(Gravity.RIGHT);

        doneTextView.setLayoutParams(doneLayoutParams);
        doneTextView.setTextColor(Color.WHITE);
        doneTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        doneTextView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Closes the activity at once, skipping the WebView history that the back key
                // would walk through.
                finish();
            }
        });
        return doneTextView;
    }

    private void addWebViewToLayout(LinearLayout linearLayout) {
        webView = new WebView(this);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        setWebViewProperties();

        linearLayout.addView(webView);
        webView.loadUrl(url);
    }

    private void setWebViewProperties() {
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled, and on API 17 and above media may start playing without a tap.
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
    }

    @Override
    /**
     * provides extra functionality for device key back button
     */
    public void onBackPressed() {
        // Back first steps through pages visited in the WebView and closes the activity only from
        // the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}

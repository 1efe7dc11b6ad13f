/*
 * Shows a web page from the launching intent inside an in-app WebView, with a title bar, an up
 * button and a print action. onCreate injects dependencies and then builds the WebView once,
 * configures it and loads the URL; a PDF is first wrapped in an embedded viewer URL. The inner
 * WebViewClient shares the activity's progress dialog field: page start shows it and page finish
 * dismisses it. Page finish also rebuilds the menu, whose print item is hidden for PDFs. Links
 * that are not plain http(s), or that point at the configured login path, are handed to other apps
 * through a view intent.
 */
package com.tordevio.app.web;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.view.ColoredProgressDialog;

import javax.inject.Inject;

public class WebDetailActivity extends InjectingActionBarMotionActivity {
    private static final String LOG_TAG = WebDetailActivity.class.getCanonicalName();

    /**
     * Intent extra keys read by this activity; MEDIA_TYPE set to "pdf" (any case) switches both
     * the loading path and the menu.
     */
    public static String URL_EXTRA = "url";
    public static String PAGE_TITLE_EXTRA = "page_title";
    public static String MEDIA_TYPE = "media_type";
    public static String METHOD_GET = "GET";

    protected WebView view;
    protected ViewGroup webViewPlaceholder;
    protected WebViewClient mWebViewClient;
    protected ColoredProgressDialog progressDialog = null;

    @Inject
    protected SessionManager mSessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);

        setContentView(R.layout.activity_web_detail);
        initWebView(savedInstanceState);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        setTitle(getIntent().getStringExtra(PAGE_TITLE_EXTRA));
    }

    protected void initWebView(Bundle savedInstanceState) {
        Log.d(LOG_TAG, "initWebView()");
        webViewPlaceholder = (ViewGroup) findViewById(R.id.webViewContainer);
        // Builds and loads only when no WebView exists yet; otherwise nothing is configured,
        // loaded or added to the container.
        if (view == null) {
            Log.d(LOG_TAG, "initWebView: creating new webview.");
            view = new WebView(this);
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            mWebViewClient = new WebActivityWebViewClient();
            view.setWebViewClient(mWebViewClient);
            view.getSettings().setJavaScriptEnabled(true);
            view.getSettings().setPluginState(WebSettings.PluginState.ON);
            view.getSettings().setBuiltInZoomControls(true);
            view.getSettings().setLoadWithOverviewMode(true);
            view.getSettings().setUseWideViewPort(true);
            view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            view.getSettings().setDatabaseEnabled(true);
            view.getSettings().setDomStorageEnabled(true);

            // Removes any JavaScript interfaces registered under these names, so page script
            // cannot reach objects through them.
            view.removeJavascriptInterface("searchBoxJavaBridge_");
            view.removeJavascriptInterface("accessibility");
            view.removeJavascriptInterface("accessibilityTraversal");

            String urlString = getIntent().getStringExtra(URL_EXTRA);

            loadUrl(urlString);

            WebUtil.handleHardwareAcceleration(view);

            // The WebView is created in code and placed in the layout's container rather than
            // inflated from XML.
            webViewPlaceholder.addView(view);
        }
    }

    public WebView getView() {
        return this.view;
    }

    public WebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.web_detail, menu);

        if (getIntent().hasExtra(MEDIA_TYPE)) {
            // The PDF is shown through a viewer page, so printing is hidden for it; the menu is
            // rebuilt after every page finish.
            if (getIntent().getStringExtra(MEDIA_TYPE).equalsIgnoreCase("pdf")) {
                MenuItem print = menu.findItem(R.id.action_print);
                if (print != null) {
                    print.setVisible(false);
                }
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            // Up behaves like back, so the previous screen is resumed rather than relaunched.
            super.onBackPressed();
            return true;
        } else if (itemId == R.id.action_print) {
            // After printing, control still falls through to the superclass handler.
            print();
        }

        return super.onOptionsItemSelected(item);
    }

    private void loadUrl(String baseUrl) {
        if (getIntent().hasExtra(MEDIA_TYPE) && getIntent().getStringExtra(MEDIA_TYPE) != null) {
            if (getIntent().getStringExtra(MEDIA_TYPE).equalsIgnoreCase("pdf")) {
                // The original URL is appended unencoded as the viewer's url parameter; for
                // example "x.pdf" becomes the viewer URL ending in "url=x.pdf".
                baseUrl = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + baseUrl;
            }
        }

        view.loadUrl(baseUrl);
    }

    public class WebActivityWebViewClient extends WebViewClient {
        /**
         * Becomes true after the first page finish and is never reset, so later cancels of the
         * dialog no longer leave the activity.
         */
        private boolean mHasLoaded = false;

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            Log.d(LOG_TAG, "Page load started: " + url);

            // A dialog only appears when none is showing, so redirects that start several loads
            // reuse one dialog.
            if (WebDetailActivity.this.progressDialog == null) {
                try {
                    WebDetailActivity.this.progressDialog = ColoredProgressDialog.show(WebDetailActivity.this, "Loading", "Loading...", true, true);
                    WebDetailActivity.this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling while nothing has finished loading closes the screen
                            // instead of leaving a blank page.
                            if (!mHasLoaded) {
                                WebDetailActivity.this.onBackPressed();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.w(LOG_TAG, "Error showing progress dialog: " + e.getMessage());
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            WebDetailActivity.this.supportInvalidateOptionsMenu();

            Log.d(LOG_TAG, "Page load finished: " + url);
            if (WebDetailActivity.this.progressDialog != null) {
                try {
                    WebDetailActivity.this.progressDialog.dismiss();
                    // Cleared so the next page start can show a fresh dialog.
                    WebDetailActivity.this.progressDialog = null;
                } catch (Exception e) {
                    Log.i(LOG_TAG, "Error dismissing progress dialog: " + e.getMessage(), e);
                }
            }

            mHasLoaded = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // mConfig is the field inherited from the base activity and injected in onCreate.
            String uri = mConfig.getDriveAxleBaseUrl() + "/login";

            if ((url.startsWith("http:") || url.startsWith("https:")) &&
                    !url.contains(uri)) {

                // Return false so that the url loads as normal
                return false;
            }

            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            boolean isIntentSafe = (intent.resolveActivity(getPackageManager()) != null);

            if (isIntentSafe) {
                WebDetailActivity.this.startActivity(intent);
            } else {
                Log.d(LOG_TAG, "No Intent available to handle action");
            }
            // Returns true even when no app can handle the intent, so the WebView never loads such
            // URLs itself.
            return true;
        }
    }

    private void print() {
        PrintManager printManager = (PrintManager) getSystemService(Context.PRINT_SERVICE);

        String jobName = getString(R.string.app_name) + " Print Job";

        // The adapter renders whatever the WebView currently shows, using default print
        // attributes.
        PrintDocumentAdapter adapter = view.createPrintDocumentAdapter(jobName);
        printManager.print(jobName, adapter, new PrintAttributes.Builder().build());

        Analytics.logEvent(Analytics.WebEvent.WEB_PRINT);
    }
}

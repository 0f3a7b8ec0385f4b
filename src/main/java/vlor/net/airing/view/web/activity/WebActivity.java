/*
 * Shows a web page in an in-app WebView, with an error panel that replaces the page when loading
 * fails or the device is offline. The presenter passes a title and URL to showPage, which
 * normalises the URL and either loads it or shows the offline panel. init configures the WebView
 * settings and clients. The WebViewClient keeps http and https navigation inside the view, updates
 * the app bar title, and on errors calls showError, which fills the panel and sets errorShown.
 * That flag decides whether a tap on the panel retries the stored url. A receiver registered
 * between onStart and onStop resets the cache mode as connectivity changes.
 */
package vlor.net.airing.view.web.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import net.elvinia.app.library.util.Logger2;
import net.elvinia.app.library.view.contract.Contract;

import vlor.net.airing.R;
import vlor.net.airing.utils.FormatUtils;
import vlor.net.airing.utils.NetworkUtils;
import vlor.net.airing.view.base.activity.BaseActivity;
import vlor.net.airing.view.web.contract.WebIntents;
import vlor.net.airing.view.web.presenter.WebPresenterImpl;
import vlor.net.airing.widget.custom.Appbar;

public class WebActivity extends BaseActivity implements WebIntents.WebPageView {

    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.layout_abnormal)
    LinearLayout mEmptyLayout;
    @BindView(R.id.img_abnormal)
    ImageView mEmptyIv;
    @BindView(R.id.text_abnormal)
    TextView mEmptyText;
    @BindView(R.id.text_abnormal_nitify)
    TextView mEmptyNotify;

    /**
     * The address after showPage has normalised it; a retry from the error panel reloads this
     * value.
     */
    private String url;
    /**
     * Set to true only when showError gets a code other than -100, -6 or -8; while it is true, a
     * tap on the error panel does not retry.
     */
    private boolean errorShown;

    /**
     * Replaces the app bar title with the page's own title whenever the WebView reports one.
     */
    WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            getAppbar().setTitleText(title);
        }
    };

    /**
     * Each connectivity broadcast resets the cache mode, with one value while connected and
     * another while offline, so later loads follow the current network state.
     */
    private BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (NetworkUtils.isConnected(context)) {
                mWebView.getSettings().setCacheMode(-1);
            } else {
                mWebView.getSettings().setCacheMode(1);
            }
        }
    };

    @Override
    protected Contract.Presenter createPresenter() {
        return createWebPresenter();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.act_web;
    }

    /**
     * Supplies the presenter returned by createPresenter; a subclass can override it to return a
     * different WebPresenterImpl.
     */
    protected WebPresenterImpl createWebPresenter() {
        return new WebPresenterImpl();
    }

    @Override
    protected void init() {
        // Fills the panel with the offline text up front, so it has content even before showError
        // runs.
        mEmptyIv.setImageResource(R.drawable.icon_no_net);
        mEmptyText.setText("无网络");
        mEmptyNotify.setText("\"只有连接上网络，才能让我离开这儿\"");

        WebSettings webSettings = mWebView.getSettings();
        // setMixedContentMode exists only from API 21, so older versions skip it. Insecure images
        // still show on secure pages, but insecure scripts are blocked.
        if (Build.VERSION.SDK_INT >= 21) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webSettings.setBlockNetworkImage(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // When NetworkUtils.isConnected returns false, the cache is preferred over the network.
        if (NetworkUtils.isConnected(this)) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);

        mWebView.setWebViewClient(new WebViewClient() {
            // Always returns true, so the WebView never navigates on its own: http and https links
            // are loaded into this view explicitly, and other schemes go to an external app.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Non-http(s) links are handed to other apps
                if (!FormatUtils.startsWithIgnoreCase("http:", url) && !FormatUtils.startsWithIgnoreCase("https:", url)) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {
                        ;
                    }
                } else {
                    mWebView.loadUrl(url);
                }

                return true;
            }

            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts the load of any page with a certificate error instead of
                // proceeding.
                handler.cancel();
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The loading text stays until onPageFinished or the chrome client's title
                // callback replaces it.
                appbar.setTitleText("加载中...");
            }

            public void onPageFinished(WebView view, String url) {
                appbar.setTitleText(view.getTitle());
            }

            public void onReceivedError(WebView view, final int errorCode, String description, String failingUrl) {
                // showError picks the panel content from the code before the panel is shown over
                // the page.
                showError(errorCode);
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
        });
        mWebView.setWebChromeClient(chromeClient);
    }

    @Override
    public void showPage(String title, String url) {
        // A null or empty title falls back to a fixed default text.
        if (!TextUtils.isEmpty(title)) {
            appbar.setTitleText(title);
        } else {
            appbar.setTitleText("标题");
        }

        this.url = url;
        if (!TextUtils.isEmpty(url)) {
            this.url = url = url.trim();
            if (FormatUtils.startsWithIgnoreCase("www.", url)) {
                this.url = "http://" + url;
            }
        }
        Logger2.info("url: " + this.url);

        // When offline nothing is loaded; code -100 selects the no-network panel.
        if (NetworkUtils.isConnected(this)) {
            mWebView.loadUrl(this.url);
        } else {
            showError(-100);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.layout_abnormal)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_abnormal:
                // A retry clears the WebView cache so the reload goes to the network, then hides
                // the panel. It is skipped while errorShown marks a missing page. When offline,
                // the tap only refreshes the no-network text.
                if (NetworkUtils.isConnected(this)) {
                    if (!errorShown) {
                        mWebView.clearCache(true);
                        mWebView.loadUrl(url);
                        mEmptyLayout.setVisibility(View.GONE);
                    }
                } else {
                    showError(-100);
                }
                break;
        }
    }

    @Override
    public void onAppbarClick(View view, int id) {
        // Id 1 finishes the screen; other ids go to the superclass.
        if (id == Appbar.LEFT_IMAGE) {
            finish();
        } else {
            super.onAppbarClick(view, id);
        }
    }

    @Override
    public void onBackPressed() {
        // While the error panel is visible, the screen closes at once instead of stepping back
        // through the WebView history.
        if (mEmptyLayout.getVisibility() == View.VISIBLE) {
            finish();
        } else if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // This registration is paired with the unregister in onStop; unregistering a receiver that
        // is not registered throws, so the two calls must stay in step.
        this.registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    @Override
    public void onStop() {
        super.onStop();
        this.unregisterReceiver(this.connectivityReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check and the reset stop a second pass from touching a destroyed WebView.
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    private void showError(int code) {
        // -100 is this class's own no-network code, passed from showPage and onClick. Codes -6 and
        // -8 get a message that allows a retry, and any other code is treated as a missing page
        // that cannot be retried.
        if (-100 == code) {
            errorShown = false;
            mEmptyIv.setImageResource(R.drawable.icon_no_net);
            mEmptyText.setText("无网络");
            mEmptyNotify.setText("\"只有连接上网络，才能让我离开这儿\"");
        } else if (-6 != code && -8 != code) {
            errorShown = true;
            mEmptyIv.setImageResource(R.drawable.icon_no_data);
            mEmptyText.setText("抱歉，您访问的页面不存在…");
            mEmptyNotify.setText("");
        } else {
            errorShown = false;
            mEmptyIv.setImageResource(R.drawable.icon_no_net);
            mEmptyText.setText("网络不给力");
            mEmptyNotify.setText("\"点击重新加载\"");
        }
    }
}

package vlor.net.airing.account;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import vlor.net.airing.AppTestRunner;
import vlor.net.airing.R;
import vlor.net.airing.TestServer;
import vlor.net.airing.view.account.activity.MobileActivity;
import vlor.net.airing.view.account.contract.MobileContract;
import vlor.net.airing.view.web.activity.WebActivity;
import vlor.net.airing.view.web.contract.WebIntents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The agreement page from the login screen; the in-app web page with its offline and error panels. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class WebTest {

    @Test
    public void agreementFromTheLoginScreen() {
        Application app = RuntimeEnvironment.getApplication();
        MobileActivity mobile = Robolectric.buildActivity(MobileActivity.class, MobileContract.createIntent(app)).setup().get();
        AccUi.tap(mobile.findViewById(R.id.tv_account_protocol));
        // The link starts WebActivity asynchronously, so the next started activity is polled
        // before it is read.
        TestServer.waitFor(() -> shadowOf(mobile).peekNextStartedActivity() != null, 5000);
        WebActivity web = AccUi.next(mobile, WebActivity.class);
        assertNotNull(AccUi.text(web, "用户协议"));
        // The agreement URL is the server's base URL followed by o/pages/protocol.
        assertEquals(TestServer.get().baseUrl() + "o/pages/protocol", shadowOf(webView(web)).getLastLoadedUrl());
    }

    @Test
    public void webPagePanelsAndBack() {
        Application app = RuntimeEnvironment.getApplication();
        // With an empty title the page still shows 标题.
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                WebIntents.createIntent(app, "", " www.example.com/a ")).setup().get();
        WebView wv = webView(web);
        ShadowWebView sw = shadowOf(wv);
        assertEquals("http://www.example.com/a", sw.getLastLoadedUrl());
        assertNotNull(AccUi.text(web, "标题"));
        View panel = web.findViewById(R.id.layout_abnormal);
        TextView text = web.findViewById(R.id.text_abnormal);

        // a missing page: no retry
        WebViewClient client = sw.getWebViewClient();
        // Code -2 brings up the missing-page text; tapping that panel leaves it shown and clears
        // no cache.
        client.onReceivedError(wv, -2, "host", "http://www.example.com/a");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("抱歉，您访问的页面不存在…", text.getText().toString());
        AccUi.tap(panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertFalse(sw.wasClearCacheCalled());

        // a weak network: the panel offers a retry, which reloads without the cache
        client.onReceivedError(wv, -6, "connect", "http://www.example.com/a");
        assertEquals("网络不给力", text.getText().toString());
        AccUi.tap(panel);
        assertEquals(View.GONE, panel.getVisibility());
        assertTrue(sw.wasClearCacheCalled());
        assertEquals("http://www.example.com/a", sw.getLastLoadedUrl());

        // back walks the page history while there is one
        sw.setCanGoBack(true);
        // When the web view can go back, back calls goBack once and the activity stays open.
        web.onBackPressed();
        assertEquals(1, sw.getGoBackInvocations());
        assertFalse(web.isFinishing());
        // the appbar's back leaves at once, once
        AccUi.tap(leftImage(web));
        assertTrue(web.isFinishing());
        assertEquals(1, sw.getGoBackInvocations());
    }

    @Test
    public void offlinePanel() {
        Application app = RuntimeEnvironment.getApplication();
        // Null active network info counts as offline, so the page shows the offline panel instead
        // of loading the URL.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WebActivity web = Robolectric.buildActivity(WebActivity.class,
                WebIntents.createIntent(app, "帮助", "http://127.0.0.1/help")).setup().get();
        assertEquals(View.VISIBLE, web.findViewById(R.id.layout_abnormal).getVisibility());
        assertEquals("无网络", ((TextView) web.findViewById(R.id.text_abnormal)).getText().toString());
        assertEquals(null, shadowOf(webView(web)).getLastLoadedUrl());
        // back over the panel leaves the page
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    static WebView webView(WebActivity web) {
        return web.findViewById(R.id.webview);
    }

    static View leftImage(WebActivity web) {
        return ((vlor.net.airing.widget.custom.Appbar) web.findViewById(R.id.appbar)).getLeftImageView();
    }
}

/*
 * Hosts a WebView that loads one fixed page with JavaScript, DOM storage and cookies enabled and
 * caching turned off. When a page finishes loading, the WebView is shown and the loading view is
 * removed. Links open inside the same WebView, and Back steps through its history.
 */
package its.home.onlinedating;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity4 extends AppCompatActivity {
    private WebView for_web;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main4);
        for_web = findViewById(R.id.for_web);
        for_web.getSettings().setJavaScriptEnabled(true);
        for_web.getSettings().setAllowFileAccess(true);
        for_web.getSettings().setLoadWithOverviewMode(true);
        for_web.getSettings().setUseWideViewPort(true);
        for_web.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        for_web.getSettings().setDomStorageEnabled(true);
        for_web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        for_web.getSettings().setSaveFormData(true);
        for_web.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        for_web.getSettings().setBuiltInZoomControls(true);
        // Scale 1 percent is the smallest allowed, so with overview mode and a wide viewport the
        // page starts zoomed out to the width of the view.
        for_web.setInitialScale(1);
        for_web.getSettings().setSupportZoom(true);
        for_web.getSettings().setLoadsImagesAutomatically(true);
        // Safe browsing exists only from API 26, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            for_web.getSettings().setSafeBrowsingEnabled(true);
        for_web.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        for_web.getSettings().setAppCacheEnabled(true);
        for_web.getSettings().setEnableSmoothTransition(true);
        CookieManager.getInstance().setAcceptCookie(true);
        for_web.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        CookieManager.getInstance().setAcceptThirdPartyCookies(for_web, true);
        for_web.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                for_web.setVisibility(View.VISIBLE);
                findViewById(R.id.loading).setVisibility(View.GONE);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

        });
        for_web.loadUrl("https://help-site.example/comeon/help.php");

    }

    @Override
    public void onBackPressed() {
        if (for_web.canGoBack()) {
            for_web.goBack();
        }
    }
}

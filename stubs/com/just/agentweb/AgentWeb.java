// Stand-in for AgentWeb (com.just.agentweb): puts a WebView (with a thin progress bar) into a parent view and loads a URL in it.
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

public class AgentWeb {
    public interface WebLifeCycle {
        void onPause();

        void onResume();

        void onDestroy();
    }

    private final WebView webView;
    private final WebLifeCycle lifeCycle;

    private AgentWeb(WebView webView) {
        this.webView = webView;
        lifeCycle = new WebLifeCycle() {
            public void onPause() {
                webView.onPause();
            }

            public void onResume() {
                webView.onResume();
            }

            public void onDestroy() {
                View box = (View) webView.getParent();
                if (box != null && box.getParent() instanceof ViewGroup) ((ViewGroup) box.getParent()).removeView(box);
                webView.destroy();
            }
        };
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static Builder with(Fragment fragment) {
        return new Builder(fragment.requireActivity());
    }

    public WebLifeCycle getWebLifeCycle() {
        return lifeCycle;
    }

    public void clearWebCache() {
        webView.clearCache(true);
    }

    /** Back goes back in the page history when it can (true); anything else is left to the caller (false). */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK || !webView.canGoBack()) return false;
        webView.goBack();
        return true;
    }

    /** Every step of the setup chain. */
    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private boolean indicator;
        private WebView webView;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        public Builder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public Builder setWebView(WebView webView) {
            this.webView = webView;
            return this;
        }

        /**
         * In this stub createAgentWeb() and ready() only return the same builder, and the WebView
         * is made, placed and loaded all in go(); in the library createAgentWeb() already builds
         * the AgentWeb and ready() prepares it, and each returns its own builder type.
         */
        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            WebView web = webView != null ? webView : new WebView(activity);
            web.getSettings().setJavaScriptEnabled(true);
            web.getSettings().setDomStorageEnabled(true);
            web.setWebViewClient(new WebViewClient()); // links open in this view, not in a browser
            if (web.getParent() instanceof ViewGroup) ((ViewGroup) web.getParent()).removeView(web);
            FrameLayout box = new FrameLayout(activity);
            box.addView(web, new FrameLayout.LayoutParams(-1, -1));
            if (indicator) {
                ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                box.addView(bar, new FrameLayout.LayoutParams(-1, (int) (3 * activity.getResources().getDisplayMetrics().density)));
                web.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int progress) {
                        bar.setProgress(progress);
                        bar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
                    }
                });
            }
            if (parent != null) parent.addView(box, params != null ? params : new ViewGroup.LayoutParams(-1, -1));
            if (url != null) web.loadUrl(url);
            return new AgentWeb(web);
        }
    }
}

/*
 * Shows the member's consumption statistics as a web page in a ProgressWebView, or a login prompt
 * when no user is logged in. The page address is consumeCountUrl with the user id appended as the
 * rm query parameter, built whenever initData or setLoginState finds the user logged in.
 * JavaScript is enabled for the page, and the prompt's button opens the SMS login screen.
 */
package com.pelvaro.smokepay.fragment;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ClientCertRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.cydavio.library.activity.BaseFragment;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.ProgressWebView;

/**
 * 我的消费统计
 */
public class ConsumptionStatisticalFragment extends BaseFragment {

    private ProgressWebView webView;
    /**
     * Starts as the bare address and is replaced by the address carrying the user id before any
     * page loads.
     */
    private String url = ApiUrls.consumeCountUrl;
    //view
    private RelativeLayout unloginLayout;
    private Button loginButton;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String bundle) {
        return inflater.inflate(R.layout.fragment_consumption_statistial, container, false);
    }

    @Override
    public void initView() {
        webView = (ProgressWebView) findView(R.id.mWebView);
        unloginLayout = (RelativeLayout) findView(R.id.rlUnlogin);
        loginButton = (Button) findView(R.id.btnUnlogin);

        // The statistics page runs with JavaScript enabled and without on-screen zoom controls.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(LoginSmsModeActivity.class);
            }
        });
    }

    @Override
    public void initData() {
        if (url != null) {
            if (AppPrefs.getInstance().isLoggedIn()) {
                unloginLayout.setVisibility(View.GONE);
                // For user id 42, the loaded address is consumeCountUrl followed by "?rm=42".
                url = ApiUrls.consumeCountUrl + "?rm=" + AppPrefs.getInstance().getUserId();
                webView.loadUrl(url);
            } else {
                unloginLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Logging in rebuilds the address with the current user id and reloads the page, while logging
     * out only shows the prompt over the page.
     */
    public void setLoginState(boolean loggedIn) {
        if (loggedIn) {
            unloginLayout.setVisibility(View.GONE);
            url = ApiUrls.consumeCountUrl + "?rm=" + AppPrefs.getInstance().getUserId();
            webView.loadUrl(url);
        } else {
            unloginLayout.setVisibility(View.VISIBLE);
        }
    }
}

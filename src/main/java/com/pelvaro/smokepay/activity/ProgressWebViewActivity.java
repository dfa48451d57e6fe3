/*
 * Shows a web page in a ProgressWebView with a title bar, a network-error panel with a refresh
 * button, and an optional share button. Page script can call back into the app through a bridge
 * registered as "PageJump". initData takes the URL from the extra or from the launch Intent's data
 * path, appends the user id and platform as query parameters, and loads it. onActivityResult
 * reloads the page with the current user id after a login started from the bridge, and passes scan
 * results to the page's appScanCodeRes function. loginPending, set by the bridge's login, stops
 * back navigation from walking through web history.
 */
package com.pelvaro.smokepay.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ClientCertRequest;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.login.LoginSmsModeActivity;
import com.pelvaro.smokepay.activity.mine.NoticesActivity;
import com.pelvaro.smokepay.activity.purse.PurseAgentMsgActivity;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.widget.ProgressWebView;
import com.pelvaro.smokepay.widget.ShareDialogs;
import com.pelvaro.smokepay.activity.CaptureActivity;

import org.json.JSONObject;

public class ProgressWebViewActivity extends Activity {


    private LinearLayout actionBarRoot;
    private ProgressWebView webView;
    private String url;
    private String title;
    private TextView goBackView, shareView;
    private ImageView messageIcon;
    private TextView titleView;
    private View errorView;
    private Button refreshButton;
    /**
     * Set by onReceivedError and cleared only by the refresh button. While it is set,
     * onPageFinished leaves the error panel visible.
     */
    private boolean loadError;
    /**
     * Only ever set to true, never reset. After a bridge login, the back key and actionFinish
     * close the activity instead of going back through web history.
     */
    private boolean loginPending; //登录状态标识
    /**
     * The URL with rm and p parameters added; the refresh button reloads this.
     */
    private String currentUrl;
    private Context context = this;
    /**
     * Comes from the "shareInfo" extra. When it is null, the share button is hidden and the
     * bridge's setShareUrl does nothing.
     */
    private ShareInfo shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_progress_webview);
        initViews();
        initData();
    }

    public void initViews() {
        messageIcon = (ImageView) findViewById(R.id.ivMsg);
        webView = (ProgressWebView) findViewById(R.id.webview);
        titleView = (TextView) findViewById(R.id.tvTitle);
        errorView = findViewById(R.id.rlNetWorkError);
        refreshButton = (Button) findViewById(R.id.btnRefresh);
        goBackView = (TextView) findViewById(R.id.tvGoback);
        shareView = (TextView) findViewById(R.id.tvShare);


        // Starts at 50% scale. Wide viewport and overview mode are set below as well.
        webView.setInitialScale(50);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDisplayZoomControls(false);
        // Pages can call the JsBridge methods marked @JavascriptInterface through the name
        // PageJump.
        webView.addJavascriptInterface(new JsBridge(context), "PageJump");

        //支持离线缓存
        webView.getSettings().setDomStorageEnabled(true);
        // 8 * 1024 * 1024 = 8,388,608 bytes.
        webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024); //设置网页缓存的最大值
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        webView.getSettings().setAppCachePath(appCachePath);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        webView.getSettings().setBuiltInZoomControls(true); // 设置显示缩放按钮
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.getSettings().setDisplayZoomControls(false); // 隐藏缩放按钮

        actionBarRoot = (LinearLayout) findViewById(R.id.action_bar_root);
        // Applies only from API 19 (KITKAT) up to but not including API 21 (LOLLIPOP).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            actionBarRoot.setFitsSystemWindows(true);
        }

        //使用自定义的WebViewClient
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                return super.shouldOverrideKeyEvent(view, event);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                super.onReceivedClientCertRequest(view, request);
            }

            // A load error shows a toast and the error panel, and marks loadError so
            // onPageFinished keeps the panel shown.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                ToastUtils.show(ProgressWebViewActivity.this.context, "网络或服务器发生问题");
                loadError = true;
                errorView.setVisibility(View.VISIBLE);
            }

            // Hides the error panel only when no error has been reported since the last refresh.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!loadError) {
                    errorView.setVisibility(View.GONE);
                }
            }
        });


        // Clears loadError before reloading, so a successful reload's onPageFinished can hide the
        // panel.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadError = false;
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
            }
        });
    }


    public void initData() {
        Intent intent = getIntent();
        title = intent.getStringExtra("extra:title");
        url = intent.getStringExtra("extra:url");
        shareInfo = (ShareInfo) intent.getSerializableExtra("shareInfo");

        //标题栏处理
        titleView.setText(!TextUtils.isEmpty(title) ? title : "");
        // The page's own title is shown only when no title extra was given.
        webView.setWebViewTitlListener(new ProgressWebView.TitleListener() {
            @Override
            public void onTitleReceived(String title) {
                if (TextUtils.isEmpty(ProgressWebViewActivity.this.title)) {
                    titleView.setText(title);
                }
            }
        });

        // Without a URL extra, the data path is used with its first character dropped. Example:
        // path "/pages/a.html" becomes "pages/a.html".
        if (url == null) {
            url = getIntent().getData().getPath();
            url = url.substring(1, url.length());
        }

        // Example with user id 7: "a.html?x=1" becomes "a.html?x=1&rm=7&p=android", and "a.html"
        // becomes "a.html?rm=7&p=android".
        if (url.contains("?")) {
            currentUrl = url + "&rm=" + AppPrefs.getInstance().getUserId() + "&p=android";
        } else {
            currentUrl = url + "?rm=" + AppPrefs.getInstance().getUserId() + "&p=android";
        }

        if (shareInfo != null) {
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }

        if (currentUrl != null)
            webView.loadUrl(currentUrl);

        //如果打开后界面是发现界面,设置一个返回按钮
        if (!TextUtils.isEmpty(title) && title.equals("发现")) {
            goBackView.setVisibility(View.VISIBLE);
            goBackView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else
                        finish();
                }
            });
        }

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

    }

    /**
     * Each share callback posts its message to the UI thread with runOnUiThread before showing the
     * toast, so the callbacks can run on any thread.
     */
    private void showShareDialog() {
        ShareDialogs.createDialog(context, false, shareInfo, new ShareDialogs.ShareCallback() {
            @Override
            public void onSuccess(final String message) {
                ProgressWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, message);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                ProgressWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, message);
                    }
                });
            }

            @Override
            public void onCancel(final String message) {
                ProgressWebViewActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.show(context, message);
                    }
                });
            }
        }).show();
    }

    /**
     * Methods called from page script run on a WebView thread rather than the UI thread.
     * setShareUrl changes the shareInfo fields that the share dialog later reads.
     */
    private class JsBridge {
        Context context;

        public JsBridge(Context context) {
            this.context = context;
        }

        /**
         * 传递分享地址
         * @param contentUrl  :分享的地址
         * @param shareTitle : 分享的标题
         * @param shareContent ： 分享的内容
         */
        @JavascriptInterface
        public void setShareUrl(String contentUrl, String shareTitle, String shareContent) {
            if (shareInfo != null) {
                shareInfo.setShareUrl(contentUrl);
                shareInfo.setShareTitle(shareTitle);
                shareInfo.setShareContent(shareContent);
            }
        }

        /**
         * 成为vip
         */
        @JavascriptInterface
        public void becomeVip() {
            // Opens the agent/VIP screen from a page request.
            startActivity(new Intent(ProgressWebViewActivity.this, PurseAgentMsgActivity.class));
        }

        /**
         * 登录
         */
        @JavascriptInterface
        public void login() {
            // Sets the flag before starting login. Request code 4121 makes onActivityResult reload
            // the page with the new user id.
            loginPending = true;

            Intent intent = new Intent(ProgressWebViewActivity.this.context, LoginSmsModeActivity.class);
            intent.putExtra("startActivityForResult", true);
            startActivityForResult(intent, 4121);
        }


        /**
         * 扫码获取
         */
        @JavascriptInterface
        public void Capture() {

            // Starts the scanner with request code 4256; the "from" extra names this activity as
            // the caller.
            Intent cameraScan = new Intent(ProgressWebViewActivity.this.context, CaptureActivity.class);
            cameraScan.putExtra("from", "ProgressWebViewActivity");
            startActivityForResult(cameraScan, 4256);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    /**
     * Opens notices only for a logged-in user; otherwise the click does nothing.
     */
    public void msg(View view) {
        if (AppPrefs.getInstance().isLoggedIn()) {
            startActivity(new Intent(this, NoticesActivity.class));
        }
    }

    /**
     * A page titled "发现" always closes. Other pages go back in web history when possible, unless a
     * bridge login has happened.
     */
    public void actionFinish(View view) {
        //如果界面是发现界面,直接finish掉当前界面
        if (!TextUtils.isEmpty(title) && title.equals("发现")) {
            finish();
        }
        //如果页面不为发现
        else {
            //如果页面可以向上回退,就不finish
            if (webView.canGoBack() && !loginPending) {
                webView.goBack();
            } else
                finish();
        }
    }

    /**
     * The back key goes back in web history only when there is history and no bridge login has
     * happened. Otherwise it falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean onKeyDown;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack() && !loginPending) {
            webView.goBack();
            onKeyDown = true;
        } else {
            onKeyDown = super.onKeyDown(keyCode, event);
        }
        return onKeyDown;
    }

    /**
     * Results other than RESULT_OK are ignored. Code 4121 rebuilds currentUrl from the original
     * url with the user id now stored and reloads it. Code 4256 passes the scanned text to the
     * page.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode != RESULT_OK)
            return;

        //登录成功后走此回调方法
        if (requestCode == 4121) {
            //刷新数据
            if (url.contains("?")) {
                currentUrl = url + "&rm=" + AppPrefs.getInstance().getUserId() + "&p=android";
            } else {
                currentUrl = url + "?rm=" + AppPrefs.getInstance().getUserId() + "&p=android";
            }
            if (currentUrl != null)
                webView.loadUrl(currentUrl);
        } else if (requestCode == 4256) {
            // JSONObject.quote turns the text into a quoted, escaped JS string. Each % is then
            // replaced with %25 because javascript: URLs are percent-decoded before they run.
            // Example: scan "a%20b" is quoted as "a%20b" in quotes, sent as "a%2520b", and reaches
            // the page as "a%20b".
            String scanResultString = data.getStringExtra("scanResultString");
            // 扫码结果作为JS字符串字面量传入,防止注入
            webView.loadUrl("javascript:appScanCodeRes(" + JSONObject.quote(scanResultString).replace("%", "%25") + ")");
        }
    }
}

/*
 * About screen: shows the app version name, opens the user agreement in a web view, offers to dial
 * a support line after a confirmation dialog, and checks the server for a newer version. The
 * versionCode read once in initView is compared with the server's latest code, and only a newer
 * one is handed to UpdateManager together with the minimum version. The screen registers with
 * EventBus in initView to mirror unread-message state on the message icon, refreshes that icon
 * from AppPrefs in onResume, and unregisters in onDestroy.
 */
package com.pelvaro.smokepay.activity.mine;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback;
import com.cydavio.library.utils.ToastUtils;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.api.ApiUrls;
import com.pelvaro.smokepay.api.VersionApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.Version;
import com.pelvaro.smokepay.bean.wrapper.VersionWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.UpdateManager;
import com.pelvaro.smokepay.widget.ConfirmDialog;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionText;
    private View versionRow;
    private View agreementRow;
    private View phoneRow;
    private int versionCode ;
    private TextView versionTopText;
    private ImageView msgIcon;

    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.activity_about_us);
    }

    @Override
    public void initView() {
        msgIcon = (ImageView) findViewById(R.id.ivMsg);
        // Paired with the unregister in onDestroy, so onEventMainThread receives events only while
        // this screen exists.
        EventBus.getDefault().register(this);

        versionText = (TextView) findViewById(R.id.tvVer);
        versionTopText = (TextView) findViewById(R.id.tvVerTop);
        versionRow = findViewById(R.id.rlVersion);
        agreementRow = findViewById(R.id.rlAgreement);
        phoneRow = findViewById(R.id.rlPhone);

        // The same formatted version name fills both the header text and the row text.
        versionText.setText(String.format(getString(R.string.version_about_us),
                CommonUtil.getVersionName(context)));
        versionTopText.setText(String.format(getString(R.string.version_about_us),
                CommonUtil.getVersionName(context)));
        try {
            // If the lookup fails, versionCode stays 0, so any server version above 0 counts as
            // newer.
            versionCode =getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        phoneRow.setOnClickListener(this);
        agreementRow.setOnClickListener(this);
        versionRow.setOnClickListener(this);

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlVersion:
                checkUpdate();
                break;
            case R.id.rlAgreement:
                Intent intent = new Intent(context, ProgressWebViewActivity.class);
                // The target screen reads these two extras as its title and the page to load.
                intent.putExtra("extra:title","用户协议");
                intent.putExtra("extra:url", ApiUrls.showContentUrl);
                startActivity(intent);
                break;
            case R.id.rlPhone:
                new ConfirmDialog(context, new ConfirmDialog.PermissionDialogListener() {
                    @Override
                    public void onConfirm() {
                        // This intent places the call directly, with no dialer step, which is why
                        // the ConfirmDialog asks first.
                        Intent phoneIntent =  new Intent(  "android.intent.action.CALL");
                        Uri data = Uri.parse("tel:400-123-4567");
                        phoneIntent.setData(data);
                        // 没有拨号权限时不拨打
                        if (ActivityCompat.checkSelfPermission(AboutUsActivity.this, "android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        startActivity(phoneIntent);
                    }

                    @Override
                    public void onCancel() {

                    }
                },"是否拨打电话：400-123-4567").show();
                break;
        }
    }

    private void checkUpdate() {
        //获取最新的版本号
        VersionApi versionApi = new VersionApi();
        versionApi.getNewVersion(new HttpCallback() {
            @Override
            public void onSuccess(String jsonStr, int cmd, int seq) {
                //获取到版本号之后
                VersionWrapper versionWrapper = new Gson().fromJson(jsonStr, VersionWrapper.class);
                Version version = versionWrapper.getData();
                // Null data ends the check silently; a failed request also shows nothing, since
                // onFailure is empty.
                if (version != null) {
                    // Example: installed versionCode 12 with lastVersion "12" shows the up-to-date
                    // toast; lastVersion "13" parses minVersion and 13 and calls startUpdate. Both
                    // strings are parsed with Integer.parseInt.
                    if (versionCode >= Integer.parseInt(version.getLastVersion())) {
                        ToastUtils.show(context, "当前已经是最新版本");
                    } else {
                        int minVersion = Integer.parseInt(version.minVersion);
                        int lastVersionCode = Integer.parseInt(version.getLastVersion());
                        startUpdate(lastVersionCode, version.getLastVersionName(),minVersion,version.getUpdateUrl(),version.getUpdateContext());
                    }
                }
            }

            @Override
            public void onFailure(String failJson, int cmd, int seq) {

            }
        });
    }

    /**
     * The versionCode parameter is the server's latest code and hides the field of the same name.
     */
    private void startUpdate(int versionCode, String lastVersionName,int minVersion,String updateUrl,String updateContent) {

        UpdateManager updateManager = new UpdateManager(this.context);
        updateManager.setVersion(versionCode, lastVersionName, minVersion, updateUrl, updateContent, new UpdateManager.UpdateEventListener() {
        });
        updateManager.showUpdateDialog(false);
    }


    /**
     * EventBus handler: an "unReadMessage" event's Boolean body sets the icon's selected state.
     */
    public void onEventMainThread(EventBusEntity entity) {
        if (entity.getName().equals("unReadMessage")) {
            boolean hasUnReadMessage = (Boolean) entity.getBody();
            if (hasUnReadMessage) {
                msgIcon.setSelected(true);
            } else {
                msgIcon.setSelected(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Logged-out users do not see the icon at all; msg below also requires a login.
        if (AppPrefs.getInstance().isLoggedIn()) {
            msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
            msgIcon.setVisibility(View.VISIBLE);
        }else {
            msgIcon.setVisibility(View.GONE);
        }
        super.onResume();
    }

    /**
     * Opens NoticesActivity only for a logged-in user; otherwise the tap does nothing.
     */
    public void msg(View view) {
        if(AppPrefs.getInstance().isLoggedIn())
            startActivity(new Intent(this, NoticesActivity.class));
    }
}

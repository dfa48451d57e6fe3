/*
 * Settings screen with rows for avatar, nickname and feedback, plus an unread-message icon. An
 * avatar change flows from PhotoPicker into onActivityResult, which crops the image. The crop
 * result is compressed and uploaded with a token from AvatarApi.getUploadAuth. The stored key is
 * then sent to AvatarApi.uploadAvatar, and the URL returned is saved as the user's portrait and
 * displayed. The activity is an EventBus subscriber from initView until onDestroy. "unReadMessage"
 * events toggle the message icon's selected state, and onResume also resyncs that state from
 * AppPrefs.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.BitmapUtils;
import com.cydavio.library.utils.ToastUtils;
import com.cydavio.library.utils.UniqueIdUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.api.AvatarApi;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.User;
import com.pelvaro.smokepay.bean.wrapper.StringWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.ImageCropUtil;
import com.pelvaro.smokepay.utils.UploadConfigFactory;
import com.pelvaro.smokepay.widget.PhotoPicker;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private View headIconRow;
    private View nickNameRow;
    private View feedbackRow;
    private ImageView userIcon;
    /**
     * Shared by the navigation cases in onClick; each case overwrites it before starting an
     * activity.
     */
    private Intent intent;
    private Dialog loadingDialog;

    private ImageView msgIcon;

    @Override
    public void initContentView(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initView() {
        headIconRow = findViewById(R.id.rlHeadIcon);
        nickNameRow = findViewById(R.id.rlNickName);
        feedbackRow = findViewById(R.id.rlFeedback);
        userIcon = (ImageView) findViewById(R.id.ivUserIcon);
        headIconRow.setOnClickListener(this);
        nickNameRow.setOnClickListener(this);
        feedbackRow.setOnClickListener(this);
        msgIcon = (ImageView) findViewById(R.id.ivMsg);

        // Paired with the unregister in onDestroy. EventBus delivers events to onEventMainThread
        // on the main thread, so that method can touch views directly.
        EventBus.getDefault().register(this);
    }

    @Override
    public void initData() {
        loadingDialog = CommonUtil.createLoadingDialog(context);
        ImageLoader.getInstance().displayImage(AppPrefs.getInstance().getUser().getPortrait(), userIcon,
                CommonUtil.getDisplayImageOptions(R.mipmap.pic_head_portrait));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlNickName:
                intent = new Intent(context, ModifyNikeNameActivity.class);
                startActivity(intent);
                break;
            case R.id.rlHeadIcon:
                showAvatarPicker();
                break;
            case R.id.rlFeedback:
                intent = new Intent(context, FeedbackActivity.class);
                startActivity(intent);
                break;
        }
    }

    private void showAvatarPicker() {
        PhotoPicker pw = new PhotoPicker(this);
        pw.showPicker(false, "");
    }

    /**
     * Posts an EventBusEntity named "login" with body true once the new portrait is saved, so
     * other subscribers can react. This class itself handles only "unReadMessage".
     */
    private void postLoginEvent() {
        EventBusEntity event = new EventBusEntity();
        event.setName("login");
        event.setBody(true);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Only RESULT_OK is handled, so a cancelled pick or crop does nothing. Request codes 1 and
        // 3 start a crop; the two crop request codes turn the cropped bitmap into bytes and upload
        // them.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    // Code 1 passes the returned intent to cropFromIntent, while code 3 calls
                    // cropFromCamera without using the intent.
                    case 1:
                        ImageCropUtil.cropFromIntent(data, this);
                        break;
                    // 当启动裁切功能后，对裁切后的图片进行处理
                    case ImageCropUtil.REQUEST_CROP:
                        Bitmap bitmap = ImageCropUtil.getCroppedBitmap(data, null, 0);
                        // The bitmap is compressed with quality argument 50, and the resulting
                        // stream's bytes are what gets uploaded.
                        byte[] bytes = BitmapUtils.compress(bitmap, 50).toByteArray();
                        uploadAvatar(bytes);
                        break;
                    case 3:
                        ImageCropUtil.cropFromCamera(this);
                        break;
                    case ImageCropUtil.REQUEST_CROP_CAMERA:
                        Bitmap highBitmap = ImageCropUtil.getCroppedBitmap(data, null, 0);
                        byte[] highBytes = BitmapUtils.compress(highBitmap, 50).toByteArray();
                        uploadAvatar(highBytes);
                        break;

                }
                break;
            default:
                break;
        }
    }

    /**
     * A two-step upload: first fetch an upload token, then put the bytes to storage. The loading
     * dialog stays up through both steps plus saveAvatarUrl, and every failure path dismisses it.
     */
    private void uploadAvatar(final byte[] bytes) {
        loadingDialog.show();
        new AvatarApi().getUploadAuth(new HttpCallback2() {
            @Override
            public void onSuccess(String result, int arg1, int arg2) {
                // The token arrives as the response's data string and is passed to put as its
                // third argument.
                StringWrapper wrapper = new Gson().fromJson(result, StringWrapper.class);
                UploadManager uploadManager = new UploadManager(UploadConfigFactory.createUploadConfig());
                uploadManager.put(bytes,
                        "resources/uploads/app/member/" + UniqueIdUtils.generate() + ".png",
                        wrapper.getData(), new UpCompletionHandler() {
                            @Override
                            public void complete(String key, ResponseInfo info, JSONObject response) {
                                // On success the stored object's "key" from the response JSON goes
                                // to saveAvatarUrl. A failed upload only closes the dialog, with
                                // no toast.
                                if (info.isOK()) {
                                    String url = null;
                                    try {
                                        url = response.getString("key");
                                        saveAvatarUrl(url);
                                    } catch (JSONException e) {
                                        loadingDialog.dismiss();
                                        e.printStackTrace();
                                    }
                                } else {
                                    loadingDialog.dismiss();
                                }
                            }
                        }, null);
            }

            @Override
            public void onFailure(String reason, int arg1, int arg2) {
                loadingDialog.dismiss();
                ToastUtils.show(context, reason);
            }
        });
    }

    /**
     * The server turns the uploaded key into the portrait URL returned in data. That URL, not the
     * key, is saved to the user, shown in the icon, and followed by the login event.
     */
    private void saveAvatarUrl(String url) {
        new AvatarApi().uploadAvatar(url, new HttpCallback2() {
            @Override
            public void onSuccess(String result, int arg1, int arg2) {
                loadingDialog.dismiss();
                StringWrapper wrapper = new Gson().fromJson(result, StringWrapper.class);
                User user = AppPrefs.getInstance().getUser();
                user.setPortrait(wrapper.getData());
                AppPrefs.getInstance().saveUserInfo(new Gson().toJson(user));
                ImageLoader.getInstance().displayImage(wrapper.getData(), userIcon,
                        CommonUtil.getDisplayImageOptions(R.mipmap.pic_head_portrait));
                postLoginEvent();
            }

            @Override
            public void onFailure(String reason, int arg1, int arg2) {
                loadingDialog.dismiss();
                ToastUtils.show(context, reason);
            }
        });
    }

    public void onEventMainThread(EventBusEntity event) {
        if (event.getName().equals("unReadMessage")) {
            // The body of an event with this name is cast to Boolean, so it must carry one.
            if ((Boolean) event.getBody()) {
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
        // Resyncs the icon from AppPrefs on every resume, in addition to the live event updates.
        msgIcon.setSelected(AppPrefs.getInstance().hasUnReadMessage());
        super.onResume();
    }

    /**
     * Opens the notices screen only for a logged-in user; otherwise the tap does nothing.
     */
    public void msg(View v) {
        if (AppPrefs.getInstance().isLoggedIn())
            startActivity(new Intent(this, NoticesActivity.class));
    }
}

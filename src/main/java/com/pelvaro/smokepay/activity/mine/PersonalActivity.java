/*
 * Shows and edits the signed-in member's profile. initData fills the option lists, fetches the
 * profile from MemberApi, caches it through AppPrefs and fills the labels. Row taps open pick
 * dialogs, an address picker, a nickname screen or a photo picker. Their results only change the
 * on-screen labels and the province and city fields until the commit button sends everything in
 * one updateMemberInfo call. A new portrait goes through a chain of calls: upload token, cloud
 * upload, then saving the stored key. The chain ends by posting a "login" event that this activity
 * also receives.
 */
package com.pelvaro.smokepay.activity.mine;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.BitmapUtils;
import com.cydavio.library.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydavio.library.utils.FileNameUtils;
import com.google.gson.Gson;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.address.AddrSelectActivity;
import com.pelvaro.smokepay.api.AvatarApi;
import com.pelvaro.smokepay.api.MemberApi;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.ItemName;
import com.pelvaro.smokepay.bean.User;
import com.pelvaro.smokepay.bean.wrapper.StringWrapper;
import com.pelvaro.smokepay.bean.wrapper.UserWrapper;
import com.pelvaro.smokepay.session.AppPrefs;
import com.pelvaro.smokepay.utils.ImageCropUtil;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.UploadConfigFactory;
import com.pelvaro.smokepay.widget.PersonalInfoDialog;
import com.pelvaro.smokepay.widget.PhotoPicker;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends BaseActivity implements View.OnClickListener {

    private TextView logoutText;
    private RelativeLayout headPortraitRow;
    private ImageView headPortraitImage;
    private RelativeLayout nickNameRow;
    private TextView nickNameText;
    private RelativeLayout authRow;
    private TextView authStatusText;
    private RelativeLayout sexRow;
    private TextView sexText;
    private RelativeLayout ageRow;
    private TextView ageText;
    private RelativeLayout smokeAgeRow;
    private TextView smokeAgeText;
    private RelativeLayout oftenSmokeRow;
    private TextView oftenSmokeText;
    private RelativeLayout locationRow;
    private TextView locationText;
    private Button commitButton;
    /**
     * Province and city names, set from the loaded profile or from the address picker result. They
     * are sent as they stand on commit and given back to the picker as its starting selection.
     */
    private String province;
    private String city;
    /**
     * Brand choices for the multi-select dialog. The list the dialog returns replaces it, so the
     * next dialog opens with that list, selection flags included.
     */
    private ArrayList<ItemName> brandList = new ArrayList<>();
    private ArrayList<ItemName> genderList = new ArrayList<>();
    /**
     * Shared loading dialog, shown when a request starts and dismissed when that request ends in
     * success or failure.
     */
    private Dialog progressDialog;
    /**
     * Used only to launch the address picker.
     */
    private Intent intent;
    private ArrayList<ItemName> smokeAgeList = new ArrayList<>();
    private ArrayList<ItemName> ageList = new ArrayList<>();
    private TextView warmPromptText;

    @Override
    public void initContentView(Bundle savedInstanceState, String intentAction) {
        setContentView(R.layout.activity_personal);
    }

    @Override
    public void initView() {
        logoutText = (TextView) findViewById(R.id.tvLoginOut);
        headPortraitRow = (RelativeLayout) findViewById(R.id.rlHeadPortrait);
        headPortraitImage = (ImageView) findViewById(R.id.ivHeadPortrait);
        nickNameRow = (RelativeLayout) findViewById(R.id.rlNickName);
        nickNameText = (TextView) findViewById(R.id.tvNickName);
        authRow = (RelativeLayout) findViewById(R.id.rlPersonalInfoAuth);
        authStatusText = (TextView) findViewById(R.id.tvPersonalInfoAuth);
        sexRow = (RelativeLayout) findViewById(R.id.rlSex);
        sexText = (TextView) findViewById(R.id.tvSex);
        ageRow = (RelativeLayout) findViewById(R.id.rlAge);
        ageText = (TextView) findViewById(R.id.tvAge);
        smokeAgeRow = (RelativeLayout) findViewById(R.id.rlSmokeAge);
        smokeAgeText = (TextView) findViewById(R.id.tvSmokeAge);
        oftenSmokeRow = (RelativeLayout) findViewById(R.id.rlOftenSmoke);
        oftenSmokeText = (TextView) findViewById(R.id.tvOftenSmoke);
        locationRow = (RelativeLayout) findViewById(R.id.rlLocation);
        locationText = (TextView) findViewById(R.id.tvLocation);
        warmPromptText = (TextView) findViewById(R.id.tvImp);
        commitButton = (Button) findViewById(R.id.btnCommit);

        commitButton.setOnClickListener(this);
        logoutText.setOnClickListener(this);
        headPortraitRow.setOnClickListener(this);
        nickNameRow.setOnClickListener(this);
        authRow.setOnClickListener(this);
        sexRow.setOnClickListener(this);
        oftenSmokeRow.setOnClickListener(this);
        ageRow.setOnClickListener(this);
        smokeAgeRow.setOnClickListener(this);
        locationRow.setOnClickListener(this);

        progressDialog = CommonUtil.createLoadingDialog(context);
    }

    @Override
    public void initData() {
        progressDialog = CommonUtil.createLoadingDialog(context);
        // Registration must happen before postLoginEvent can run, so that onEventMainThread
        // receives the event; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // The option lists must be filled before any row tap opens a dialog over them.
        initOptionData();
        loadUserInfo();
        // The prompt is formatted with the stored degree value, or with "100" when no common info
        // is saved or its value is empty.
        CommonInfo commonInfo = AppPrefs.getInstance().getCommonInfo();
        if (commonInfo != null && !TextUtils.isEmpty(commonInfo.getDegreeValue())) {
            warmPromptText.setText(String.format(getString(R.string.personal_info_warm_prompt), commonInfo.getDegreeValue()));
        } else {
            warmPromptText.setText(String.format(getString(R.string.personal_info_warm_prompt), "100"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers EventBusEntity posts here on the main thread. Only a "login" event whose
     * body is true refreshes the nickname, read from the user AppPrefs holds. For "login" events
     * the body is unboxed as a boolean, so posters must send a Boolean.
     */
    public void onEventMainThread(EventBusEntity event) {
        if (event.getName().equals("login")) {
            boolean result = (boolean) event.getBody();
            if (result) {
                User user = AppPrefs.getInstance().getUser();
                nickNameText.setText(user.getNickname());
            }
        }
    }

    /**
     * Fetches the profile and saves its data object as JSON through AppPrefs, so later getUser
     * calls see the server copy. It then fills the portrait and the labels. Province and city are
     * set here too, so a commit sends them even if the address picker was never used, e.g. "P" and
     * "C" show as "PC" with no separator.
     */
    private void loadUserInfo() {
        progressDialog.show();
        new MemberApi().getPersonalInfo(new HttpCallback2() {
            @Override
            public void onSuccess(String response, int action, int what) {
                UserWrapper wrapper = new Gson().fromJson(response, UserWrapper.class);
                String json = new Gson().toJson(wrapper.getData());
                AppPrefs.getInstance().saveUserInfo(json);

                ImageLoader.getInstance().displayImage(wrapper.getData().getPortrait(), headPortraitImage, CommonUtil.getRoundedDisplayOptions(R.mipmap.icon_head_portrait));

                ageText.setText(wrapper.getData().getAge());
                nickNameText.setText(wrapper.getData().getNickname());
                smokeAgeText.setText(wrapper.getData().getStartSmokeAge());
                sexText.setText(wrapper.getData().getSex());
                oftenSmokeText.setText(wrapper.getData().getLoveBrands());
                province = wrapper.getData().getProvinceName();
                city = wrapper.getData().getCityName();
                locationText.setText(province + city);
                // The member counts as verified only when ifVerify equals "1". A null, empty or
                // other value shows the unverified text with the label deselected.
                if (!TextUtils.isEmpty(wrapper.getData().getIfVerify()) && wrapper.getData().getIfVerify().equals("1")) {
                    authStatusText.setSelected(true);
                    authStatusText.setText("已认证");
                } else {
                    authStatusText.setSelected(false);
                    authStatusText.setText("未认证");
                }
                progressDialog.dismiss();
            }

            @Override
            public void onFailure(String error, int action, int what) {
                ToastUtils.show(context, error);
                progressDialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clears the session through AppPrefs and closes this screen.
            case R.id.tvLoginOut:
                AppPrefs.getInstance().logout();
                finish();
                break;
            case R.id.rlHeadPortrait:
                showPhotoPicker();
                break;
            case R.id.rlNickName:
                // Request code 4258 is matched in onActivityResult, which reads the "nickName"
                // extra.
                openActivityForResult(ModifyNikeNameActivity.class, 4258);
                break;
            case R.id.rlPersonalInfoAuth:
                // Started without a result; onResume re-reads the verification state when this
                // screen comes back.
                openActivity(PersonalRealInfoActivity.class);
                break;
            case R.id.rlSex:
                // Single-choice dialogs report through onNameSelected. The chosen name goes only
                // into the label until commit sends it.
                PersonalInfoDialog genderDialog = new PersonalInfoDialog(this, "请选择您的性别", genderList, PersonalInfoDialog.EnumType.LV,
                        new PersonalInfoDialog.OnSelectListener() {
                            @Override
                            public void onNameSelected(String name) {
                                sexText.setText(name);
                            }

                            @Override
                            public void onItemsSelected(ArrayList<ItemName> list) {
                            }

                            @Override
                            public void onClose() {

                            }

                        });
                genderDialog.show();
                break;
            case R.id.rlAge:
                PersonalInfoDialog ageDialog = new PersonalInfoDialog(this, "请选择您的年龄", ageList, PersonalInfoDialog.EnumType.LV,
                        new PersonalInfoDialog.OnSelectListener() {
                            @Override
                            public void onNameSelected(String name) {
                                ageText.setText(name);
                            }

                            @Override
                            public void onItemsSelected(ArrayList<ItemName> list) {
                            }

                            @Override
                            public void onClose() {

                            }

                        });
                ageDialog.show();
                break;
            case R.id.rlSmokeAge:
                PersonalInfoDialog smokeDialog = new PersonalInfoDialog(this, "请选择您的烟龄", smokeAgeList, PersonalInfoDialog.EnumType.LV,
                        new PersonalInfoDialog.OnSelectListener() {
                            @Override
                            public void onNameSelected(String name) {
                                smokeAgeText.setText(name);
                            }

                            @Override
                            public void onItemsSelected(ArrayList<ItemName> list) {
                            }

                            @Override
                            public void onClose() {

                            }

                        });
                smokeDialog.show();
                break;
            case R.id.rlOftenSmoke:
                // The brand dialog is multi-select and reports through onItemsSelected, not
                // onNameSelected.
                PersonalInfoDialog brandDialog = new PersonalInfoDialog(this, "请选择您常抽的品牌", brandList, PersonalInfoDialog.EnumType.GV,
                        new PersonalInfoDialog.OnSelectListener() {
                            @Override
                            public void onNameSelected(String name) {

                            }

                            @Override
                            public void onItemsSelected(ArrayList<ItemName> list) {
                                // Joins the names of items flagged as selected with commas and
                                // drops the trailing comma, e.g. selected items A and B give
                                // "A,B". With none selected, the label keeps its old text and a
                                // toast asks for a choice.
                                brandList = list;
                                StringBuffer brandStr = new StringBuffer();
                                for (int i = 0; i < brandList.size(); i++) {
                                    if (brandList.get(i).isSelect()) {
                                        brandStr.append(brandList.get(i).getName()).append(",");
                                    }
                                }
                                if (brandStr.length() > 0) {
                                    brandStr.deleteCharAt(brandStr.length() - 1);
                                    oftenSmokeText.setText(brandStr.toString());
                                } else {
                                    ToastUtils.show(context, "请选择您常抽的品牌");
                                }

                            }

                            @Override
                            public void onClose() {

                            }

                        });
                brandDialog.show();
                break;
            case R.id.rlLocation:
                // Passes the current province and city plus the "extra:nodistrict" flag. The
                // result comes back under request code 4.
                intent = new Intent(context, AddrSelectActivity.class);
                intent.putExtra("extra:province", province);
                intent.putExtra("extra:city", city);
                intent.putExtra("extra:nodistrict", true);
                startActivityForResult(intent, 4);
                break;
            case R.id.btnCommit:
                // Sends whatever the labels currently show, plus the province and city fields.
                // Success only shows a toast; the cached user in AppPrefs is not updated here.
                progressDialog.show();
                new MemberApi().updateMemberInfo(ageText.getText().toString(), province, city, sexText.getText().toString(),
                        smokeAgeText.getText().toString(), oftenSmokeText.getText().toString(), nickNameText.getText().toString(), new HttpCallback2() {
                            @Override
                            public void onSuccess(String response, int action, int what) {
                                ToastUtils.show(context, "修改成功");
                                progressDialog.dismiss();
                            }

                            @Override
                            public void onFailure(String error, int action, int what) {
                                // Failure closes the dialog and shows the error message.
                                progressDialog.dismiss();
                                ToastUtils.show(context, error);
                            }
                        });
                break;
        }
    }

    private void showPhotoPicker() {
        new PhotoPicker(this).showPicker(false, "");
    }

    @Override
    protected void onResume() {
        User user = AppPrefs.getInstance().getUser();
        if (user != null) {
            if (!TextUtils.isEmpty(user.getIfVerify()) && user.getIfVerify().equals("1")) {
                authStatusText.setSelected(true);
                authStatusText.setText("已认证");
            } else {
                authStatusText.setSelected(false);
                authStatusText.setText("未认证");
            }

        }
        super.onResume();
    }

    /**
     * Posts a "login" event with body true to the default bus. onEventMainThread here, like any
     * other registered subscriber, receives it and refreshes the nickname.
     */
    private void postLoginEvent() {
        EventBusEntity event = new EventBusEntity();
        event.setName("login");
        event.setBody(true);
        EventBus.getDefault().post(event);
    }

    /**
     * First step of the portrait chain: gets an upload token from AvatarApi, then uploads the
     * bytes with Qiniu's UploadManager under a fresh ".png" key in the member uploads path. The
     * dialog shown here stays up across the steps and is dismissed when a step fails or when
     * savePortraitUrl finishes.
     */
    private void uploadPortrait(final byte[] data) {
        progressDialog.show();
        new AvatarApi().getUploadAuth(new HttpCallback2() {
            @Override
            public void onSuccess(String response, int action, int what) {
                StringWrapper wrapper = new Gson().fromJson(response, StringWrapper.class);

                UploadManager uploadManager = new UploadManager(UploadConfigFactory.createUploadConfig());
                String photoName = "resources/uploads/app/member/" + FileNameUtils.newFileName() + ".png";

                // The token is wrapper.getData(); the last argument, the upload options, is null.
                uploadManager.put(data, photoName, wrapper.getData(), new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        // On success, the "key" from the storage response goes on to
                        // savePortraitUrl. A missing "key" throws JSONException and ends the chain
                        // with the dialog dismissed. A failed upload only dismisses the dialog and
                        // shows no toast.
                        if (info.isOK()) {
                            try {
                                String savePath = res.getString("key");
                                savePortraitUrl(savePath);
                            } catch (JSONException e) {
                                progressDialog.dismiss();
                                e.printStackTrace();
                            }
                        } else {
                            progressDialog.dismiss();
                        }
                    }
                }, null);

            }

            @Override
            public void onFailure(String error, int action, int what) {
                progressDialog.dismiss();
                ToastUtils.show(context, error);
            }
        });
    }

    /**
     * Second step: registers the stored key with the server, whose response data is the portrait
     * URL. That URL is written into the cached user, saved back as JSON and shown in the round
     * image, then announced with postLoginEvent.
     */
    private void savePortraitUrl(String savePath) {
        new AvatarApi().uploadAvatar(savePath, new HttpCallback2() {
            @Override
            public void onSuccess(String response, int action, int what) {
                progressDialog.dismiss();
                StringWrapper wrapper = new Gson().fromJson(response, StringWrapper.class);
                User user = AppPrefs.getInstance().getUser();
                user.setPortrait(wrapper.getData());
                String json = new Gson().toJson(user);
                AppPrefs.getInstance().saveUserInfo(json);
                ImageLoader.getInstance().displayImage(wrapper.getData(), headPortraitImage,
                        CommonUtil.getRoundedDisplayOptions(R.mipmap.icon_head_portrait));
                postLoginEvent();

            }

            @Override
            public void onFailure(String error, int action, int what) {
                progressDialog.dismiss();
                ToastUtils.show(context, error);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; any other result code is ignored, so the branches
        // below only read data on success.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    // Code 1 hands the returned intent to ImageCropUtil.cropFromIntent, and code 3
                    // calls cropFromCamera. Their crop results come back below under their own
                    // request codes.
                    case 1:
                        ImageCropUtil.cropFromIntent(data, this);
                        break;
                    case ImageCropUtil.REQUEST_CROP:
                        // Each crop result passes the cropped bitmap to BitmapUtils.compress with
                        // 50 and uploads the resulting bytes through uploadPortrait.
                        uploadPortrait(BitmapUtils.compress(ImageCropUtil.getCroppedBitmap(data, null, 0), 50).toByteArray());
                        break;
                    case 3:
                        ImageCropUtil.cropFromCamera(this);
                        break;
                    case 4:
                        // The address picker's extras replace province and city, and the label
                        // shows them joined with no separator.
                        province = data.getStringExtra("extra:province");
                        city = data.getStringExtra("extra:city");
                        locationText.setText(province + city);
                        break;
                    case ImageCropUtil.REQUEST_CROP_CAMERA:
                        uploadPortrait(BitmapUtils.compress(ImageCropUtil.getCroppedBitmap(data, null, 0), 50).toByteArray());
                        break;
                    case 4258:
                        // The nickname screen started with request code 4258 returns the new name
                        // in the "nickName" extra; it changes only the label until commit.
                        String nickName = data.getStringExtra("nickName");
                        nickNameText.setText(nickName);
                        break;
                }
                break;
        }

    }

    /**
     * Fills the brand, gender, smoke-age and age option lists in display order. It appends, so
     * each call adds another full set; initData calls it once.
     */
    public void initOptionData() {
        ItemName itemName1 = new ItemName();
        itemName1.setName("熊猫");
        brandList.add(itemName1);

        ItemName itemName2 = new ItemName();
        itemName2.setName("中南海");
        brandList.add(itemName2);

        ItemName itemName3 = new ItemName();
        itemName3.setName("黄山");
        brandList.add(itemName3);

        ItemName itemName4 = new ItemName();
        itemName4.setName("苏烟");
        brandList.add(itemName4);

        ItemName itemName5 = new ItemName();
        itemName5.setName("利群");
        brandList.add(itemName5);

        ItemName itemName6 = new ItemName();
        itemName6.setName("玉溪");
        brandList.add(itemName6);

        ItemName itemName7 = new ItemName();
        itemName7.setName("钻石");
        brandList.add(itemName7);

        ItemName itemName8 = new ItemName();
        itemName8.setName("芙蓉王");
        brandList.add(itemName8);

        ItemName itemName9 = new ItemName();
        itemName9.setName("双喜");
        brandList.add(itemName9);

        ItemName itemName10 = new ItemName();
        itemName10.setName("云烟");
        brandList.add(itemName10);

        ItemName itemName11 = new ItemName();
        itemName11.setName("七匹狼");
        brandList.add(itemName11);

        ItemName itemName12 = new ItemName();
        itemName12.setName("中华");
        brandList.add(itemName12);

        ItemName item3 = new ItemName();
        item3.setName("女");
        genderList.add(item3);

        ItemName item1 = new ItemName();
        item1.setName("男");
        genderList.add(item1);

        ItemName item2 = new ItemName();
        item2.setName("保密");
        genderList.add(item2);

        ItemName sm1 = new ItemName();
        sm1.setName("1年以下");
        smokeAgeList.add(sm1);

        ItemName sm2 = new ItemName();
        sm2.setName("1-3年");
        smokeAgeList.add(sm2);

        ItemName sm3 = new ItemName();
        sm3.setName("3-6年");
        smokeAgeList.add(sm3);

        ItemName sm4 = new ItemName();
        sm4.setName("7-10年");
        smokeAgeList.add(sm4);

        ItemName sm5 = new ItemName();
        sm5.setName("10年以上");
        smokeAgeList.add(sm5);

        ItemName am1 = new ItemName();
        am1.setName("18岁以下");
        ageList.add(am1);

        ItemName am2 = new ItemName();
        am2.setName("18-25岁");
        ageList.add(am2);

        ItemName am3 = new ItemName();
        am3.setName("26-35岁");
        ageList.add(am3);

        ItemName am4 = new ItemName();
        am4.setName("36-45岁");
        ageList.add(am4);

        ItemName am5 = new ItemName();
        am5.setName("46-55岁");
        ageList.add(am5);

        ItemName am6 = new ItemName();
        am6.setName("55岁以上");
        ageList.add(am6);
    }
}

/*
 * Binds the store info views; a tap on the phone row asks for the call permission and then offers
 * to dial the store number. The click handler builds a one-item permission list for HiPermission,
 * and only its onFinish callback acts, showing a ConfirmDialog with storePhone whose confirm
 * starts an ACTION_CALL intent. A Handler rotates through the notices list in the AutoTextView,
 * one notice per message, going back to the first after the last. initData does nothing.
 */
package com.pelvaro.smokepay.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragment;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Notice;
import com.pelvaro.smokepay.widget.AutoTextView;
import com.pelvaro.smokepay.widget.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;
import me.weyye.hipermission.PermissionItem;

public class StoreInfoFragment extends BaseFragment {

    private TextView storeAddress;
    private RelativeLayout phoneLayout;
    private TextView phoneText;
    private TextView salesText;

    /**
     * Number to dial; it is checked for empty only after the permission flow finishes.
     */
    private String storePhone;
    private AutoTextView noticeView;

    /**
     * Index into notices of the notice now shown; handleMessage keeps it within 0 to size-1.
     */
    private int noticeIndex = 0;
    private ArrayList<Notice> notices;
    // Shows the next notice on each message, wrapping around at the end
    Handler noticeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Example: with three notices the index goes 0, 1, 2 and then back to 0. notices must
            // be set and non-empty before any message is handled, since it is read here.
            if (noticeIndex >= notices.size() - 1) {
                noticeIndex = 0;
            } else {
                noticeIndex++;
            }
            noticeView.next();
            noticeView.setText(notices.get(noticeIndex).getContent());

            super.handleMessage(msg);
        }
    };

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String contentClass) {
        return inflater.inflate(R.layout.fragment_store_info, container, false);
    }

    @Override
    public void initView() {
        storeAddress = (TextView) findView(R.id.tvStoreAddr);
        phoneLayout = (RelativeLayout) findView(R.id.rlStorePhone);
        phoneText = (TextView) findView(R.id.tvStorePhone);
        salesText = (TextView) findView(R.id.tvPerennialSales);
        noticeView = (AutoTextView) findView(R.id.atvNotice);

        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<PermissionItem> permissions = new ArrayList<>();
                // CALL_PHONE is the only permission requested; the label and icon are what the
                // prompt shows for it.
                permissions.add(new PermissionItem(Manifest.permission.CALL_PHONE, "电话", R.drawable.permission_ic_phone));

                HiPermission.create(getActivity())
                        .permissions(permissions)
                        .title("允许千米寻拨打电话")
                        .msg("请允许千米寻拨打电话，否则无法和商家语音交流")
                        .checkMutiPermission(new PermissionCallback() {
                            // The other callbacks are empty, so closing or denying the prompt
                            // leaves the screen as it is.
                            @Override
                            public void onClose() {
                            }

                            @Override
                            public void onFinish() {

                                // An empty storePhone ends the flow here with no dialog.
                                if (!TextUtils.isEmpty(storePhone)) {
                                    new ConfirmDialog(getActivity(), new ConfirmDialog.PermissionDialogListener() {
                                        @Override
                                        public void onConfirm() {

                                            Intent intent = new Intent(Intent.ACTION_CALL);
                                            // ACTION_CALL with a tel: URI dials directly, which is
                                            // why CALL_PHONE is requested first.
                                            intent.setData(Uri.parse("tel:" + storePhone));
                                            startActivity(intent);
                                        }

                                        @Override
                                        public void onCancel() {

                                        }
                                    }, "是否拨打电话：" + storePhone).show();
                                }
                            }

                            @Override
                            public void onDeny(String permission, int position) {
                            }

                            @Override
                            public void onGuarantee(String permission, int position) {
                            }
                        });
            }
        });
    }

    @Override
    public void initData() {

    }
}

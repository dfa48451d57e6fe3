/*
 * Renders delivery addresses as list rows and lets each row delete or edit its address. getView
 * inflates or reuses a row, fills it from the item at that position, and wires two buttons. Delete
 * calls AddressApi with the item's id behind a shared loading dialog. On success it posts two
 * EventBus events, one asking for the address list to be updated and one carrying the removed id.
 * Edit opens AddressActivity with the id and, for the default address, a default flag. The adapter
 * never removes the item from its own data itself.
 */
package com.pelvaro.smokepay.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.greenrobot.event.EventBus;
import com.cydavio.library.adapter.BaseListAdapter;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.address.AddressActivity;
import com.pelvaro.smokepay.api.AddressApi;
import com.pelvaro.smokepay.bean.DeliveryAddress;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.utils.CommonUtil;

/**
 * 配送地址adapter
 */
public class DeliveryAddressAdapter extends BaseListAdapter<DeliveryAddress> {

    Context context;
    /**
     * One API object, made in the constructor, serves the delete calls from every row.
     */
    private AddressApi api;
    /**
     * A single loading dialog is shared by all rows. It is shown when delete is tapped and
     * dismissed in both the success and failure callbacks.
     */
    private Dialog loadingDialog;

    public DeliveryAddressAdapter(Context context) {
        super(context);
        this.context = context;
        api = new AddressApi();
        // The dialog is built once against the constructor's context, so it stays tied to that
        // context for the adapter's lifetime.
        loadingDialog = CommonUtil.createLoadingDialog(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DeliveryAddress address = getItem(position);
        final AddressViewHolder viewHolder;

        // Rows are inflated only when the list offers no recycled view. The holder stored in the
        // tag lets reused rows skip the findViewById lookups.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_addr, parent, false);
            viewHolder = new AddressViewHolder();
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.phoneView = (TextView) convertView.findViewById(R.id.tvPhone);
            viewHolder.defaultView = (TextView) convertView.findViewById(R.id.tvDefault);
            viewHolder.addrView = (TextView) convertView.findViewById(R.id.tvAddr);
            viewHolder.editView = (TextView) convertView.findViewById(R.id.tvEdit);
            viewHolder.deleteView = (TextView) convertView.findViewById(R.id.tvDelete);
            viewHolder.dividerView = convertView.findViewById(R.id.vDivdier);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (AddressViewHolder) convertView.getTag();
        }

        // The last row hides its divider and every other row shows it. Both branches are needed
        // because a recycled view may still carry the state of an earlier position.
        if (position == getCount() - 1) {
            viewHolder.dividerView.setVisibility(View.GONE);
        } else {
            viewHolder.dividerView.setVisibility(View.VISIBLE);
        }

        viewHolder.nameView.setText(address.getReceiver());
        viewHolder.phoneView.setText(address.getPhoneNum());
        // Address and house number are concatenated directly, with no separator between them.
        viewHolder.addrView.setText(address.getAddress() + address.getHouseNum());
        // The default label shows only when the flag is exactly the string "1". A null, empty or
        // any other value hides it, and the isEmpty check keeps equals from running on null.
        if (!TextUtils.isEmpty(address.getIsDefault()) && address.getIsDefault().equals("1")) {
            viewHolder.defaultView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.defaultView.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, so a recycled row acts on its current position and
        // not on the one it was first created for.
        viewHolder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingDialog.show();
                // The id is read through getItem(position) at tap time, not from the address
                // captured at bind time.
                api.deleteAddress(getItem(position).getId(), new HttpCallback2() {
                    @Override
                    public void onSuccess(String msg, int code, int arg) {
                        loadingDialog.dismiss();
                        ToastUtils.show(mContext, "删除成功");

                        // Two separate events are posted in order: first "updateAddressList" with
                        // no body, then "deleteId" whose body is the deleted address's id.
                        EventBusEntity entity = new EventBusEntity();
                        entity.setName("updateAddressList");
                        EventBus.getDefault().post(entity);

                        EventBusEntity entity1 = new EventBusEntity();
                        entity1.setName("deleteId");
                        entity1.setBody(getItem(position).getId());
                        EventBus.getDefault().post(entity1);
                    }

                    @Override
                    public void onFailure(String msg, int code, int arg) {
                        // On failure only the dialog is closed; no message is shown and no event
                        // is posted.
                        loadingDialog.dismiss();
                    }
                });
            }
        });

        viewHolder.editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, AddressActivity.class);
                intent.putExtra("memberAddressId", getItem(position).getId());
                // The "default" extra is added only for the same "1" flag tested above. For other
                // addresses the extra is absent rather than false.
                if (!TextUtils.isEmpty(getItem(position).getIsDefault()) && getItem(position).getIsDefault().equals("1")) {
                    intent.putExtra("default", true);
                }
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches a row's child views. It is stored in the row's tag so that reused rows skip the
     * lookups.
     */
    static class AddressViewHolder {
        private TextView nameView;
        private TextView phoneView;
        private TextView defaultView;
        private TextView addrView;
        private TextView editView;
        private TextView deleteView;
        private View dividerView;
    }
}

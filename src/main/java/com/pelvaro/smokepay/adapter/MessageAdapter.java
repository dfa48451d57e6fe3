/*
 * Binds messages to list rows that show the time, a category title, the content and a link button.
 * The title is chosen from the message's type code. The link button is visible only when the
 * message has a URL. Tapping it opens ProgressWebViewActivity with the message's URL and title.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.activity.ProgressWebViewActivity;
import com.pelvaro.smokepay.bean.Message;

/**
 * 消息列表adapter
 */
public class MessageAdapter extends BaseListAdapter<Message> {

    Context context;

    public MessageAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are reused through the holder stored in the view's tag, so every field below is set
        // again on each bind.
        final Message message = getItem(position);
        final MessageViewHolder viewHolder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_notices, parent, false);
            viewHolder = new MessageViewHolder();
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.tvContent);
            viewHolder.webView = (TextView) convertView.findViewById(R.id.tvWeb);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MessageViewHolder) convertView.getTag();
        }
        // INVISIBLE rather than GONE keeps the button's space in the row, so the layout does not
        // shift between messages with and without a link.
        if (!TextUtils.isEmpty(message.getUrl())) {
            viewHolder.webView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.webView.setVisibility(View.INVISIBLE);
        }
        // The listener is replaced on each bind and looks up the item at this row's position when
        // tapped, so a recycled row opens its current message.
        viewHolder.webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ProgressWebViewActivity.class);
                // The web screen receives the URL and title under the "extra:url" and
                // "extra:title" keys.
                intent.putExtra("extra:url", getItem(position).getUrl());
                intent.putExtra("extra:title", getItem(position).getTitle());
                mContext.startActivity(intent);
            }
        });

        viewHolder.timeView.setText(message.getCreateTime());

        // Type "1" maps to transaction messages and "2" to notices. Every other value, including
        // unknown codes, falls through to activity messages. getType must not return null here,
        // because equals is called on it.
        if (message.getType().equals("1")) {
            viewHolder.titleView.setText("交易消息");
        } else if (message.getType().equals("2")) {
            viewHolder.titleView.setText("通知消息");
        } else {
            viewHolder.titleView.setText("活动消息");
        }
        viewHolder.contentView.setText(message.getContent());
        return convertView;
    }

    static class MessageViewHolder {
        private TextView timeView;
        private TextView titleView;
        private TextView contentView;
        private TextView webView;
    }
}

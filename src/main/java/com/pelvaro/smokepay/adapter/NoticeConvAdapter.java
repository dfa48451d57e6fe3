/*
 * Renders the notice center list, where each entry is either one of three system message
 * categories or a chat conversation. getView reuses or inflates a row and switches on the integer
 * type. Types 1 to 3 get a fixed icon and a fixed title. Type 4 gets a conversation icon, the
 * entry's own title and a digest of its last chat message, rendered through the EaseUI smiley
 * converter. All four types share the same unread badge logic, hide the official label and show
 * the last time.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseSmileUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.NoticeConv;

public class NoticeConvAdapter extends BaseListAdapter<NoticeConv> {

    /**
     * Kept for the EaseUI helpers in the conversation branch, which take a Context.
     */
    Context context;

    public NoticeConvAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NoticeConv conversation = getItem(position);
        NoticeConvViewHolder holder;
        // Inflates only when there is no recycled view and caches every child view in the holder
        // tag for later binds.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_notice_center, parent, false);
            holder = new NoticeConvViewHolder();
            holder.iconLayout = (RelativeLayout) convertView.findViewById(R.id.rlIcon);
            holder.typeIcon = (ImageView) convertView.findViewById(R.id.ivType);
            holder.unReadView = (TextView) convertView.findViewById(R.id.tvUnRead);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.officialView = (TextView) convertView.findViewById(R.id.tvOfficial);
            holder.timeView = (TextView) convertView.findViewById(R.id.tvTime);
            holder.dividerView = convertView.findViewById(R.id.v_h);
            holder.contentView = (TextView) convertView.findViewById(R.id.tvContent);

            convertView.setTag(holder);
        } else {
            holder = (NoticeConvViewHolder) convertView.getTag();
        }
        // Here the first row, not the last, hides its divider. Both branches are needed so that
        // recycled rows are reset.
        if (position == 0) {
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
        // 1: 交易消息, 2: 通知消息, 3: 活动消息, 4: 会话
        switch (conversation.getType()) {
            case 1:
                holder.typeIcon.setImageResource(R.mipmap.icon_transaction);
                holder.titleView.setText("交易消息");
                // The badge is shown only for a non-zero count, so 5 displays as "5" and 0 hides
                // the badge. Adding "" turns the int into a String, so setText does not treat the
                // number as a string resource id.
                if (conversation.getUnReadNum() != 0) {
                    holder.unReadView.setText(conversation.getUnReadNum() + "");
                    holder.unReadView.setVisibility(View.VISIBLE);
                } else {
                    holder.unReadView.setVisibility(View.GONE);
                }
                // The official label is made INVISIBLE for each of the four types, so it still
                // reserves its space in the row.
                holder.officialView.setVisibility(View.INVISIBLE);
                holder.timeView.setText(conversation.getLastTime());
                holder.contentView.setText(conversation.getContent());
                break;
            case 2:
                holder.typeIcon.setImageResource(R.mipmap.icon_notice);
                holder.titleView.setText("通知消息");
                if (conversation.getUnReadNum() != 0) {
                    holder.unReadView.setText(conversation.getUnReadNum() + "");
                    holder.unReadView.setVisibility(View.VISIBLE);
                } else {
                    holder.unReadView.setVisibility(View.GONE);
                }
                holder.officialView.setVisibility(View.INVISIBLE);
                holder.timeView.setText(conversation.getLastTime());
                holder.contentView.setText(conversation.getContent());
                break;
            case 3:
                holder.typeIcon.setImageResource(R.mipmap.icon_activity);
                holder.titleView.setText("活动消息");
                if (conversation.getUnReadNum() != 0) {
                    holder.unReadView.setText(conversation.getUnReadNum() + "");
                    holder.unReadView.setVisibility(View.VISIBLE);
                } else {
                    holder.unReadView.setVisibility(View.GONE);
                }
                holder.officialView.setVisibility(View.INVISIBLE);
                holder.timeView.setText(conversation.getLastTime());
                holder.contentView.setText(conversation.getContent());
                break;
            // Unlike types 1 to 3, the title comes from the entry itself rather than a fixed
            // string, and the content comes from its chat message instead of getContent.
            case 4:
                holder.typeIcon.setImageResource(R.mipmap.icon_conversion);
                if (conversation.getUnReadNum() != 0) {
                    holder.unReadView.setText(conversation.getUnReadNum() + "");
                    holder.unReadView.setVisibility(View.VISIBLE);
                } else {
                    holder.unReadView.setVisibility(View.GONE);
                }
                holder.officialView.setVisibility(View.INVISIBLE);
                holder.titleView.setText(conversation.getTitle());
                holder.timeView.setText(conversation.getLastTime());
                // EaseCommonUtils builds a text digest of the stored chat message, and
                // EaseSmileUtils converts it into smiley text. BufferType.SPANNABLE asks the
                // TextView to keep the result as a spannable.
                holder.contentView.setText(EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(conversation.getEmMessage(), context)),
                        TextView.BufferType.SPANNABLE);
                break;

            // For any other type nothing is set, so a recycled view keeps the icon, texts and
            // badge from its previous binding.
            default:
                break;
        }
        return convertView;
    }

    /**
     * Caches the row's child views; it is stored in the row's tag so reused rows skip the
     * findViewById calls.
     */
    static class NoticeConvViewHolder {
        private RelativeLayout iconLayout;
        private ImageView typeIcon;
        private TextView unReadView;
        private TextView titleView;
        private TextView officialView;
        private TextView timeView;
        private TextView contentView;
        private View dividerView;
    }
}

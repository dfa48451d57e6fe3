/*
 * Renders Letter items in two layouts held by one recycled row. Position 0 fills the larger newest
 * block with title, date, author, picture and content. Every other position fills the compact
 * block with title, date, author and picture. Both blocks live in the same inflated view and each
 * bind toggles their visibility, so one holder serves every row and a recycled view can switch
 * between them. Pictures load through the shared ImageLoader with placeholder options built once
 * in the constructor.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Letter;
import com.pelvaro.smokepay.utils.CommonUtil;

public class LetterAdapter extends BaseListAdapter<Letter> {
    private DisplayImageOptions defaultOptions;

    public LetterAdapter(Context context) {
        super(context);
        defaultOptions = CommonUtil.getDisplayImageOptions(R.mipmap.home_item_default_ic);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LetterHolder holder;
        if (convertView == null) {
            holder = new LetterHolder();
            // Both the newest and normal blocks are looked up here, because any recycled view may
            // later be bound to either kind of position.
            convertView = mInflater.inflate(R.layout.lvitem_letter, null);
            holder.newestLayout = (RelativeLayout) convertView.findViewById(R.id.rlNewest);
            holder.newestTitleText = (TextView) convertView.findViewById(R.id.tvTitleNewest);
            holder.newestTimeText = (TextView) convertView.findViewById(R.id.tvTimeNewst);
            holder.newestAuthorText = (TextView) convertView.findViewById(R.id.tvAuthorNewst);
            holder.newestPic = (ImageView) convertView.findViewById(R.id.ivPicNewest);
            holder.newestContentText = (TextView) convertView.findViewById(R.id.tvContentNewst);
            holder.normalLayout = (RelativeLayout) convertView.findViewById(R.id.rlNormal);
            holder.normalPic = (ImageView) convertView.findViewById(R.id.ivPic);
            holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.timeText = (TextView) convertView.findViewById(R.id.tvTime);
            holder.authorText = (TextView) convertView.findViewById(R.id.tvAuthor);
            convertView.setTag(holder);
        } else {
            holder = (LetterHolder) convertView.getTag();
        }
        // Read after the holder is settled; the position alone decides which block gets filled.
        Letter letter = getItem(position);

        // The first letter is shown in the larger "newest" layout
        if (position == 0) {
            holder.newestLayout.setVisibility(View.VISIBLE);
            holder.normalLayout.setVisibility(View.GONE);
            holder.newestTitleText.setText(letter.getTitle());
            // Keeps only the first 10 characters of the create time. Empty or shorter values clear
            // the text.
            if (!TextUtils.isEmpty(letter.getCreateTime()) && letter.getCreateTime().length() >= 10) {
                // A 19-character value keeps characters 0 to 9, and a value of exactly 10
                // characters is kept whole, since substring(0, 10) excludes index 10.
                holder.newestTimeText.setText(letter.getCreateTime().substring(0, 10));
            } else {
                holder.newestTimeText.setText("");
            }
            holder.newestAuthorText.setText(letter.getCreator());
            ImageLoader.getInstance().displayImage(letter.getPicUrl(), holder.newestPic, defaultOptions);
            // Only the newest block shows content; the normal block has no content view in the
            // holder.
            holder.newestContentText.setText(letter.getContent());
        } else {
            // Both visibilities are set because a view that once showed position 0 may be recycled
            // here with the newest block still visible.
            holder.newestLayout.setVisibility(View.GONE);
            holder.normalLayout.setVisibility(View.VISIBLE);
            holder.titleText.setText(letter.getTitle());
            // Applies the same 10-character cut as the newest block, here to the normal time view.
            if (!TextUtils.isEmpty(letter.getCreateTime()) && letter.getCreateTime().length() >= 10) {
                holder.timeText.setText(letter.getCreateTime().substring(0, 10));
            } else {
                holder.timeText.setText("");
            }
            holder.authorText.setText(letter.getCreator());
            ImageLoader.getInstance().displayImage(letter.getPicUrl(), holder.normalPic, defaultOptions);
        }

        return convertView;
    }

    private class LetterHolder {
        private RelativeLayout newestLayout;
        private TextView newestTitleText, newestTimeText, newestAuthorText, newestContentText;
        private ImageView newestPic;
        private RelativeLayout normalLayout;
        private TextView titleText, timeText, authorText;
        private ImageView normalPic;

    }
}

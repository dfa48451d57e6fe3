/*
 * Shows each comment with a commenter label, an avatar, a star rating, a publish time and the
 * comment text. Comments whose name is "匿名用户" (anonymous user) get that label and the local
 * default head. Other comments show the commenter's phone, masked when it is longer than six
 * characters, and a portrait loaded with rounded display options.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Comment;
import com.pelvaro.smokepay.utils.CommonUtil;

public class CommentAdapter extends BaseListAdapter<Comment> {

	Context mContext;
	/**
	 * Rounded image options whose placeholder is the same default head used for anonymous
	 * comments.
	 */
	private final DisplayImageOptions defaultHead;
	public CommentAdapter(Context context) {
		super(context);
		this.mContext=context;
		defaultHead = CommonUtil
				.getRoundedDisplayOptions(R.mipmap.icon_comment_head);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		 CommentViewHolder viewHolder=null;
		if(convertView==null){
			viewHolder=new CommentViewHolder();
			convertView = super.mInflater.inflate(R.layout.lvitem_comment, null);
			viewHolder.headImage = (ImageView) convertView.findViewById(R.id.ivHead);
			viewHolder.phone = (TextView) convertView.findViewById(R.id.tvPhone);
			viewHolder.time = (TextView) convertView.findViewById(R.id.tvTime);
			viewHolder.ratingBar = (RatingBar)convertView.findViewById(R.id.ratB);
			viewHolder.content = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(viewHolder);
		}else{
			viewHolder=(CommentViewHolder) convertView.getTag();
		}
		 Comment comment = getItem(position);
        // getName must be non-null here, because equals is called on it.
        if (comment.getName().equals("匿名用户")) {
            viewHolder.phone.setText("匿名用户");
            // Every branch sets the head image, so a recycled row never keeps the previous
            // commenter's avatar.
            viewHolder.headImage.setImageResource(R.mipmap.icon_comment_head);
        } else {
            // Characters at indices 3 to 6 become '*', so "13812345678" becomes "138****5678".
            // Empty phones, and phones of six characters or fewer, are shown unchanged.
            if (!TextUtils.isEmpty(comment.getPhone()) && comment.getPhone().length() > 6) {
                StringBuilder phoneSB = new StringBuilder();
                for (int j = 0; j < comment.getPhone().length(); j++) {
                    char ch = comment.getPhone().charAt(j);
                    if (j >= 3 && j <= 6) {
                        phoneSB.append('*');
                    } else {
                        phoneSB.append(ch);
                    }
                }
                viewHolder.phone.setText(phoneSB.toString());
                ImageLoader.getInstance().displayImage(comment.getPortrait(), viewHolder.headImage, defaultHead);
            } else {
                viewHolder.phone.setText(comment.getPhone());
                ImageLoader.getInstance().displayImage(comment.getPortrait(), viewHolder.headImage, defaultHead);
            }
        }
        // The level string must parse as a float. For example, "4.5" shows four and a half stars.
        viewHolder.ratingBar.setRating(Float.parseFloat(comment.getLevel()));
        viewHolder.time.setText(comment.getPublishTime());
                viewHolder.content.setText(comment.getContent());
        return convertView;
	}
	private class CommentViewHolder{
		private ImageView headImage;
		private TextView phone;
		private RatingBar ratingBar;
		private TextView   time;
		private TextView content;
	}
}

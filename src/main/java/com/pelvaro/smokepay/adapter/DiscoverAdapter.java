/*
 * Renders Letter items as discover rows with a title, content and up to three pictures taken from
 * a comma-separated picUrl string. A single URL goes into a standalone image view. Two or more
 * URLs switch to a grid that gets a fresh DisplayPicAdapter holding the first three. An empty or
 * null string hides both. Rows are recycled through a tag-stored holder, so every branch sets both
 * visibilities explicitly.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydavio.library.adapter.BaseListAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Letter;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;

public class DiscoverAdapter extends BaseListAdapter<Letter> {
    private final DisplayImageOptions defaultOptions;
    Context context;

    public DiscoverAdapter(Context context) {
        super(context);
        this.context = context;
        // Created once and reused by every single-image bind.
        defaultOptions = CommonUtil.getDisplayImageOptions(R.mipmap.default_dis_pic);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscoverHolder holder;
        Letter letter = getItem(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.lvitem_discover, parent, false);
            holder = new DiscoverHolder();
            holder.typeText = (TextView) convertView.findViewById(R.id.tvType);
            holder.titleText = (TextView) convertView.findViewById(R.id.tvTitle);
            holder.contentText = (TextView) convertView.findViewById(R.id.tvContent);
            holder.singleImage = (ImageView) convertView.findViewById(R.id.ivSingle);
            holder.picGrid = (GridView) convertView.findViewById(R.id.gvPics);
            convertView.setTag(holder);
        } else {
            holder = (DiscoverHolder) convertView.getTag();
        }

        holder.titleText.setText(letter.getTitle());
        holder.contentText.setText(letter.getContent());

        if (!TextUtils.isEmpty(letter.getPicUrl())) {
            // Java's split drops trailing empty strings, so "a," gives one entry and takes the
            // single-image branch, while "a,b,c,d" gives four entries and takes the grid branch.
            String[] pics = letter.getPicUrl().split(",");

            if (pics.length== 1) {
                holder.singleImage.setVisibility(View.VISIBLE);
                holder.picGrid.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(pics[0], holder.singleImage, defaultOptions);

            } else if ( pics.length >1) {
                holder.singleImage.setVisibility(View.GONE);
                holder.picGrid.setVisibility(View.VISIBLE);

                // Show at most three pictures in the grid
                ArrayList<String> picUrls = new ArrayList<String>();
                // Caps the count at three: five URLs give size 3, and two give size 2.
                int size = pics.length <= 3 ? pics.length : 3;

                for(int index = 0 ; index < size; index++){
                    picUrls.add(pics[index]);
                }

                // A new adapter is made on every bind, so a recycled row's grid never keeps the
                // previous letter's pictures.
                DisplayPicAdapter adapter = new DisplayPicAdapter(mContext);

                holder.picGrid.setAdapter(adapter);
                adapter.setData(picUrls);

            }else{
                // Reached when the string is only commas: "," splits into an empty array.
                holder.singleImage.setVisibility(View.GONE);
                holder.picGrid.setVisibility(View.GONE);

            }
        }else {
            holder.singleImage.setVisibility(View.GONE);
            holder.picGrid.setVisibility(View.GONE);
        }

        return convertView;
    }

    static class DiscoverHolder {
        private TextView typeText, titleText, contentText;
        private ImageView singleImage;
        private GridView picGrid;
    }
}

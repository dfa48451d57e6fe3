/*
 * Shows brands in a list grouped by the first character of each brand's sort letters, drawing a
 * catalog header and a divider above the first row of each group and loading each logo through the
 * shared ImageLoader. The SectionIndexer methods decide where headers go: getView asks for a row's
 * section key, then asks which row first carries that key, and shows the header only when the two
 * positions match. The list passed in is read directly by every method, so its order decides where
 * each group starts.
 */
package com.pelvaro.smokepay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.List;

public class BrandSectionAdapter extends BaseAdapter implements
        SectionIndexer {
    /**
     * Held by reference, so getCount, getItem and getView all read the same list the caller passed
     * in.
     */
    private List<Brand> brands = null;
    private Context context;
    private final DisplayImageOptions displayOptions;
    public BrandSectionAdapter(Context context,
                               List<Brand> brands) {
        this.context = context;
        this.brands = brands;
        displayOptions = CommonUtil.getDisplayImageOptions(R.mipmap.default_brand);
    }

    public int getCount() {
        return this.brands.size();
    }

    public Object getItem(int position) {
        return brands.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View view, ViewGroup arg2) {
        ViewHolder viewHolder = null;
        Brand mContent = brands.get(position);
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.py_item,null);
            viewHolder.title = (TextView) view
                    .findViewById(R.id.title);
            viewHolder.catalog = (TextView) view
                    .findViewById(R.id.catalog);
            viewHolder.divider = (TextView) view.findViewById(R.id.tvDiver);
            viewHolder.logo = (ImageView) view.findViewById(R.id.ivLogo);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // The section key is the character code of the row's first sort letter; a brand sorted
        // under "A" gives 65.
        int section = getSectionForPosition(position);

        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(mContent.getSortLetters());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
        }
        viewHolder.title.setText(this.brands.get(position).getCnName());
        ImageLoader.getInstance().displayImage(brands.get(position).getLogo(),viewHolder.logo,displayOptions);
        return view;

    }


    /**
     * Widens the first char of the sort letters to an int, so "B" gives 66; charAt(0) throws if a
     * brand's sort letters are empty.
     */
    public int getSectionForPosition(int position) {
        return brands.get(position).getSortLetters().charAt(0);
    }


    /**
     * Scans rows from the top, comparing each upper-cased first sort letter with the section code,
     * and returns the first match or -1 if none; with rows sorted "A", "A", "B", section 66
     * returns 2.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = brands.get(i).getSortLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    final static class ViewHolder {
        TextView catalog;
        TextView title;
        TextView divider;
        ImageView logo;
    }

}

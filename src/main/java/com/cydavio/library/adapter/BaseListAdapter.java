package com.cydavio.library.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter over a list of items; subclasses write getView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	protected Context mContext;
	protected LayoutInflater mInflater;
	protected List<T> mList;

	public BaseListAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
	}

	/** Shows the given list (kept, not copied) and redraws. */
	public void setData(List<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public List<T> getData() {
		return mList;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}

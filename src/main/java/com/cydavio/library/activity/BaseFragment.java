package com.cydavio.library.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments. onCreateView runs three steps in order: the view, its children,
 * the data.
 */
public abstract class BaseFragment extends Fragment {
	private View contentView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = createView(inflater, container, savedInstanceState, getTag());
		initView();
		initData();
		return contentView;
	}

	/** Inflates the fragment's view; tag is the fragment's tag. */
	public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String tag);

	public abstract void initView();

	public abstract void initData();

	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id) {
		return (T) contentView.findViewById(id);
	}

	public void openActivity(Class<?> cls) {
		startActivity(new Intent(getActivity(), cls));
	}
}

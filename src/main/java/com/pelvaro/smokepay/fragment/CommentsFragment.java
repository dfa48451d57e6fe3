/*
 * Shows a store's comments in a pull-to-refresh list, filtered by a checkbox and by at most one
 * selected tag. Each load sends the checkbox state, storeId, pageIndex and selectedTag to
 * StoreApi. A refresh resets pageIndex to 1 and clears the comments, while a load-more appends the
 * next page. Changing the checkbox or the tag reloads from page 1. hasMore turns false once a page
 * comes back empty, which stops load-more until a later successful load returns comments. initData
 * only sets up the list and adapter, so the first request waits for a refresh, a filter change or
 * a scroll.
 */
package com.pelvaro.smokepay.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.utils.ToastUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.CommentAdapter;
import com.pelvaro.smokepay.adapter.ItemNameAdapter;
import com.pelvaro.smokepay.bean.Comment;
import com.pelvaro.smokepay.bean.ItemName;
import com.pelvaro.smokepay.bean.PageInfo;
import com.pelvaro.smokepay.bean.wrapper.CommentWrapper;
import com.pelvaro.smokepay.api.StoreApi;

import java.util.ArrayList;

public class CommentsFragment extends BaseFragment implements PullToRefreshBase.OnLastItemVisibleListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    private TextView scoreText;
    private RatingBar ratingBar;
    private TextView commentCountText;
    private View filterView;
    private ImageView checkIcon;
    private GridView tagGrid;
    private PullToRefreshListView listView;
    private View emptyView;


    private ArrayList<Comment> comments;
    private CommentAdapter commentAdapter;

    private ArrayList<ItemName> tagItems;
    private ItemNameAdapter tagAdapter;

    private int pageIndex = 1;
    private boolean isLoading;
    /**
     * Set from the last successful page: true when it held any comments, false when it was empty.
     */
    private boolean hasMore = true;
    /**
     * Name of the selected tag, or the empty string when none is selected; sent with every
     * request.
     */
    private String selectedTag = "";
    private String storeId;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState, String bundle) {
        return inflater.inflate(R.layout.fragment_comments, container, false);
    }

    @Override
    public void initView() {
        scoreText = (TextView) findView(R.id.tvStoreScore);
        ratingBar = (RatingBar) findView(R.id.ratB);
        emptyView = findView(R.id.llNull);
        commentCountText = (TextView) findView(R.id.tvCommentCounts);

        filterView = findView(R.id.llContentCheck);
        checkIcon = (ImageView) findView(R.id.ivContentCheck);

        tagGrid = (GridView) findView(R.id.gv);
        listView = (PullToRefreshListView) findView(R.id.mPullToRefreshListView);
        listView.setOnLastItemVisibleListener(this);
        listView.setOnRefreshListener(this);

        //评论筛选复选按钮点击事件
        filterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the filter checkbox. Its selected state is sent as the first argument of
                // each request, and the list reloads from page 1.
                checkIcon.setSelected(!checkIcon.isSelected());
                loadComments(true);
            }
        });
        //评论标签点击事件
        tagGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Makes the tags a single choice that can be cleared: the tapped tag toggles and
                // every other tag is deselected. With tag A selected, tapping B selects B and sets
                // selectedTag to B; tapping B again clears selectedTag to "".
                for (int i = 0; i < tagItems.size(); i++) {
                    if (i == position) {
                        if (!tagItems.get(i).isSelect()) {
                            // selectedTag is read before the toggle below, so an unselected tag
                            // becomes the filter and a selected one clears it.
                            selectedTag = tagItems.get(i).getName();
                        } else {
                            selectedTag = "";
                        }

                        tagItems.get(i).setSelect(!tagItems.get(i).isSelect());
                    } else {
                        tagItems.get(i).setSelect(false);
                    }
                }
                tagAdapter.notifyDataSetChanged();
                loadComments(true);
            }
        });
    }

    @Override
    public void initData() {
        comments = new ArrayList<>();
        commentAdapter = new CommentAdapter(getActivity());
        listView.setAdapter(commentAdapter);
    }

    //加载评论列表
    private void loadComments(final boolean isRefresh) {
        // Refreshes reset the page here, so callers only pass the flag.
        if (isRefresh) pageIndex = 1;
        isLoading = true;
        // The checkbox state and selectedTag are read when the request is made, and pageIndex is
        // sent as a string.
        new StoreApi().getStoreEvaluates(checkIcon.isSelected(), storeId, pageIndex + "", selectedTag, new HttpCallback2() {
            @Override
            public void onSuccess(String s, int i, int i1) {
                isLoading = false;
                listView.onRefreshComplete();

                Gson gson = new Gson();
                final CommentWrapper wrapper = gson.fromJson(s, CommentWrapper.class);
                final PageInfo<Comment> pageInfo = wrapper.getData();
                if (isRefresh) comments.clear();

                // The header shows the server's total, formatted into the comment_counts string
                // resource, not the number of comments held.
                commentCountText.setText(String.format(getActivity().getString(R.string.comment_counts),
                        wrapper.getData().getTotalCount()));

                // An empty page marks the end of the list, yet appendComments still advances
                // pageIndex for it.
                hasMore = !pageInfo.getResult().isEmpty();
                appendComments(pageInfo.getResult());
            }

            @Override
            public void onFailure(String s, int i, int i1) {
                isLoading = false;
                listView.onRefreshComplete();
                ToastUtils.show(getActivity(), s);
            }
        });
    }

    //加载更多评论
    private void appendComments(ArrayList<Comment> result) {
        // Advancing after each successful page makes the next load-more request the following
        // page.
        pageIndex += 1;
        comments.addAll(result);
        commentAdapter.setData(comments);
        if (comments.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLastItemVisible() {
        // The next page is requested only when no request is pending and the last page was not empty.
        if (isLoading || !hasMore) return;
        loadComments(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> view) {
        loadComments(true);
    }
}

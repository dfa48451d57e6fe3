/*
 * Response wrapper whose data is a PageInfo of Comment entries, beside the inherited status.
 */
package com.pelvaro.smokepay.bean.wrapper;

import com.pelvaro.smokepay.bean.Comment;
import com.pelvaro.smokepay.bean.PageInfo;

public class CommentWrapper extends BaseWrapper {
    private PageInfo<Comment> data;

    public PageInfo<Comment> getData() {
        return data;
    }
}

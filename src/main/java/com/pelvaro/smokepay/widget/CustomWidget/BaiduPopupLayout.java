/*
 * Builds a horizontal white row in code: a column of a black title over a grey address, followed
 * by a padded label with a solid-colour background. The label is a public field so the caller can
 * attach its own click handler. The two setters change only the title and address texts.
 */
package com.pelvaro.smokepay.widget.CustomWidget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Info window over a store's marker on the map: the store's name and address, and a button that
 * starts navigation to it.
 */
public class BaiduPopupLayout extends LinearLayout {

    /**
     * 导航按钮
     */
    public TextView navigationView;
    private final TextView titleView;
    private final TextView addrView;

    public BaiduPopupLayout(Context context) {
        super(context);
        // 8dp in pixels, used as padding for both the row and the label.
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        setPadding(padding, padding, padding, padding);

        LinearLayout textLayout = new LinearLayout(context);
        textLayout.setOrientation(VERTICAL);
        titleView = new TextView(context);
        titleView.setTextColor(Color.BLACK);
        addrView = new TextView(context);
        addrView.setTextColor(Color.GRAY);
        textLayout.addView(titleView);
        textLayout.addView(addrView);
        // Zero width with weight 1 makes the text column take all the space the label leaves, so a
        // long address does not push the label out.
        addView(textLayout, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        navigationView = new TextView(context);
        navigationView.setText("导航");
        navigationView.setTextColor(Color.WHITE);
        navigationView.setBackgroundColor(0xfff49f06);
        navigationView.setPadding(padding, padding, padding, padding);
        // Added after the text column, so it sits at the right end at its natural width.
        addView(navigationView);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setAddr(String addr) {
        addrView.setText(addr);
    }
}

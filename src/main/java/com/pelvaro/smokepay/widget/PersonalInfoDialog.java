/*
 * Inflates one layout holding a title, a list, a grid and a confirm label, then keeps only the
 * views for the chosen mode. LV wires the list so that a tap marks exactly one item and returns
 * its name. GV wires the grid so that taps toggle marks until confirm returns the list. Both modes
 * write the marks into the ItemName objects of the caller's ArrayList. The close label dismisses
 * and calls onClose in either mode.
 */
package com.pelvaro.smokepay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.PersonalDialogGridAdapter;
import com.pelvaro.smokepay.adapter.PersonalDialogListAdapter;
import com.pelvaro.smokepay.bean.ItemName;

import java.util.ArrayList;

/**
 * Picker for a personal detail. LV: a list where a tap picks one name and closes. GV: a grid where
 * taps mark and unmark names, and confirm hands back the whole list with its marks.
 */
public class PersonalInfoDialog extends Dialog {

    /**
     * The caller's list itself, kept as the reference passed in; selection marks are written into
     * its items.
     */
    private final ArrayList<ItemName> items;
    private final OnSelectListener listener;
    private Activity activity;

    public PersonalInfoDialog(Activity activity, String title, ArrayList<ItemName> items, EnumType type, OnSelectListener listener) {
        super(activity, R.style.dialog);
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        init(title, type);
    }

    private void init(String title, EnumType type) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.dialog_personal_info, null);
        super.setContentView(contentView);
        ((TextView) findViewById(R.id.tvDialogTitle)).setText(title);
        // The layout holds all three views; the unused ones are hidden below according to the
        // type.
        ListView listView = (ListView) findViewById(R.id.lvDialogItems);
        GridView gridView = (GridView) findViewById(R.id.gvDialogItems);
        View confirmView = findViewById(R.id.tvDialogConfirm);
        // Any value other than LV, including null, takes the grid path.
        if (type == EnumType.LV) {
            final PersonalDialogListAdapter adapter = new PersonalDialogListAdapter(activity);
            adapter.setData(items);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Clears every other mark so that exactly one item is selected: tapping
                    // position 2 of 4 leaves only item 2 marked.
                    for (int i = 0; i < items.size(); i++) {
                        items.get(i).setSelect(i == position);
                    }
                    // Refreshes the rows so the new mark shows, though the dialog closes straight
                    // after.
                    adapter.notifyDataSetChanged();
                    dismiss();
                    // Reports only the name; the list also carries the single mark.
                    listener.onNameSelected(items.get(position).getName());
                }
            });
            // List mode has no confirm step, because the tap itself finishes the choice.
            gridView.setVisibility(View.GONE);
            confirmView.setVisibility(View.GONE);
        } else {
            final PersonalDialogGridAdapter adapter = new PersonalDialogGridAdapter(activity);
            adapter.setData(items);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each tap flips just that item, so any number of items can end up marked,
                    // none included.
                    items.get(position).setSelect(!items.get(position).isSelect());
                    adapter.notifyDataSetChanged();
                }
            });
            // Grid mode keeps the confirm label, which finishes the choice.
            listView.setVisibility(View.GONE);
            confirmView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    // Hands back every item, marked or not, each with its isSelect state.
                    listener.onItemsSelected(items);
                }
            });
        }
        // Closing does not undo marks already made, since they sit on the caller's items.
        findViewById(R.id.tvDialogClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClose();
            }
        });
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 80% of the screen width: on a 720px-wide screen, 576px.
        lp.width = (int) (activity.getResources().getDisplayMetrics().widthPixels * 0.8);
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        // Set on each show so the dialog_my window animations apply.
        getWindow().setWindowAnimations(R.style.dialog_my);
        super.show();
    }

    /**
     * LV: 单选列表；GV: 多选网格
     */
    public enum EnumType {
        LV, GV
    }

    public interface OnSelectListener {
        void onNameSelected(String name);

        void onItemsSelected(ArrayList<ItemName> list);

        void onClose();
    }
}

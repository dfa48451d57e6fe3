/*
 * Lists all tobacco companies in order of the first pinyin letter of their Chinese names, with a
 * side letter bar for jumping and a search box that filters by name. loadCompanies fetches the
 * companies through CompanyApi, copies each name and id into a Brand, tags each with a sort
 * letter, sorts them with BrandComparator and binds a fresh BrandAdapter. Every text change
 * rebuilds the adapter from either the full list or the filtered one. The item click handler picks
 * between the same two lists by the same empty-text test, so clicked positions line up with the
 * rows shown.
 */
package com.pelvaro.smokepay.activity.tobacco;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.http.callback.HttpCallback2;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.BrandAdapter;
import com.pelvaro.smokepay.api.CompanyApi;
import com.pelvaro.smokepay.bean.Brand;
import com.pelvaro.smokepay.bean.wrapper.CompanyListWrapper;
import com.pelvaro.smokepay.sortpinyin.BrandComparator;
import com.pelvaro.smokepay.sortpinyin.CharacterParser;
import com.pelvaro.smokepay.sortpinyin.SideBar;
import com.pelvaro.smokepay.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CigaretteCompaniesActivity extends BaseActivity implements TextWatcher {
    private ListView listView;
    private SideBar sideBar;
    private TextView dialogText;
    private EditText searchInput;
    private Dialog loadingDialog;

    private ArrayList<Brand> brands;
    private ArrayList<Brand> filteredBrands;
    private BrandAdapter adapter;
    private CharacterParser pinyinHelper;
    private BrandComparator pinyinComparator;

    @Override
    public void initContentView(Bundle bundle, String s) {
        setContentView(R.layout.activity_cigarette_companies);
    }

    @Override
    public void initView() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialogText = (TextView) findViewById(R.id.dialog);
        searchInput = (EditText) findViewById(R.id.etSearch);
        searchInput.addTextChangedListener(this);
        listView = (ListView) findViewById(R.id.lv);
        // The side bar stays hidden until a successful load, because its letter listener calls
        // into the adapter, which is only created then.
        sideBar.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, EnterpriseDetailActivity.class);
                // while a search is active the list shows the filtered companies
                List<Brand> shown = TextUtils.isEmpty(searchInput.getText().toString()) ? brands : filteredBrands;
                intent.putExtra("companyId", shown.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {
        // Both lists are created before any request, so the text watcher and the click handler
        // always have a list to read, even before data arrives.
        filteredBrands = new ArrayList<>();
        brands = new ArrayList<>();
        pinyinHelper = CharacterParser.getInstance();
        pinyinComparator = new BrandComparator();
        sideBar.setTextView(dialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The "★" entry jumps to the top. Any other letter asks the adapter for the first
                // row of that section, and a result of -1 leaves the list where it is. For
                // example, touching "Z" when no company sorts under Z does nothing.
                if (s.equals("★")) {
                    listView.setSelection(0);
                } else {
                    int position = adapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        listView.setSelection(position);
                    }
                }
            }
        });
        loadCompanies();
    }

    private void loadCompanies() {
        loadingDialog = CommonUtil.createLoadingDialog(this);
        loadingDialog.show();
        new CompanyApi().getCompanyAllList(new HttpCallback2() {
            @Override
            public void onSuccess(String response, int statusCode, int errorCode) {
                loadingDialog.dismiss();
                // Replaces the list instead of appending to it, so filterBrands and the click
                // handler see only this response.
                brands = new ArrayList<Brand>();
                CompanyListWrapper wrapper = new Gson().fromJson(response, CompanyListWrapper.class);
                for (int j = 0; j < wrapper.getData().size(); j++) {
                    Brand brand = new Brand();
                    brand.setCnName(wrapper.getData().get(j).getName());
                    brand.setId(wrapper.getData().get(j).getId());
                    brands.add(brand);
                }
                // Each Brand gets its section letter before the sort and before the adapter is
                // built from the list.
                assignSortLetters(brands);
                Collections.sort(brands, pinyinComparator);
                adapter = new BrandAdapter(context, brands);
                listView.setAdapter(adapter);
                sideBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(String response, int statusCode, int errorCode) {
                // On failure the list stays empty and the side bar stays hidden. No message is
                // shown to the user.
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * Takes the first character of each name's pinyin and upper-cases it. Letters A to Z are kept,
     * and anything else becomes "#". For example, pinyin starting with "h" gives "H", and pinyin
     * starting with a digit gives "#". The list is changed in place, and the same list is
     * returned.
     */
    private List<Brand> assignSortLetters(List<Brand> list) {
        for (int i = 0; i < list.size(); i++) {
            String pinyin = pinyinHelper.toPinyin(list.get(i).getCnName());
            // toPinyin must return at least one character, or substring(0, 1) throws.
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                list.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                list.get(i).setSortLetters("#");
            }
        }
        return list;
    }


    /**
     * Substring match on the Chinese name, case-sensitive and in the current order of brands. The
     * list is cleared first so results never accumulate. Before a successful load brands is empty,
     * so nothing matches.
     */
    private void filterBrands(String content) {
        filteredBrands.clear();
        for (Brand brand : brands) {
            if (brand.getCnName().contains(content)) {
                filteredBrands.add(brand);
            }

        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Empty text restores the full list. Otherwise the list is filtered, its letters are
        // reassigned, and it is sorted and bound as a new adapter. A new adapter is built on every
        // keystroke.
        if (TextUtils.isEmpty(searchInput.getText().toString())) {
            adapter = new BrandAdapter(context, brands);
            listView.setAdapter(adapter);
        } else {
            filterBrands(searchInput.getText().toString());
            // The filtered entries are the same Brand objects held in brands, so this recomputes
            // the letters they already carry.
            assignSortLetters(filteredBrands);
            Collections.sort(filteredBrands, pinyinComparator);
            adapter = new BrandAdapter(context, filteredBrands);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}

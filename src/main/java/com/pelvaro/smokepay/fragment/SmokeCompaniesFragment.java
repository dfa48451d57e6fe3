/*
 * Shows every company from the company API as a pinyin-sorted list with a letter side bar, plus a
 * search box that swaps in a filtered list. initView binds the views and both click handlers, then
 * initData wires the side bar and calls loadCompanies. The callback of loadCompanies builds Brand
 * items, gives each a sort letter through fillSortLetters, sorts them and creates the adapter.
 * Typing runs onTextChanged, which filters the loaded companies by name substring into
 * searchResults and passes that list to the search adapter. Each click handler opens the detail
 * screen with the id of the tapped item from the list that is showing.
 */
package com.pelvaro.smokepay.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseFragment;
import com.cydavio.library.http.callback.HttpCallback2;
import com.cydavio.library.widget.ClearEditText;
import com.google.gson.Gson;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.adapter.BrandAdapter;
import com.pelvaro.smokepay.adapter.BrandSearchAdapter2;
import com.pelvaro.smokepay.activity.tobacco.EnterpriseDetailActivity;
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

public class SmokeCompaniesFragment extends BaseFragment implements TextWatcher {

    private SideBar sideBar;
    private TextView letterDialogText;
    private ClearEditText searchEditText;
    private ListView companyListView, searchListView;
    private BrandAdapter companyAdapter;
    private BrandSearchAdapter2 searchAdapter;
    private Dialog loadingDialog;

    private CharacterParser characterParser;
    private BrandComparator pinyinComparator;

    /**
     * Null until the first successful load, so filterCompanies finds nothing before then; the
     * company list click handler reads it by list position.
     */
    private ArrayList<Brand> companies;
    /**
     * Reused across searches: filterCompanies clears and refills this same list, and the search
     * adapter and search click handler both read it by position.
     */
    private ArrayList<Brand> searchResults;

    @Override
    public void initView() {
        sideBar = (SideBar) findView(R.id.sidrbar);
        letterDialogText = (TextView) findView(R.id.dialog);
        searchEditText = (ClearEditText) findView(R.id.etSearch);
        searchEditText.addTextChangedListener(this);
        companyListView = (ListView) findView(R.id.lv);
        searchListView = (ListView) findView(R.id.lvSearch);

        // Kept hidden until loadCompanies has created companyAdapter, because the letter listener
        // calls into that adapter.
        sideBar.setVisibility(View.GONE);

        searchAdapter = new BrandSearchAdapter2(getActivity());
        searchListView.setAdapter(searchAdapter);
        searchListView.setVisibility(View.GONE);

        companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EnterpriseDetailActivity.class);
                // Positions line up with companies because the adapter is built from that same
                // sorted list.
                intent.putExtra("companyId", companies.get(position).getId());
                startActivity(intent);
            }
        });
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EnterpriseDetailActivity.class);
                intent.putExtra("companyId", searchResults.get(position).getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void initData() {

        searchResults = new ArrayList<>();

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new BrandComparator();
        sideBar.setTextView(letterDialogText);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // The star entry jumps to the top; any other entry is looked up by its first
                // character, and -1 means no company has that sort letter, so the list does not
                // move.
                if (s.equals("★")) {
                    companyListView.setSelection(0);
                } else {
                    int position = companyAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        companyListView.setSelection(position);
                    }
                }
            }
        });

        loadCompanies();
    }

    @Override
    public View createView(LayoutInflater factory, ViewGroup parent, Bundle savedInstanceState, String contentClass) {
        return factory.inflate(R.layout.smoke_cigarette_fragment, null);
    }

    private void loadCompanies() {
        // Dismissed in both the success and the failure callback.
        loadingDialog = CommonUtil.createLoadingDialog(getActivity());
        loadingDialog.show();

        new CompanyApi().getCompanyAllList(new HttpCallback2() {
            @Override
            public void onSuccess(String jsonString, int ts, int ms) {
                loadingDialog.dismiss();

                // A new list replaces any earlier one, so a repeated load does not duplicate
                // entries.
                companies = new ArrayList<>();
                CompanyListWrapper listWrapper = new Gson().fromJson(jsonString, CompanyListWrapper.class);
                for (int i = 0; i < listWrapper.getData().size(); i++) {
                    Brand b = new Brand();
                    b.setCnName(listWrapper.getData().get(i).getName());
                    b.setId(listWrapper.getData().get(i).getId());

                    companies.add(b);
                }

                // Sort letters must be filled before sorting; fillSortLetters changes the items in
                // place and returns the same list, which is why the cast holds.
                companies = (ArrayList<Brand>) fillSortLetters(companies);
                Collections.sort(companies, pinyinComparator);

                // A fresh adapter is set on each load, and the side bar is shown only now that its
                // listener has an adapter to query.
                companyAdapter = new BrandAdapter(getActivity(), companies);
                companyListView.setAdapter(companyAdapter);
                sideBar.setVisibility(View.VISIBLE);

            }

            @Override
            public void onFailure(String message, int ts, int ms) {
                loadingDialog.dismiss();
            }
        });
    }

    // Sort letter is the first pinyin letter, or "#" when it is not A-Z
    private List<Brand> fillSortLetters(List<Brand> data) {

        // Only the first pinyin character is used: a name whose pinyin starts with "z" gets "Z",
        // while pinyin starting with a character such as "3" fails the [A-Z] match and gets "#".
        for (int i = 0; i < data.size(); i++) {
            String pinyin = characterParser.toPinyin(data.get(i).getCnName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                data.get(i).setSortLetters(sortString.toUpperCase());
            } else {
                data.get(i).setSortLetters("#");
            }
        }
        return data;
    }

    /**
     * Case-sensitive substring match on the Chinese name that keeps the sorted order of companies;
     * while companies is still null it leaves searchResults empty.
     */
    private void filterCompanies(String filterText) {
        searchResults.clear();
        if (companies == null) {
            return;
        }
        for (Brand b : companies) {
            String searchStr = b.getCnName();
            if (searchStr.contains(filterText)) {
                searchResults.add(b);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the edit text rather than s; an empty box brings back the full list and leaves
        // searchResults as it was last filled.
        if (TextUtils.isEmpty(searchEditText.getText().toString())) {

            companyListView.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
        } else {
            companyListView.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);

            // Filtering runs over the whole list on every change, then the adapter receives the
            // refilled list.
            filterCompanies(searchEditText.getText().toString());

            searchAdapter.setData(searchResults);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}

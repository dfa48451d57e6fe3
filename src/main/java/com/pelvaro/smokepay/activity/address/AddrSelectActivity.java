/*
 * Lets the user pick a province, then a city, then a district from province_data.xml in the
 * assets, which AddressXmlHandler parses into a tree. One ListView shows one level at a time. The
 * province and city fields record how far the choice has gone, and a list click either steps down
 * a level or finishes. When the city has no districts, or extra:nodistrict is set, the choice ends
 * at the city with an empty district name and code. The back key steps up one level.
 */
package com.pelvaro.smokepay.activity.address;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cydavio.library.activity.BaseActivity;
import com.cydavio.library.utils.ToastUtils;
import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.bean.CityModel;
import com.pelvaro.smokepay.bean.DistrictModel;
import com.pelvaro.smokepay.bean.ProvinceModel;
import com.pelvaro.smokepay.utils.AddressXmlHandler;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

/**
 * 省市区选择：依次选择省、市、区（extra:nodistrict为true时只选到市），
 * 结果用 extra:province/city/district 和 extra:provinceCode/cityCode/districtCode 返回
 */
public class AddrSelectActivity extends BaseActivity {

    private TextView titleView;
    private ListView listView;
    private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
    /**
     * Null while provinces are listed; together with city it decides which level a list click
     * belongs to.
     */
    private ProvinceModel province;
    private CityModel city;
    /**
     * Read from extra:nodistrict; when true the choice stops at the city.
     */
    private boolean noDistrict;

    @Override
    public void initContentView(Bundle savedInstanceState, String action) {
        setContentView(R.layout.activity_addr_select);
    }

    @Override
    public void initView() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        listView = (ListView) findViewById(R.id.lvArea);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The state picks the level: no province means a province row, no city means a
                // city row, otherwise a district row. The position indexes the model list in the
                // same order that show() listed its names.
                if (province == null) {
                    province = provinceList.get(position);
                    showCities();
                } else if (city == null) {
                    city = province.getCityList().get(position);
                    // An empty district list also ends the choice at the city, with empty district
                    // fields.
                    if (noDistrict || city.getDistrictList().isEmpty()) {
                        finishWith(null);
                    } else {
                        showDistricts();
                    }
                } else {
                    finishWith(city.getDistrictList().get(position));
                }
            }
        });
    }

    @Override
    public void initData() {
        noDistrict = getIntent().getBooleanExtra("extra:nodistrict", false);
        try {
            // If reading or parsing fails, provinceList keeps its empty initial list, so after the
            // toast an empty province list is shown.
            InputStream inputStream = getAssets().open("province_data.xml");
            AddressXmlHandler handler = new AddressXmlHandler();
            SAXParserFactory.newInstance().newSAXParser().parse(inputStream, handler);
            inputStream.close();
            provinceList = handler.getProvinceList();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.show(context, "地区数据读取失败");
        }
        // 从传入的省份开始选择
        String current = getIntent().getStringExtra("extra:province");
        // With a name match the screen opens at that province's cities; with no match or no extra,
        // it opens at the provinces. If several provinces share the name, the last one wins.
        for (ProvinceModel model : provinceList) {
            if (model.getName().equals(current)) {
                province = model;
            }
        }
        if (province == null) {
            showProvinces();
        } else {
            showCities();
        }
    }

    private void showProvinces() {
        // Clearing province puts the click handler and the back key back at the province level.
        province = null;
        List<String> names = new ArrayList<String>();
        for (ProvinceModel model : provinceList) {
            names.add(model.getName());
        }
        show("选择省份", names);
    }

    private void showCities() {
        // Clearing city puts the screen back at the city level of the chosen province.
        city = null;
        List<String> names = new ArrayList<String>();
        for (CityModel model : province.getCityList()) {
            names.add(model.getName());
        }
        show(province.getName(), names);
    }

    private void showDistricts() {
        List<String> names = new ArrayList<String>();
        for (DistrictModel model : city.getDistrictList()) {
            names.add(model.getName());
        }
        // The title joins the two names with nothing between them.
        show(province.getName() + city.getName(), names);
    }

    private void show(String title, List<String> names) {
        titleView.setText(title);
        // A new ArrayAdapter is made for each level; rows line up one to one with the model list
        // because the names were added in list order.
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    /**
     * A null district sends empty strings for the district name and code. Both call sites run only
     * after province and city are set.
     */
    private void finishWith(DistrictModel district) {
        Intent data = new Intent();
        data.putExtra("extra:province", province.getName());
        data.putExtra("extra:provinceCode", province.getZipcode());
        data.putExtra("extra:city", city.getName());
        data.putExtra("extra:cityCode", city.getZipcode());
        data.putExtra("extra:district", district == null ? "" : district.getName());
        data.putExtra("extra:districtCode", district == null ? "" : district.getZipcode());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * 返回键回到上一级，在省份列表时关闭
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // At the district level back goes to the cities, at the city level to the provinces. At
        // the province level the default handling closes the screen with no result set, which the
        // caller receives as RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK && province != null) {
            if (city != null) {
                showCities();
            } else {
                showProvinces();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}

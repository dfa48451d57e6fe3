/*
 * Builds a province, city and district tree from SAX start-element events. Each province element
 * starts a new ProvinceModel in provinceList, each city is added to the most recent province, and
 * each district to the most recent city. Only opening tags are handled, so the current province
 * and city stay set until the next one of that kind opens. Callers read getProvinceList once
 * parsing has finished.
 */
package com.pelvaro.smokepay.utils;

import com.pelvaro.smokepay.bean.CityModel;
import com.pelvaro.smokepay.bean.DistrictModel;
import com.pelvaro.smokepay.bean.ProvinceModel;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析 assets/province_data.xml 中的省、市、区数据
 */
public class AddressXmlHandler extends DefaultHandler {

    /**
     * Filled in place during parsing; getProvinceList returns this same list.
     */
    private List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
    private ProvinceModel province;
    private CityModel city;

    public List<ProvinceModel> getProvinceList() {
        return provinceList;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        // Read for every element; getValue returns null when the attribute is missing, and that
        // null is stored as it is.
        String name = attributes.getValue("name");
        String zipcode = attributes.getValue("zipcode");
        if (qName.equals("province")) {
            province = new ProvinceModel();
            province.setName(name);
            province.setZipcode(zipcode);
            province.setCityList(new ArrayList<CityModel>());
            provinceList.add(province);
        } else if (qName.equals("city")) {
            city = new CityModel();
            city.setName(name);
            city.setZipcode(zipcode);
            city.setDistrictList(new ArrayList<DistrictModel>());
            // A city needs an earlier province element; without one, province is null here and
            // this line throws.
            province.getCityList().add(city);
        } else if (qName.equals("district")) {
            DistrictModel district = new DistrictModel();
            district.setName(name);
            district.setZipcode(zipcode);
            // Likewise, a district before any city finds city null and throws.
            city.getDistrictList().add(district);
        }
    }
}

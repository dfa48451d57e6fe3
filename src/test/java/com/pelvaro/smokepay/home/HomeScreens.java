package com.pelvaro.smokepay.home;

import com.pelvaro.smokepay.Servers;

import org.junit.Before;

/** Set-up shared by this folder's tests: the server stand-ins answer with no newer version, the server constants and a self-run store with its goods. */
abstract class HomeScreens extends Servers {
    static final String VERSION = "c/sys/system/getNewVersion.do";
    static final String CONSTANT = "c/sys/system/getServerConstant.do";
    static final String ADS = "c/sys/system/getCmsContentList.do";
    static final String LETTERS = "c/sys/system/getLetters.do";
    static final String CMS = "c/sys/system/getCmsContent.do";
    static final String STORE = "m/sto/store/findSelfSupportStore.do";
    static final String GOODS = "m/mem/member/storeGoods/queryStoreHotGoodsNew.do";

    @Before
    public void homeAnswers() {
        backend.answer(VERSION, "{resultCode:1,data:{minVersion:'1',lastVersion:'1'}}");
        backend.answer(CONSTANT, "{resultCode:1,data:{distance:'2000',low_peak_heartbeat_time:'60'}}");
        backend.answer(STORE, "{resultCode:1,data:{id:'s1',name:'自营店',imUserName:'im1',deliveryFlag:'1'}}");
        backend.answer(GOODS, "{resultCode:1,data:{result:[{id:'g1',goodsName:'中华'},{id:'g2',goodsName:'黄鹤楼'}]}}");
    }

    /** A member as the login stores one; ifVerify "1" is a real-name checked one. */
    static String member(String ifVerify) {
        return "{phoneNo:'13800000000',ifVerify:'" + ifVerify + "'}";
    }
}

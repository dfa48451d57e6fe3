package com.pelvaro.smokepay.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;
import com.cydavio.library.utils.Base64;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.google.gson.Gson;
import com.pelvaro.smokepay.app.App;
import com.pelvaro.smokepay.bean.CommonInfo;
import com.pelvaro.smokepay.bean.EventBusEntity;
import com.pelvaro.smokepay.bean.ShareInfo;
import com.pelvaro.smokepay.bean.User;
import com.pelvaro.smokepay.bean.wrapper.AdvertisementWrapper;
import com.pelvaro.smokepay.utils.CommonUtil;
import com.pelvaro.smokepay.utils.DateUtils2;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.text.ParseException;
import java.util.Date;
import java.util.Hashtable;

public class AppPrefs {
	private static AppPrefs instance;

	private SharedPreferences prefs;
	private SharedPreferences.Editor editor;

	private AppPrefs() {
		prefs = App.getInstance().getApplicationContext()
				.getSharedPreferences("DbConfig_smoke", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}

	public static AppPrefs getInstance() {
		if (instance == null) {
			instance = new AppPrefs();
		}
		return instance;
	}

	public String getToken() {
		String text = prefs
				.getString("current_token_code", null);
		text = CommonUtil.decodeText(text);
		if (TextUtils.isEmpty(text)) {
			text = "";
		}
		return text;
	}

	public void saveToken(String token) {
		token = CommonUtil.encodeText(token);
		editor.putString("current_token_code", token);
		editor.commit();
	}

	public AdvertisementWrapper getAdvertisement() {
		String json = prefs.getString("ad", null);
		return new Gson().fromJson(json, AdvertisementWrapper.class);
	}

	public void saveAdvertisement(String ad) {
		editor.putString("ad", ad);
		editor.commit();
	}

	public String getCommonInfoJson() {
		return prefs.getString("common_info", null);
	}

	public CommonInfo getCommonInfo() {
		String json = prefs.getString("common_info", null);
		return new Gson().fromJson(json, CommonInfo.class);
	}

	public void saveCommonInfo(String text) {
		editor.putString("common_info", text);
		editor.commit();
	}

	public void saveLastLocation(double lastLat, double lastLng) {
		editor.putString("last_lat", lastLat + "");
		editor.putString("last_lng", lastLng + "");
		editor.commit();
	}

	public void saveCity(String city) {
		editor.putString("city", city);
		editor.commit();
	}

	public String getCity() {
		return prefs.getString("city", "");
	}

	// 修改城市code
	public void saveCityCode(String cityCode) {
		editor.putString("city_code", cityCode);
		editor.commit();
	}

	// 城市code
	public String getCityCode() {
		return prefs.getString("city_code", "350200");
	}

	public void saveTime(String time) {
		editor.putString("time", time);
		editor.commit();
	}

	public String getTime() {
		return prefs.getString("time", null);
	}

	public boolean isFirstLogin() {
		return prefs.getBoolean("is_first_login", true);
	}

	public void setFirstLogin(boolean isFirstLogin) {
		editor.putBoolean("is_first_login", isFirstLogin);
		editor.commit();
	}

	public void setToStorePay(boolean toStorePay) {
		editor.putBoolean("to_store_pay", toStorePay);
		editor.commit();
	}

	public boolean isSignedToday() {
		String signDay = prefs.getString("sign_day", "");
		String today = DateUtils2.getToday();
		return signDay.equals(today);
	}

	public void saveSignDay() {
		String today = DateUtils2.getToday();
		editor.putString("sign_day", today);
		editor.commit();
	}

	public void setUnReadMessage(boolean hasUnReadMessage) {
		editor.putBoolean("unReadMessage" + AppPrefs.getInstance().getUserId(),
				hasUnReadMessage);
		editor.commit();
	}

	public boolean hasUnReadMessage() {
		return AppPrefs.getInstance().isLoggedIn()
				&& (prefs.getBoolean(
						"unReadMessage" + AppPrefs.getInstance().getUserId(),
						false) || hasUnreadConversation());
	}

	private boolean hasUnreadConversation() {
		Hashtable<String, EMConversation> conversations = EMChatManager
				.getInstance().getAllConversations();
		synchronized (conversations) {
			int unreadMsgCount = 0;
			for (EMConversation conversation : conversations.values()) {
				if (conversation.getAllMessages().size() != 0) {
					unreadMsgCount = unreadMsgCount
							+ conversation.getUnreadMsgCount();
					if (unreadMsgCount > 0) {
						return true;
					}
				}
			}

		}
		return false;
	}

	public boolean isLoggedIn() {
		String token = prefs.getString("current_token_code", null);
		boolean logged = !TextUtils.isEmpty(token);
		return logged;
	}

	public void logout() {
		MiPushClient.unsetAlias(App.getInstance(), getUser().getPhoneNo(), null);
		postLoginEvent();
		editor.putString("user_info", null);
		editor.putString("user_id", null);
		editor.putString("current_token_code", null);
		editor.commit();

	}

	private void postLoginEvent() {
		EventBusEntity msg = new EventBusEntity();
		msg.setName("login");
		msg.setBody(false);
		EventBus.getDefault().post(msg);
	}

	public String getLoginName() {
		return prefs.getString("login_name", null);
	}

	public String getLastLat() {
		return prefs.getString("last_lat", "0");
	}

	public String getLastLng() {
		return prefs.getString("last_lng", "0");
	}

	public void saveLoginName(String loginName) {
		editor.putString("login_name", loginName);
		editor.commit();
	}

	public void saveShareInfo(ShareInfo info) {
		String json = new Gson().toJson(info);
		editor.putString("share_info", json);
		editor.commit();
	}

	public ShareInfo getShareInfo() {
		String json = prefs.getString("share_info", null);
		return new Gson().fromJson(json, ShareInfo.class);
	}

	public String getUserId() {
		String ret = prefs.getString("user_id", null);
		if (TextUtils.isEmpty(ret)) {
			ret = "";
		}
		return ret;
	}

	public void saveUserId(String userId) {
		editor.putString("user_id", userId);
		editor.commit();
	}

	public void saveUserPwd(String pwd) {
		if (TextUtils.isEmpty(pwd)) {
			pwd = "";
		} else {
			pwd = new String(Base64.encode(pwd.getBytes()));
		}

		editor.putString("user_pwd", pwd);
		editor.commit();
	}

	public void saveUserInfo(String userInfo) {
		editor.putString("user_info", userInfo);
		editor.commit();
	}

	public User getUser() {
		String json = prefs.getString("user_info", null);
		return new Gson().fromJson(json, User.class);
	}

	public void setVip(boolean isVip) {
		editor.putBoolean("is_vip", isVip);
		editor.commit();

	}

	public boolean isVipValid() {
		boolean isVipValid = true;
		boolean isVip = prefs.getBoolean("is_vip", false);
		if (isVip) {// 是vip
			String vipExpiryDate = getVipExpiryDate();
			if (!TextUtils.isEmpty(vipExpiryDate)) {
				Date date = new Date(System.currentTimeMillis());
				try {
					if (DateUtils2.toMillis(date) > DateUtils2.parseToMillis(
							vipExpiryDate, "yyyy-MM-dd HH:mm:ss")) {
						isVipValid = false;// 过期了
					}
				} catch (ParseException e) {
					e.printStackTrace();
					isVipValid = false;
				}

			}

		} else {
			isVipValid = false;
		}

		return isVipValid;

	}

	public void setHasNewVersion(boolean hasNewVersion) {
		editor.putBoolean("has_new_version", hasNewVersion);
		editor.commit();

	}

	public boolean hasNewVersion() {
		return prefs.getBoolean("has_new_version", false);

	}

	public void saveVipExpiryDate(String date) {
		editor.putString("vip_expiry_date", date);
		editor.commit();

	}

	public String getVipExpiryDate() {
		return prefs.getString("vip_expiry_date", "");
	}

	public void setShowedVerify(boolean isShow) {
		editor.putBoolean("is_showed_verify", isShow);
		editor.commit();
	}

	public boolean isShowedVerify() {
		return prefs.getBoolean("is_showed_verify", false);
	}
}

/*
 * Singleton that saves and looks up HXUser rows through the shared ORMLite DAO from MyDatabase, so
 * MyDatabase.init must have run first. SQL errors are logged and swallowed rather than thrown.
 */
package com.pelvaro.smokepay.dao;

import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.pelvaro.smokepay.bean.HXUser;

import java.sql.SQLException;
import java.util.List;

public class HxUserDao {
	private static HxUserDao instance;

	static {
		if (instance == null) {
			instance = new HxUserDao();
		}
	}

	private HxUserDao() {
	}

	public static HxUserDao getInstance() {
		return instance;
	}

	public void saveUser(HXUser user) {
		try {
			MyDatabase.getHXUserDao().createOrUpdate(user);
		} catch (SQLException e) {
			Log.e("Exception", e.toString());
			e.printStackTrace();
		}

	}

	/**
	 * Returns the first row whose username matches, or null when no row matches or the query
	 * throws.
	 */
	public HXUser findByUsername(String username) {
		HXUser user = null;

		try {
			PreparedQuery<HXUser> query = MyDatabase.getHXUserDao()
					.queryBuilder().where()
					.eq("username", username).prepare();
			List<HXUser> messages = MyDatabase.getHXUserDao().query(query);
			if (messages != null && messages.size() >= 1) {
				user = messages.get(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return user;
	}
}

/*
 * Singleton that records order IDs in the PayAbnormalMessage table, checks whether an order ID is
 * recorded, and removes it, all through the shared DAO from MyDatabase. Errors are printed or
 * ignored and never thrown to the caller.
 */
package com.pelvaro.smokepay.dao;

import com.j256.ormlite.stmt.PreparedQuery;
import com.pelvaro.smokepay.bean.PayAbnormalMessage;

import java.sql.SQLException;
import java.util.List;

/**
 * 记录支付异常的订单号
 */
public class PayAbnormalMessageDao {

	private static PayAbnormalMessageDao instance;

	static {
		if (instance == null) {
			instance = new PayAbnormalMessageDao();
		}
	}

	private PayAbnormalMessageDao() {
	}

	public static PayAbnormalMessageDao getInstance() {
		return instance;
	}

	public void saveOrderId(String orderId) {
		try {
			PayAbnormalMessage bean = new PayAbnormalMessage();
			bean.setOrderId(orderId);
			MyDatabase.getPayAbnormalMessageDao().createOrUpdate(bean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public boolean existsByOrderId(String orderId) {
		// Starts true and is set to false when the query finds no row or throws, so a failed
		// lookup reports the order as not recorded.
		boolean exists = true;
		try {
			PreparedQuery<PayAbnormalMessage> query = MyDatabase
					.getPayAbnormalMessageDao().queryBuilder().where()
					.eq("orderId", orderId)
					.prepare();
			List<PayAbnormalMessage> list = MyDatabase
					.getPayAbnormalMessageDao().query(query);
			if (list == null || list.size() < 1) {
				exists = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			exists = false;
		}
		return exists;
	}

	public void deleteByOrderId(String orderId) {
		try {
			// A fresh bean with only orderId set is passed to ORMLite's delete, which matches the
			// row by the entity's id field. Errors are ignored.
			PayAbnormalMessage bean = new PayAbnormalMessage();
			bean.setOrderId(orderId);
			MyDatabase.getPayAbnormalMessageDao().delete(bean);
		} catch (Exception e) {
		}

	}

}

/*
 * Singleton that stores messages and reads them back for one user and one message type, through
 * the shared ORMLite DAO from MyDatabase, which must be initialised first. Every query filters on
 * userId and type together. Errors are printed and swallowed, so callers get 0, null or no change
 * instead of an exception.
 */
package com.pelvaro.smokepay.dao;

import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.pelvaro.smokepay.bean.Message;

import java.sql.SQLException;
import java.util.List;

/**
 * 消息服务类, 主要用于消息的入库保存与消息的读取查询
 */
public class MessageDao {

	private static MessageDao instance;

	static {
		if (instance == null) {
			instance = new MessageDao();
		}
	}

	private MessageDao() {
	}

	public static MessageDao getInstance() {
		return instance;
	}

	/**
	 * 保存或者更新消息
	 */
	public void saveMessage(Message message) {
		try {
			MyDatabase.getMessageDao().createOrUpdate(message);
		} catch (SQLException e) {
			Log.e("Exception", e.toString());
			e.printStackTrace();
		}

	}
	
	/**
	 * 未读消息条数
	 */
	public int countUnread(String userId, String type) {
		// Counts by loading every matching unread row and taking the list size. It stays 0 when
		// nothing matches or the query fails.
		int count = 0;

		try {
			PreparedQuery<Message> query = MyDatabase.getMessageDao()
					.queryBuilder().where()
					.eq("unRead", true).and()
					.eq("userId", userId).and()
					.eq("type", type).prepare();
			List<Message> list = MyDatabase.getMessageDao().query(query);
			if (list != null && list.size() >= 1) {
				count = list.size();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return count;
	}

	/**
	 * 查询指定用户的消息列表，时间按从晚到早排
	 */
	public List<Message> queryMessages(String userId, String type) {
		// Stays null if the query throws, so callers must check for null as well as for an empty
		// list.
		List<Message> list = null;

		try {
			PreparedQuery<Message> query = MyDatabase.getMessageDao()
					.queryBuilder().orderBy("publicTime", false)
					.where().eq("userId", userId).and()
					.eq("type", type).prepare();
			list = MyDatabase.getMessageDao().query(query);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * 把未读状态标记为已读
	 */
	public void markRead(String userId, String type) {
		UpdateBuilder<Message, Integer> ub;
		try {
			// One UPDATE sets unRead to false on every row for this user and type, including rows
			// already read.
			ub = MyDatabase.getMessageDao().updateBuilder();
			ub.updateColumnValue("unRead", false).where()
					.eq("userId", userId).and()
					.eq("type", type);
			ub.update();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

/*
 * ORMLite SQLite helper for smokepay_db at schema version 7, with the Message, HXUser and
 * PayAbnormalMessage tables. init opens one shared helper and forces the database open, which runs
 * onCreate or onUpgrade. The static getters then build one DAO per table from that helper and
 * cache it. unInit, which close also calls, drops the cached DAOs and the helper so that the next
 * init starts fresh.
 */
package com.pelvaro.smokepay.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.pelvaro.smokepay.bean.HXUser;
import com.pelvaro.smokepay.bean.Message;
import com.pelvaro.smokepay.bean.PayAbnormalMessage;

import java.sql.Savepoint;

public class MyDatabase extends OrmLiteSqliteOpenHelper {

	private static Dao<Message, Integer> messageDao;
	private static Dao<HXUser, Integer> mHXUserDao;
	private static Dao<PayAbnormalMessage, Integer> payAbnormalMessageDao;

	private static MyDatabase database;

	public MyDatabase(Context context) {
		super(context, "smokepay_db", null, 7);
	}

	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
		Savepoint savePoint = null;
		try {
			// Table setup runs inside a savepoint on the read-write connection, so a failure can
			// be rolled back as a whole. It reads the static database field, which init sets
			// before it calls getReadableDatabase.
			savePoint = database.connectionSource.getReadWriteConnection()
					.setSavePoint("savePoint");
			try {
				TableUtils.createTable(connectionSource, Message.class);
				TableUtils.createTable(connectionSource, HXUser.class);
				TableUtils.createTable(connectionSource, PayAbnormalMessage.class);
			} catch (Exception e1) {
				// tables already exist: create any missing ones and add any missing columns instead
				TableUtils.createTableIfNotExists(connectionSource, Message.class);
				TableUtils.createTableIfNotExists(connectionSource, HXUser.class);
				TableUtils.createTableIfNotExists(connectionSource, PayAbnormalMessage.class);
				updateTable(connectionSource, Message.class, getMessageDao());
				updateTable(connectionSource, HXUser.class, getHXUserDao());
				updateTable(connectionSource, PayAbnormalMessage.class,
						getHXUserDao());
			}
			database.connectionSource.getReadWriteConnection().commit(
					savePoint);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				database.connectionSource.getReadWriteConnection()
						.rollback(savePoint);
			} catch (Exception e1) {
				e.printStackTrace();
			}
		}
	}

	private void updateTable(ConnectionSource connectionSource, Class clazz,
			Dao dao) {
		try {
			String sql = (String) TableUtils
					.getCreateTableStatements(connectionSource, clazz).get(0);
			// Each column definition from the generated CREATE TABLE is tried as an ADD COLUMN. A
			// column that already exists makes its ALTER fail, and that failure is ignored, so
			// only missing columns get added. The table name is taken to be the class's simple
			// name.
			String[] fields = this.parseCreateTableStatements(sql);
			String tableName = clazz.getSimpleName();
			for (String field : fields) {
				try {
					dao.executeRaw("ALTER TABLE '" + tableName + "' ADD COLUMN " + field + ";");
				} catch (Exception e) {
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	private String[] parseCreateTableStatements(String sql){
	    StringBuilder sb = new StringBuilder(sql);
	    // Keeps the text between the first '(' and the first ')' and splits it on commas. For
	    // example, CREATE TABLE `t` (`id` INTEGER , `name` VARCHAR) gives "`id` INTEGER " and "
	    // `name` VARCHAR".
	    int start = sb.indexOf("(");
	    int end = sb.indexOf(")");
	    sb.delete(end, sb.length());
	    sb.delete(0, start + 1);
	    return sb.toString().split(",");
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource,
			int oldVersion, int newVersion) {
		// Every version change goes through onCreate, whose fallback branch adds missing tables
		// and columns and keeps existing rows.
		onCreate(db, connectionSource);
	}

	@Override
	public void close() {
		super.close();
		unInit();
	}

	public static synchronized void init(Context ctx) {
		// Only the first call creates the helper. getReadableDatabase makes the create or upgrade
		// happen now rather than on the first query.
		if (database == null) {
			database = OpenHelperManager.getHelper(ctx, MyDatabase.class);
			database.getReadableDatabase();
		}
	}

	public static synchronized void unInit() {
		if (database != null) {
			// The cached DAOs belong to the released helper, so they are cleared here and the
			// getters rebuild them after the next init.
			messageDao = null;
			mHXUserDao = null;
			payAbnormalMessageDao = null;
			database = null;
			OpenHelperManager.releaseHelper();
		}
	}

	public static synchronized Dao<Message, Integer> getMessageDao() {
		// Built once and cached. If getDao throws, including when init has not run and database is
		// null, the method returns null and the next call tries again.
		if (messageDao == null) {
			try {
				messageDao = database.getDao(Message.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return messageDao;
	}

	public static synchronized Dao<HXUser, Integer> getHXUserDao() {
		if (mHXUserDao == null) {
			try {
				mHXUserDao = database.getDao(HXUser.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return mHXUserDao;
	}

	public static synchronized Dao<PayAbnormalMessage, Integer> getPayAbnormalMessageDao() {
		if (payAbnormalMessageDao == null) {
			try {
				payAbnormalMessageDao = database
						.getDao(PayAbnormalMessage.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return payAbnormalMessageDao;
	}

	public static synchronized <T> void clearTable(Class<T> cls) {
		try {
			// Deletes every row for the class's table but keeps the table itself. Any error is
			// ignored.
			TableUtils.clearTable(database.connectionSource, cls);
		} catch (Exception e) {
		}
	}
}

/*
 * Stores per-user step/sleep records and food-intake records in SQLite and returns them as
 * Step_Data and Food_Data lists. Callers get the one shared instance through getInstance, and its
 * username argument then scopes most later reads and writes until the next call replaces it.
 * Writes follow one pattern. Where needed they first look up an existing row and choose UPDATE or
 * INSERT, then run the statement in its own transaction on the main database, then repeat the same
 * SQL and arguments on the mirror. Reads build objects from select * cursors by column position,
 * so they depend on the column order in the create statements. Errors are caught and printed, so
 * read methods then return an empty list, zero or a default value.
 */
package com.pelvivan.healthring.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two copies of the same schema. One is the database managed by SQLiteOpenHelper under
 * DB_NAME, and every read goes to it. The other, mirrorDb, is a file at
 * filesDir/healthRing/DB_NAME that is opened directly. While ISDEBUG is true, each write is replayed on the mirror with the
 * same SQL and arguments.
 */
public class AppDataBaseHelper extends SQLiteOpenHelper {

	/**
	 * Process-wide singleton. Every method reaches the database through this field rather than
	 * through this, which is the same object when the instance came from getInstance.
	 */
	private static AppDataBaseHelper dbOpenHelper = null;

	/**
	 * Opened straight from mirrorFile, outside SQLiteOpenHelper, so it gets no onCreate or
	 * onUpgrade calls of its own; the main database's callbacks create its tables.
	 */
	private SQLiteDatabase mirrorDb;

	/**
	 * Gates the mirror table creation in onCreate and onUpgrade and the mirror copy of each write
	 * that replays to it; it starts true.
	 */
	private boolean ISDEBUG = true;

	private File mirrorFolder;
	private File mirrorFile;

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on the next open; onUpgrade only creates
	 * missing tables, so new columns on existing tables need their own statements there.
	 */
	private static final int DB_VERSION = 10;
	private static final String DB_NAME = "healthring_date.db";

	/**
	 * Current user. Most queries filter on it and inserts tag rows with it; getInstance overwrites
	 * it on every call after the first.
	 */
	private String username = "";

	/**
	 * Only getInstance calls this. The folder and an empty file are made first so
	 * openOrCreateDatabase has a path; a failed createNewFile is only printed, and
	 * openOrCreateDatabase still creates the file if it is missing.
	 */
	private AppDataBaseHelper(Context context, String username) {
		super(context, DB_NAME, null, DB_VERSION);

		this.username = username;

		mirrorFolder = new File(context.getFilesDir(), "healthRing");
		mirrorFile = new File(mirrorFolder, DB_NAME);

		if (!mirrorFolder.exists()) {
			mirrorFolder.mkdirs();
		}

		if (!mirrorFile.exists()) {

			try {
				mirrorFile.createNewFile();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		mirrorDb = SQLiteDatabase.openOrCreateDatabase(mirrorFile, null);
	}

	/**
	 * Synchronized so concurrent first calls build one instance. The first call's context is the
	 * one kept; later calls only replace username, which then applies to every holder of the
	 * instance.
	 */
	public synchronized static AppDataBaseHelper getInstance(Context context, String username) {

		if (dbOpenHelper == null) {
			dbOpenHelper = new AppDataBaseHelper(context, username);
			return dbOpenHelper;
		} else {
			dbOpenHelper.username = username;
			return dbOpenHelper;
		}
	}

	/**
	 * SQLiteOpenHelper runs this when the main database is first created, on the first
	 * getWritableDatabase call. The mirror gets tables only here and in onUpgrade, and the if not
	 * exists clause lets a mirror that already holds them pass unchanged.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("create table if not exists HEALTHRING_DATA(id integer primary key autoincrement,"
				+ "datetime TEXT,username TEXT,manstep INTEGER,mandeepsleep INTEGER,"
				+ "manshallowsleep INTEGER,maninfo TEXT , handinterval INTEGER)");
		db.execSQL("create table if not exists HEALTHRING_FOOD_DATA(id integer primary key autoincrement,"
				+ "datetime TEXT,username TEXT,foodnum INTEGER,foodname TEXT , foodKcal INTEGER)");

		if (ISDEBUG) {
			mirrorDb.execSQL("create table if not exists HEALTHRING_DATA(id integer primary key autoincrement,"
					+ "datetime TEXT,username TEXT,manstep INTEGER,mandeepsleep INTEGER,"
					+ "manshallowsleep INTEGER,maninfo TEXT , handinterval INTEGER)");
			mirrorDb.execSQL("create table if not exists HEALTHRING_FOOD_DATA(id integer primary key autoincrement,"
					+ "datetime TEXT,username TEXT,foodnum INTEGER,foodname TEXT , foodKcal INTEGER)");
		}
	}

	/**
	 * Keeps one row per (datetime, username) when used alone: the select counts matches, then an
	 * UPDATE rewrites every match or an INSERT adds one. Two calls with the same datetime and user
	 * leave one row holding the second call's values. If the select throws, rowcount stays 0 and
	 * the row is inserted.
	 */
	public void insertStepData(String datetime, int manstep, int mandeepsleep, int manshallowsleep, String maninfo,
			int handinterval) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		String sql;
		Object[] bindArgs;

		int rowcount = 0;

		sql = "select * from HEALTHRING_DATA where datetime = ? and username = ?";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { datetime, username });

			rowcount = cursor.getCount();

			cursor.close();

		} catch (Exception e) {
			System.out.println("fail");
		}

		if (rowcount > 0) {
			sql = "update HEALTHRING_DATA set manstep = ?, mandeepsleep = ?, manshallowsleep = ?, maninfo = ?, handinterval = ? where datetime = ? and username = ?";
			bindArgs = new Object[] { manstep, mandeepsleep, manshallowsleep, maninfo, handinterval, datetime,
					username };
		} else {
			sql = "insert into HEALTHRING_DATA (datetime, manstep, mandeepsleep, manshallowsleep, maninfo, handinterval, username) values (?, ?, ?, ?, ?, ?, ?)";
			bindArgs = new Object[] { datetime, manstep, mandeepsleep, manshallowsleep, maninfo, handinterval,
					username };
		}
		// Each statement gets its own transaction, so a failure rolls back only that statement and
		// is printed instead of thrown.
		try {
			db.beginTransaction();
			try {
				db.execSQL(sql, bindArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			System.out.println("fail");
		}

		// The mirror reuses the sql and bindArgs chosen from the main database's row count, not
		// from its own contents.
		if (ISDEBUG) {
			try {
				mirrorDb.beginTransaction();
				try {
					mirrorDb.execSQL(sql, bindArgs);
					mirrorDb.setTransactionSuccessful();
				} finally {
					mirrorDb.endTransaction();
				}
			} catch (Exception e) {
				System.out.println("fail");
			}
		}
	}


	/**
	 * Rows for the current user in ascending id, which is insertion order because ids come from
	 * autoincrement.
	 */
	public List<Step_Data> getAllStepData() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<Step_Data> datas = new ArrayList<Step_Data>();

		String sql = "select * from HEALTHRING_DATA where username = ? order by id";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username });

			try {
				while (cursor.moveToNext()) {

					Step_Data data = new Step_Data();

					// Positions follow the create statement: 0 id, 1 datetime, 2 username, 3
					// manstep, 4 mandeepsleep, 5 manshallowsleep, 6 maninfo, 7 handinterval;
					// adding or reordering columns shifts them.
					data.datetime = cursor.getString(1);
					data.manstep = cursor.getInt(3);
					data.mandeepsleep = cursor.getInt(4);
					data.manshallowsleep = cursor.getInt(5);
					data.maninfo = cursor.getString(6);
					data.handinterval = cursor.getInt(7);

					datas.add(data);

				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * The range excludes startDate and includes endDate, compared as text. Bounds are
	 * chronological only when they and the stored datetime share one fixed-width, year-first
	 * layout. Newest id first.
	 */
	public List<Step_Data> getAllStepData(String startDate, String endDate) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<Step_Data> datas = new ArrayList<Step_Data>();

		String sql = "select * from HEALTHRING_DATA where datetime > ? and datetime <= ?"
				+ " and username = ? order by id desc";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { startDate, endDate, username });

			try {
				while (cursor.moveToNext()) {

					Step_Data data = new Step_Data();

					data.datetime = cursor.getString(1);
					data.manstep = cursor.getInt(3);
					data.mandeepsleep = cursor.getInt(4);
					data.manshallowsleep = cursor.getInt(5);
					data.maninfo = cursor.getString(6);
					data.handinterval = cursor.getInt(7);

					datas.add(data);

				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * Exact text match on datetime, newest id first; the table has no unique constraint, so
	 * several rows per key are possible and a list is returned.
	 */
	public List<Step_Data> getStepData(String datetime) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<Step_Data> datas = new ArrayList<Step_Data>();

		String sql = "select * from HEALTHRING_DATA where datetime = ? and username = ? order by id desc";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { datetime, username });

			try {
				while (cursor.moveToNext()) {

					Step_Data data = new Step_Data();

					data.datetime = cursor.getString(1);
					data.manstep = cursor.getInt(3);
					data.mandeepsleep = cursor.getInt(4);
					data.manshallowsleep = cursor.getInt(5);
					data.maninfo = cursor.getString(6);
					data.handinterval = cursor.getInt(7);

					datas.add(data);

				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * strftime with %W gives the week of the year as two digits, 00 to 53, with weeks starting on
	 * Monday, so weekofyear must be padded: "05" matches, "5" never does. The year is the first
	 * four characters of datetime, and a datetime SQLite cannot parse yields NULL and drops out.
	 */
	public List<Step_Data> getStepWeekData(String weekofyear, String year) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<Step_Data> datas = new ArrayList<Step_Data>();

		String sql = "select * from HEALTHRING_DATA where strftime('%W',datetime) = ?"
				+ " and substr(datetime, 1, 4) = ? and username = ? order by id desc";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { weekofyear, year, username });

			try {
				while (cursor.moveToNext()) {

					Step_Data data = new Step_Data();

					data.datetime = cursor.getString(1);
					data.manstep = cursor.getInt(3);
					data.mandeepsleep = cursor.getInt(4);
					data.manshallowsleep = cursor.getInt(5);
					data.maninfo = cursor.getString(6);
					data.handinterval = cursor.getInt(7);

					datas.add(data);

				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * Here datetime is a prefix, not a full value: it is compared with the first seven characters
	 * of each stored datetime, for example a year-month string in YYYY-MM form.
	 */
	public List<Step_Data> getStepMonthData(String datetime) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<Step_Data> datas = new ArrayList<Step_Data>();

		String sql = "select * from HEALTHRING_DATA where substr(datetime, 1, 7) = ?"
				+ " and username = ? order by id desc";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { datetime, username });

			try {
				while (cursor.moveToNext()) {

					Step_Data data = new Step_Data();

					data.datetime = cursor.getString(1);
					data.manstep = cursor.getInt(3);
					data.mandeepsleep = cursor.getInt(4);
					data.manshallowsleep = cursor.getInt(5);
					data.maninfo = cursor.getString(6);
					data.handinterval = cursor.getInt(7);

					datas.add(data);

				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * Picks the latest row by text order of datetime, not by id; limit 1 makes the loop run at
	 * most once. With no rows for the user, or on an error, the fixed default string is returned.
	 */
	public String getLastStepDate() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		String result = "2000-01-01";

		String sql = "select * from HEALTHRING_DATA where username = ? order by datetime desc limit 1";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username });

			try {
				while (cursor.moveToNext()) {
					result = cursor.getString(1);
				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Always inserts, so adding the same food twice gives two rows. insertOrUpdateFoodData merges
	 * on a key instead.
	 */
	public void insertFoodData(String datetime, int foodnum, String foodname, int foodKcal) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		String sql = "insert into HEALTHRING_FOOD_DATA (datetime, foodnum, foodname, foodKcal, username) values (?, ?, ?, ?, ?)";
		Object[] bindArgs = { datetime, foodnum, foodname, foodKcal, username };
		try {
			db.beginTransaction();
			try {
				db.execSQL(sql, bindArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			System.out.println("fail");
		}

		if (ISDEBUG) {
			try {
				mirrorDb.beginTransaction();
				try {
					mirrorDb.execSQL(sql, bindArgs);
					mirrorDb.setTransactionSuccessful();
				} finally {
					mirrorDb.endTransaction();
				}
			} catch (Exception e) {
				System.out.println("fail");
			}
		}
	}

	/**
	 * Targets one row by id only, with no username filter, so the id should come from a Food_Data
	 * read for the current user.
	 */
	public void updateFoodNum(int id, int foodnum) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		String sql = "update HEALTHRING_FOOD_DATA set foodnum = ? where id = ?";

		Object[] bindArgs = { foodnum, id };

		try {
			db.beginTransaction();
			try {
				db.execSQL(sql, bindArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			System.out.println("fail");
		}

		if (ISDEBUG) {
			try {
				mirrorDb.beginTransaction();
				try {
					mirrorDb.execSQL(sql, bindArgs);
					mirrorDb.setTransactionSuccessful();
				} finally {
					mirrorDb.endTransaction();
				}
			} catch (Exception e) {
				System.out.println("fail");
			}
		}
	}

	/**
	 * Example: rows with foodnum 2 at 150 kcal and foodnum 1 at 300 kcal give 2*150 + 1*300 = 600.
	 * No matching rows give 0.
	 */
	public int getFoodKcal(String datetime) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		int ret = 0;

		String sql = "select * from HEALTHRING_FOOD_DATA where datetime = ? and username = ? order by id desc";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { datetime, username });

			try {
				// foodKcal (column 5) times foodnum (column 3)
				while (cursor.moveToNext()) {
					ret += (cursor.getInt(5) * cursor.getInt(3));
				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Food_Data carries the row id so a caller can pass it to updateFoodNum or deleteFoodData.
	 * Column positions: 0 id, 1 datetime, 2 username, 3 foodnum, 4 foodname, 5 foodKcal.
	 */
	public List<Food_Data> getFoodData(String datetime) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<Food_Data> datas = new ArrayList<Food_Data>();

		String sql = "select * from HEALTHRING_FOOD_DATA where datetime = ? and username = ? order by id desc";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { datetime, username });

			try {
				while (cursor.moveToNext()) {

					Food_Data data = new Food_Data();

					data.id = cursor.getInt(0);
					data.datetime = cursor.getString(1);
					data.foodnum = cursor.getInt(3);
					data.foodname = cursor.getString(4);
					data.foodKcal = cursor.getInt(5);

					datas.add(data);
				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * All food rows for the current user in insertion order.
	 */
	public List<Food_Data> getAllFoodData() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<Food_Data> datas = new ArrayList<Food_Data>();

		String sql = "select * from HEALTHRING_FOOD_DATA where username = ? order by id";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { username });

			try {
				while (cursor.moveToNext()) {

					Food_Data data = new Food_Data();

					data.id = cursor.getInt(0);
					data.datetime = cursor.getString(1);
					data.foodnum = cursor.getInt(3);
					data.foodname = cursor.getString(4);
					data.foodKcal = cursor.getInt(5);

					datas.add(data);
				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * Same bounds rule as the ranged getAllStepData: after startDate, up to and including endDate,
	 * compared as text.
	 */
	public List<Food_Data> getAllFoodData(String startDate, String endDate) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();
		List<Food_Data> datas = new ArrayList<Food_Data>();

		String sql = "select * from HEALTHRING_FOOD_DATA where datetime > ? and datetime <= ?"
				+ " and username = ? order by id desc";

		try {
			Cursor cursor = db.rawQuery(sql, new String[] { startDate, endDate, username });

			try {
				while (cursor.moveToNext()) {

					Food_Data data = new Food_Data();

					data.id = cursor.getInt(0);
					data.datetime = cursor.getString(1);
					data.foodnum = cursor.getInt(3);
					data.foodname = cursor.getString(4);
					data.foodKcal = cursor.getInt(5);

					datas.add(data);
				}
			} finally {
				cursor.close();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return datas;
	}

	/**
	 * Deletes by row id only; an id that matches nothing leaves the table unchanged and raises no
	 * error.
	 */
	public void deleteFoodData(int foodid) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		String sql = "delete from HEALTHRING_FOOD_DATA where id = ?";
		Object[] bindArgs = { foodid };

		try {
			db.beginTransaction();
			try {
				db.execSQL(sql, bindArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			System.out.println("fail");
		}
	}

	/**
	 * Runs when the stored version is below DB_VERSION. It never drops or alters tables, so
	 * existing rows survive and a table that already exists keeps its old columns.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion < newVersion) {

			db.execSQL("create table if not exists HEALTHRING_DATA(id integer primary key autoincrement,"
					+ "datetime TEXT,username TEXT,manstep INTEGER,mandeepsleep INTEGER,"
					+ "manshallowsleep INTEGER,maninfo TEXT , handinterval INTEGER)");
			db.execSQL("create table if not exists HEALTHRING_FOOD_DATA(id integer primary key autoincrement,"
					+ "datetime TEXT,username TEXT,foodnum INTEGER,foodname TEXT , foodKcal INTEGER)");

			if (ISDEBUG) {
				mirrorDb.execSQL("create table if not exists HEALTHRING_DATA(id integer primary key autoincrement,"
						+ "datetime TEXT,username TEXT,manstep INTEGER,mandeepsleep INTEGER,"
						+ "manshallowsleep INTEGER,maninfo TEXT , handinterval INTEGER)");
				mirrorDb.execSQL("create table if not exists HEALTHRING_FOOD_DATA(id integer primary key autoincrement,"
						+ "datetime TEXT,username TEXT,foodnum INTEGER,foodname TEXT , foodKcal INTEGER)");
			}
		}
	}

	/**
	 * Clears every food row and then every step row for the current username in the main database.
	 * Each delete has its own transaction, so if the second fails the first stays committed.
	 */
	public void init() {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		String sql = "delete from HEALTHRING_FOOD_DATA where username = ?";
		try {
			db.beginTransaction();
			try {
				db.execSQL(sql, new Object[] { username });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			System.out.println("fail");
		}

		sql = "delete from HEALTHRING_DATA where username = ?";
		try {
			db.beginTransaction();
			try {
				db.execSQL(sql, new Object[] { username });
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			System.out.println("fail");
		}
	}

	/**
	 * With keepExisting 0, an existing (datetime, username) row is overwritten. Any other value
	 * keeps the existing row and inserts only when none exists.
	 */
	public void insertOrUpdateStepData(String datetime, int manstep, int mandeepsleep, int manshallowsleep,
			String maninfo, int handinterval, int keepExisting) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		String sql;
		Object[] bindArgs;

		int rowcount = 0;

		sql = "select * from HEALTHRING_DATA where datetime = ? and username = ?";
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { datetime, username });

			rowcount = cursor.getCount();

			cursor.close();

		} catch (Exception e) {
			System.out.println("fail");
		}

		if (rowcount > 0) {
			// With a match and keepExisting nonzero the method returns here, so neither database
			// is written.
			if (keepExisting != 0)
				return;

			sql = "update HEALTHRING_DATA set manstep = ?, mandeepsleep = ?, manshallowsleep = ?, maninfo = ?, handinterval = ? where datetime = ? and username = ?";
			bindArgs = new Object[] { manstep, mandeepsleep, manshallowsleep, maninfo, handinterval, datetime,
					username };
		} else {
			sql = "insert into HEALTHRING_DATA (datetime, manstep, mandeepsleep, manshallowsleep, maninfo, handinterval, username) values (?, ?, ?, ?, ?, ?, ?)";
			bindArgs = new Object[] { datetime, manstep, mandeepsleep, manshallowsleep, maninfo, handinterval,
					username };
		}
		try {
			db.beginTransaction();
			try {
				db.execSQL(sql, bindArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			System.out.println("fail");
		}

		if (ISDEBUG) {
			try {
				mirrorDb.beginTransaction();
				try {
					mirrorDb.execSQL(sql, bindArgs);
					mirrorDb.setTransactionSuccessful();
				} finally {
					mirrorDb.endTransaction();
				}
			} catch (Exception e) {
				System.out.println("fail");
			}
		}
	}

	/**
	 * The key here is (datetime, username, foodname, foodKcal), so the same food at a different
	 * kcal value is a separate row. keepExisting works as in insertOrUpdateStepData.
	 */
	public void insertOrUpdateFoodData(String datetime, int foodnum, String foodname, int foodKcal,
			int keepExisting) {
		SQLiteDatabase db = dbOpenHelper.getWritableDatabase();

		String sql;
		Object[] bindArgs;

		int rowcount = 0;

		// The lookup key adds foodname and foodKcal to (datetime, username), and the update below
		// filters on the same four fields, so it changes exactly the rows counted here.
		sql = "select * from HEALTHRING_FOOD_DATA where datetime = ? and username = ?"
				+ " and foodname = ? and foodKcal = " + foodKcal;
		try {
			Cursor cursor = db.rawQuery(sql, new String[] { datetime, username, foodname });

			rowcount = cursor.getCount();

			cursor.close();

		} catch (Exception e) {
			System.out.println("fail");
		}

		if (rowcount > 0) {
			if (keepExisting != 0)
				return;

			sql = "update HEALTHRING_FOOD_DATA set foodnum = ? where datetime = ? and username = ? and foodname = ? and foodKcal = ?";
			bindArgs = new Object[] { foodnum, datetime, username, foodname, foodKcal };
		} else {
			sql = "insert into HEALTHRING_FOOD_DATA (datetime, foodnum, foodname, foodKcal, username) values (?, ?, ?, ?, ?)";
			bindArgs = new Object[] { datetime, foodnum, foodname, foodKcal, username };
		}
		try {
			db.beginTransaction();
			try {
				db.execSQL(sql, bindArgs);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			System.out.println("fail");
		}

		if (ISDEBUG) {
			try {
				mirrorDb.beginTransaction();
				try {
					mirrorDb.execSQL(sql, bindArgs);
					mirrorDb.setTransactionSuccessful();
				} finally {
					mirrorDb.endTransaction();
				}
			} catch (Exception e) {
				System.out.println("fail");
			}
		}
	}

	/**
	 * Inner, non-static class, so an instance needs an enclosing AppDataBaseHelper; the read
	 * methods create them. It has no id or username field.
	 */
	public class Step_Data {
		public String datetime;
		public int manstep;
		public int mandeepsleep;
		public int manshallowsleep;
		public String maninfo;
		public int handinterval;
	}

	/**
	 * Inner class like Step_Data; id holds the table's autoincrement key.
	 */
	public class Food_Data {
		public int id;
		public String datetime;
		public int foodnum;
		public String foodname;
		public int foodKcal;
	}

}

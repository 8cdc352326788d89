/*
 * Gives access to the app's SQLite databases, each helper bound to one database file name.
 * checkDatabase seeds the main and knowledge databases on first run: SQLiteOpenHelper first
 * creates an empty file, and that file is then overwritten with a bundled raw resource. Helpers
 * take their context from MainActivity's current instance, so getInstance returns null before one
 * exists. Every query, scalar, config and setting method opens its own database handle and closes
 * it before returning. Most failures are logged and returned as empty, null or false results
 * rather than thrown.
 */
package com.sina.util;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sina.sinababyfaq.R;
import com.sina.sinababyfaq.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

@SuppressLint("SdCardPath")
public class DBHelper extends SQLiteOpenHelper 
{
	/**
	 * Database file name this helper opens; it picks both the raw resource copyDB writes and the
	 * schema step upgrade applies.
	 */
	private String _dbName;

	private static final String DATABASE_PATH = "/data/data/com.sina.sinababyfaq/databases/"; 
	private static final int DATABASE_VERSION = 1;// 数据库版本号
	
	public static final String DATABASE_NAME_MAIN = "main.db";
	public static final String DATABASE_NAME_KNOWLIB="feed.db";
	
	/**
	 * Builds a new helper for main.db on every call rather than reusing one; returns null when no
	 * MainActivity instance is current, so callers must check.
	 */
	public static DBHelper getInstance()
	{
		if (MainActivity.getCurrentInstance() == null){
			Utility.LogD("event", "instance is null");
			return null;
		}
		else
			return new DBHelper(DATABASE_NAME_MAIN);
	}
	
	public static DBHelper getInstance(String dbname)
	{
		if (MainActivity.getCurrentInstance() == null){
			Utility.LogD("event", "instance is null");
			return null;
		}
		else
			return new DBHelper(dbname);
	}
	
	/**
	 * Reads MainActivity's current instance directly, so calling it while that is null throws
	 * NullPointerException, which getInstance guards against.
	 */
	DBHelper(String dbName)
	{
		super(MainActivity.getCurrentInstance().getApplicationContext(), dbName, null, DATABASE_VERSION);
		_dbName= dbName;
	}
	
	/**
	 * Creates nothing: the tables come from the raw resource that createDatabase copies over the
	 * new file.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) 
	{
		
	}
	
	/**
	 * Flags first-time use again, then runs each schema step from oldVersion+1 up to newVersion in
	 * order; going from 1 to 3 runs upgrade(db, 2) then upgrade(db, 3).
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Setting.setFirstTimeUse(true);
		if (newVersion > oldVersion)
		{
			for (int i = oldVersion + 1; i <= newVersion; i++)
			{
				upgrade(db, i);
			}
		}
	}
	
	@Override
	protected void finalize() throws Throwable 
	{
		if (this != null)
		{
			close();
		}
		super.finalize();
	}

	/**
	 * 升级数据表结构
	 * @param db	数据库对象
	 * @param version 新的数据库版本号
	 */
	private void upgrade(SQLiteDatabase db, int version) 
	{
		// Only version 1 has a step, and only for main.db; other versions and database names
		// change nothing.
		switch (version)
		{
			case 1:
				if (_dbName.equals(DATABASE_NAME_MAIN))
				{
					db.execSQL("CREATE TABLE IF NOT EXISTS Task([id] INTEGER, [itemId] INTEGER");
				}
				break;
			default:
			break;
		}
	}
	
	@Override
	public void onOpen(SQLiteDatabase db) 
	{
		super.onOpen(db);
	}

	/**
	 * Seeds main.db and then feed.db, closing each helper before the next; a null helper, when no
	 * activity is current, is skipped.
	 */
	public static void checkDatabase()
	{
		DBHelper mainDBHelper=DBHelper.getInstance(DATABASE_NAME_MAIN);
		if(mainDBHelper!=null){
			mainDBHelper.createDatabase();
			mainDBHelper.close();
		}
		DBHelper knowledgeDbHelper=DBHelper.getInstance(DATABASE_NAME_KNOWLIB);
		if(knowledgeDbHelper!=null){
			knowledgeDbHelper.createDatabase();
			knowledgeDbHelper.close();
		}
	}
	
	/**
	 * Copies the bundled database only when its file is absent, so an existing database is left as
	 * it is. Opening it first makes SQLiteOpenHelper create the file; closing it before copyDB
	 * lets the copy replace it. Any exception is swallowed.
	 */
	private void createDatabase()
	{
        String file = MainActivity.getCurrentInstance().getDatabasePath(_dbName).getPath(); 	
		File f = new File(file); 
        if (!f.exists())
        {
        	try
        	{
        		SQLiteDatabase sdb = getReadableDatabase();
        		sdb.close();
    			copyDB();
			}
        	catch (Exception e) {}
        }
	}
	
	private void copyDB() 
	{
		String file = MainActivity.getCurrentInstance().getDatabasePath(_dbName).getPath();
		int id =0;
		// Maps the database name to its raw resource; any other name leaves id at 0, so
		// openRawResource fails and the catch below logs it.
		if(_dbName.equals(DATABASE_NAME_MAIN))
			id=R.raw.main;
		else if(_dbName.equals(DATABASE_NAME_KNOWLIB))
			id=R.raw.feed;
		
		InputStream is = null;
		FileOutputStream fos = null;
		try 
		{
			is = MainActivity.getCurrentInstance().getResources().openRawResource(id);
			fos = new FileOutputStream(file);
			// Copies in 8192-byte chunks until read reports no more data.
			byte[] buffer = new byte[8192]; 
			int count = 0;

			while ((count = is.read(buffer)) > 0) 
			{
				fos.write(buffer, 0, count);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} 
		finally 
		{
			try 
			{
				if (fos != null)
				{
					fos.close();
				}
				if (is != null)
				{
					is.close();
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runs a raw SELECT and returns each row as a map from column name to string value, in cursor
	 * order. An error is logged, and the rows read before it are returned, possibly none. The
	 * handle is closed before returning.
	 */
	public ArrayList<HashMap<String, Object>> query(String sql)
	{
		ArrayList<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try
		{
			db = getReadableDatabase(); 
			cursor = db.rawQuery(sql,null);
			while(cursor.moveToNext())
			{
				HashMap<String, Object> hashMap = new HashMap<String, Object>();
				int count = cursor.getColumnCount();
				for(int i = 0; i < count; i++)
				{
					// Columns that share a name collapse to one key, and the later column's value
					// wins.
					hashMap.put(cursor.getColumnName(i), getColumnValue(cursor, i));
				}
				rows.add(hashMap);
			}
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				try 
				{
					cursor.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			if (db != null)
			{
				try 
				{
					db.close();
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
		}
		return rows;
	}

	/**
	 * Reads every column through Cursor.getString, so numbers arrive as text and SQL NULL as null;
	 * a failed read also gives null.
	 */
	private Object getColumnValue(Cursor cursor, int index) 
	{
		Object value = null;
		
		try 
		{
			value =  cursor.getString(index);
		} 
		catch (Exception e) 
		{
		}
		return value;
	}

	/**
	 * 从第一行第一列的值取返回，数据无误时，一般用在表的count上
	 * @param sql	查询语句
	 * @return 返回一行一列的值
	 */
	public String executeScalar(String sql)
	{
		// Takes the first value of the first row. HashMap keeps no column order, so this is
		// dependable only for single-column queries such as count(*). No rows gives an empty
		// string.
		ArrayList<HashMap<String, Object>> rcArray = query(sql);
		if (rcArray.size() > 0)
		{
			HashMap<String, Object> map = rcArray.get(0);
			Collection<Object> c = map.values();
			Iterator<Object> it = c.iterator();
			if (it.hasNext()) 
			{
				return (String) it.next();  
			}
		}
		return "";
	}
	
	/**
	 * Runs one statement on a writable handle and always closes it; returns false if the statement
	 * threw, true otherwise.
	 */
	public boolean executeNonQuery(String sql)
	{
		SQLiteDatabase oDatabase = null;
		try
		{
			oDatabase = getWritableDatabase();
			oDatabase.execSQL(sql);
		}
		catch (Exception e) 
		{
			e.printStackTrace();
			return false;
		} 
		finally 
		{
			try 
			{
				if (oDatabase != null)
				{
					oDatabase.close();
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public boolean isTableExists(String tableName)
	{
		// Doubles quotes before embedding the name, so O'Neil becomes O''Neil inside the SQL
		// literal.
		String sql = String.format("select count(*) from sqlite_master where type='table' and name='%s'", escapeSql(tableName));
		String rc = executeScalar(sql);
		// An empty scalar, from no rows or a failed query, counts as absent; otherwise exactly one
		// matching sqlite_master row means the table exists.
		return rc.length() <= 0 ? false : Integer.parseInt(rc) == 1 ? true : false;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String text)
	{
		// Null stays null, and String.format then writes it as the text null.
		return text == null ? null : text.replace("'", "''");
	}

	/**
	 * Config templates: %1$s is the name and %2$s the value, both escaped by the callers.
	 */
	public final String CMD_GetConfig = "select Value from Config where Name='%1$s'";
	public final String CMD_SetConfig = "update Config set value='%2$s' where name='%1$s'";
	public final String CMD_InsertConfig = "insert into Config (name,value) values ('%1$s','%2$s')";
	
	/**
	 * Returns the Value of the first matching Config row, or null when none matches or an
	 * SQLException occurs.
	 */
	public String getConfig(String name)
	{
		String configValue=null;
		SQLiteDatabase db=null;
		Cursor c=null;
		try{
			db=this.getReadableDatabase();
			String sql=String.format(CMD_GetConfig, escapeSql(name));
			c=db.rawQuery(sql, null);
			if(c.moveToFirst()){
				configValue=c.getString(0);
			}
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		finally{
			if(c!=null)
				c.close();
			if(db!=null)
				db.close();
		}
		return configValue;
	}
	public boolean configExists(String name)
	{
		SQLiteDatabase db=null;
		Cursor c=null;
		boolean isExists=false;
		try{
			db=this.getReadableDatabase();
			String sql=String.format(CMD_GetConfig, escapeSql(name));
			c=db.rawQuery(sql, null);
			isExists=c.moveToFirst();
		}
		catch(SQLException e){
			e.printStackTrace();
		}
		finally{
			if(c!=null)
				c.close();
			if(db!=null)
				db.close();
		}
		return isExists;
	}
	/**
	 * Chooses update or insert by first asking configExists, which opens and closes its own
	 * handle. Returns true once the statement runs and false on SQLException.
	 */
	public boolean setConfig(String name,String value)
	{
		try{
			String sql;
			if(configExists(name))
			{
				sql=String.format(CMD_SetConfig, escapeSql(name), escapeSql(value));
			}
			else
			{
				sql=String.format(CMD_InsertConfig, escapeSql(name), escapeSql(value));
			}
			SQLiteDatabase db=this.getWritableDatabase();
			db.execSQL(sql);
			db.close();
			return true;
		}
		catch(SQLException e)
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Setting templates insert %s with no quotes of their own, so name and value must already be
	 * SQL literal text; type is formatted as an integer.
	 */
	public static final String SETTING_INSERT="insert into Setting(Name, Value, Type) values(%s,%s,%d)";
	public static final String SETTING_DELETE="delete from Setting where Name=%s and Type=%d";
	public static final String SETTING_CHECK="select count(*) from Setting where Name=%s and Type=%d";
	public static final String SETTING_GET_VALUE="select Value from Setting where Name=%s and Type=%d";
	
	public void insertSetting(String nameOrId,String value, int type)
	{
		try{
			String sql=String.format(SETTING_INSERT, nameOrId,value, type);
			SQLiteDatabase db=this.getWritableDatabase();
			db.execSQL(sql);
			db.close();
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	public void deleteSettingByIdStr(String nameOrId, int type)
	{
		try{
			String sql=String.format(SETTING_DELETE, nameOrId, type);
			SQLiteDatabase db=this.getWritableDatabase();
			db.execSQL(sql);
			db.close();
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * True when count(*) for this name and type is above zero; an SQLException gives false.
	 */
	public boolean checkSettingByIdStr(String nameOrId, int type)
	{
		SQLiteDatabase db;
		boolean isExists=false;
		try{
			db=this.getReadableDatabase();
			String sql=String.format(SETTING_CHECK,nameOrId, type);
			Cursor c=db.rawQuery(sql, null);
			isExists=c.moveToFirst() && c.getInt(0) > 0;
			c.close();
			db.close();
		}
		catch(SQLException e){}
		return isExists;
	}
	
	/**
	 * Returns the first matching Value, or null when none matches or an SQLException occurs.
	 */
	public String getSettingValueByIdStr(String nameOrId, int type)
	{
		String configValue=null;
		SQLiteDatabase db;
		try{
			db=this.getReadableDatabase();
			String sql=String.format(SETTING_GET_VALUE,nameOrId, type);
			Cursor c=db.rawQuery(sql, null);
			if(c.moveToFirst()){
				configValue=c.getString(0);
			}
			c.close();
			db.close();
		}
		catch(SQLException e){}
		return configValue;
	}
}

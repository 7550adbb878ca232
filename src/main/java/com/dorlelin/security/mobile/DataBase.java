/*
 * SQLite helper that keeps settings as key/value rows in DorlelinServerGeneral, seeded on creation
 * with myDeviceId "1035" and an empty password. The setters issue UPDATEs by key, so they change
 * something only because onCreate seeded those rows. The getters select by key, read every column
 * of each matching row and close the database before returning.
 */
package com.dorlelin.security.mobile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Local settings store holding key/value rows in DorlelinServerGeneral.
 */
public class DataBase extends SQLiteOpenHelper {

    private final Context mContext;

    /**
     * This absolute path belongs to the com.dorlelin.server package, not to this one.
     */
    public static String DB_FILEPATH = "/data/data/com.dorlelin.server/databases/DorlelinServerLocal.db";

    private static final String DATABASE_NAME = "DorlelinServerLocal.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which is empty, so existing tables and
     * rows are left as they are.
     */
    private static final int DATABASE_VERSION = 3;


    public DataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;

    }

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A declared type of STRING gives the key column numeric affinity in SQLite; the keys used
		// here are not numbers, so they are still stored as text.
		String CREATE_DorlelinServerGeneral_TABLE = "CREATE TABLE DorlelinServerGeneral("
	                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
	                + "key STRING,"
	                + "value TEXT)";
		
		db.execSQL(CREATE_DorlelinServerGeneral_TABLE);
		
		// SQLite column names are case-insensitive, so Key and Value hit key and value, and the
		// double-quoted values are read as string literals because no column has those names.
		String DorlelinServerGeneral_Default_Value = "insert into DorlelinServerGeneral(Key,Value) values(\"myDeviceId\",\"1035\");";
		  db.execSQL(DorlelinServerGeneral_Default_Value);
		 
		 String DorlelinServerGeneral_Default_Value2 = "insert into DorlelinServerGeneral(Key,Value) values(\"password\",\"\");";
		  db.execSQL(DorlelinServerGeneral_Default_Value2);
		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
	
	 /**
	  * The int is written into the SQL text, so it can only add digits and a minus sign; if the
	  * myDeviceId row is missing, nothing changes.
	  */
	 public void SetDeviceId(int id){
		 SQLiteDatabase dbwrite = this.getWritableDatabase();
		  String SetDeviceId= "Update DorlelinServerGeneral set value = \"" + String.valueOf(id) + "\" where key = \"myDeviceId\"";
		  dbwrite.execSQL(SetDeviceId);
		 
	 }
	 /**
	  * The password is bound as a parameter, so quotes inside it need no escaping.
	  */
	 public void SetDevicePassword(String password){
		 SQLiteDatabase dbwrite = this.getWritableDatabase();
		  String SetDevicePassowrd= "Update DorlelinServerGeneral set value = ? where key = \"password\"";
		  dbwrite.execSQL(SetDevicePassowrd, new Object[]{password});
		 
	 }
	 
	 /**
	  * Collects every matching row into a column-name map and parses the first row's value; with
	  * no row it returns 0, and a non-numeric value throws NumberFormatException.
	  */
	 public int getDevicesId(){
		    String selectQuery = "SELECT * FROM DorlelinServerGeneral where key = \"myDeviceId\"";
		    SQLiteDatabase db = this.getReadableDatabase();
		    Cursor cursor = db.rawQuery(selectQuery, null);
		    ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();
		    if (cursor.moveToFirst()) {
		        do {
		            HashMap<String, String> cihaz = new HashMap<>();
		            for(int i=0 ; i < cursor.getColumnCount();i++)
		            {
		                cihaz.put(cursor.getColumnName(i), cursor.getString(i));
		            }
		            cihazlar.add(cihaz);
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
		    // The database is closed after each read; the next getReadableDatabase or
		    // getWritableDatabase reopens it.
		    db.close();
		    int deviceID = 0;
		    if(cihazlar.size() != 0){
		    	deviceID =  Integer.parseInt(cihazlar.get(0).get("value"));
		    }
		    
		    return deviceID;
		}
	 
	 public String getPassword(){
		    String selectQuery = "SELECT * FROM DorlelinServerGeneral where key = \"password\"";
		    SQLiteDatabase db = this.getReadableDatabase();
		    Cursor cursor = db.rawQuery(selectQuery, null);
		    ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();
		    // Returned unchanged only when no password row exists.
		    String pass = "emsal";
		    Locale myLocale = new Locale("tr-TR");
		    if (cursor.moveToFirst()) {
		        do {
		            HashMap<String, String> cihaz = new HashMap<>();
		            // the last column of the row is the stored value
		            for(int i=0 ; i < cursor.getColumnCount();i++)
		            {
					// With several matching rows the last row wins; a NULL in any column makes
					// getString return null and this line throw NullPointerException.
					pass = new String((cursor.getString(i)).getBytes());
		            }
		            cihazlar.add(cihaz);
		        } while (cursor.moveToNext());
		    }
		    cursor.close();
		    db.close();
		    if(cihazlar.size() != 0){
		    	
		    }
		    
		    return pass;
		}
}

/*
 * Keeps the data of an alarm app in SQLite: a device list, four per-mode copies of it, one general
 * row for mode and password, two key/value settings and an event log. onCreate builds and seeds
 * these tables in the database the helper manages. Every other method opens the file at
 * /sdcard/security.db by absolute path, runs its statements or query, and closes the file before
 * returning, so no connection is held between calls and the tables must already exist in that
 * file. Reads turn each cursor row into a HashMap from column name to string value. Most writes
 * then call devices.saveChanges() after closing; the log, relay and serial-number writes do not.
 */
package com.dorlelin.security.mobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dorlelin.security.mobile.fragments.devices;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The helper's own database is used only by onCreate; the public methods build their own
 * connections from the fixed path, so they work the same whether or not the helper has been
 * opened.
 */
public class DataBaseOnline extends SQLiteOpenHelper {

    /**
     * SQLiteOpenHelper resolves this bare name inside the app's private databases directory, which
     * is a different place from the /sdcard path the other methods open.
     */
    private static final String DATABASE_NAME = "security.db";

    /**
     * onUpgrade is empty, so raising this number on an existing install changes no table; a schema
     * change needs migration code there.
     */
    private static final int DATABASE_VERSION = 3;

    private final Context mContext;

    public static String DB_FILEPATH = "/sdcard/security.db";


    /**
     * No database is opened here; onCreate runs only on the first getWritableDatabase or
     * getReadableDatabase call against a database that does not exist yet.
     */
    public DataBaseOnline(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }


    /**
     * Runs once, when the helper's database file is first created, and builds all eight tables
     * inside that one call.
     */
    public void onCreate(SQLiteDatabase db) {

        String devicestable = "CREATE TABLE devices(id INTEGER PRIMARY KEY AUTOINCREMENT, mac INTEGER,name STRING,devicetype INTEGER,securitytype INTEGER,delay INTEGER,valid INTEGER)";
        db.execSQL(devicestable);
        // The four mode tables repeat the devices columns and add devicesid, which holds the id of
        // the devices row each mode row was copied from; the *All deletes and DeviceUpdateAllMode
        // match on it.
        String ModeTableArmy = "CREATE TABLE armyMode(id INTEGER PRIMARY KEY AUTOINCREMENT, mac INTEGER,name STRING,devicetype INTEGER,securitytype INTEGER,delay INTEGER,valid INTEGER,devicesid INTEGER)";
        db.execSQL(ModeTableArmy);
        String ModeTablePrivate = "CREATE TABLE privateMode(id INTEGER PRIMARY KEY AUTOINCREMENT, mac INTEGER,name STRING,devicetype INTEGER,securitytype INTEGER,delay INTEGER,valid INTEGER,devicesid INTEGER)";
        db.execSQL(ModeTablePrivate);
        String ModeTableSleep = "CREATE TABLE sleepMode(id INTEGER PRIMARY KEY AUTOINCREMENT, mac INTEGER,name STRING,devicetype INTEGER,securitytype INTEGER,delay INTEGER,valid INTEGER,devicesid INTEGER)";
        db.execSQL(ModeTableSleep);
        String ModeTableDisArmy = "CREATE TABLE disarmyMode(id INTEGER PRIMARY KEY AUTOINCREMENT, mac INTEGER,name STRING,devicetype INTEGER,securitytype INTEGER,delay INTEGER,valid INTEGER,devicesid INTEGER)";
        db.execSQL(ModeTableDisArmy);
        // Holds a single settings row; GetMode, PasswordCheck and getPassword all read only the
        // first row returned.
        String General = "CREATE TABLE general(id INTEGER PRIMARY KEY AUTOINCREMENT, mode INTEGER,password TEXT)";
        db.execSQL(General);
        // getRelay and setRelay address row id 1 and the serial-number methods address id 2, so
        // these rows depend on the insertion order of the two inserts below.
        String AdvancedGeneral = "CREATE TABLE AdvancedGeneral(id INTEGER PRIMARY KEY AUTOINCREMENT, key STRING,value TEXT)";
        db.execSQL(AdvancedGeneral);

        // SQLite table names are case-insensitive, so ADvancedGeneral names the table created just
        // above. Being the first insert, this row gets id 1, the row getRelay reads.
        String RelayStatus = "INSERT INTO ADvancedGeneral (key,value) VALUES (\"Relay\",\"FALSE\")";
        db.execSQL(RelayStatus);

        // Second insert, so it gets id 2, the row getSecurityDevicesSerialNumbers reads and
        // setSecurityDevicesSerialNumbers overwrites.
        String SecurityStatus = "INSERT INTO ADvancedGeneral (key,value) VALUES (\"SecurityNumber\",\"9901\")";
        db.execSQL(SecurityStatus);

        // Seeds the only general row with mode 3 and an empty password, so PasswordCheck("")
        // returns true until UpdatePassword stores another value.
        String InsertGeneral = "INSERT INTO general (mode,password) VALUES (3,'')";
        db.execSQL(InsertGeneral);

        // The column is declared as Mode while LogAdd writes "mode"; SQLite column names are
        // case-insensitive, so both name the same column.
        String Log = "CREATE TABLE log(id INTEGER PRIMARY KEY AUTOINCREMENT, Mode INTEGER,name STRING,devicetype INTEGER,datetime STRING)";
        db.execSQL(Log);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    /**
     * Adds one log row; SQLiteDatabase.insert catches SQL errors and returns -1, and that return
     * value is not checked, so a failed insert passes silently.
     */
    public void LogAdd(int mode, String name, int DeviceType, String datetime) {

        // openOrCreateDatabase creates an empty file when none exists at this path, in which case
        // the insert finds no log table.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);


        ContentValues values = new ContentValues();
        values.put("mode", mode);
        values.put("name", name);
        values.put("devicetype", DeviceType);
        values.put("datetime", datetime);
        db.insert("log", null, values);
        db.close();


    }

    /**
     * Returns every log row as a map keyed by id, Mode, name, devicetype and datetime. There is no
     * ORDER BY, so the row order is whatever SQLite returns. A NULL column comes back as a null
     * map value.
     */
    public ArrayList<HashMap<String, String>> getLog() {


        String selectQuery = "SELECT * FROM log";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();

        // moveToFirst returns false on an empty result, so an empty log gives an empty list rather
        // than an error.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }

        // The cursor is closed before the database because it reads through that connection.
        cursor.close();
        db.close();


        return cihazlar;
    }

    /**
     * Removes all log rows. Because the id column is AUTOINCREMENT, new rows continue numbering
     * after the highest id ever used instead of restarting at 1.
     */
    public void clearLog() {

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        database.execSQL("DELETE FROM LOG");
        database.close();
    }


    /**
     * Adds a devices row without delay or valid, so both stay NULL until DeviceUpdateAllMode sets
     * them; the new id is assigned by AUTOINCREMENT and not returned.
     */
    public void deviceadd(int mac, String name, int DeviceType, int SecurityType) {


        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);


        ContentValues values = new ContentValues();
        values.put("mac", mac);
        values.put("name", name);
        values.put("devicetype", DeviceType);
        values.put("securitytype", SecurityType);

        db.insert("devices", null, values);
        db.close();
        // Runs after db.close(), so the row is already written when saveChanges is reached.
        devices.saveChanges();
    }

    //getDevicesMac
    public int getDevicesMac(int id) {

        // Looks up a devices row by its id and returns its mac. For example, if id 5 has mac 1234
        // the result is 1234, and a missing id gives 0, which cannot be told apart from a stored
        // mac of 0.
        HashMap<String, String> map;

        String MacString = String.valueOf(id);
        // The id is an int, so the concatenated text is always a plain number.
        String selectQuery = "SELECT * FROM devices where id = " + MacString;

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {

                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        // id is the primary key, so at most one row matches. Integer.parseInt throws
        // NumberFormatException if that row's mac is NULL.
        if (cihazlar.size() != 0) {
            return Integer.parseInt(cihazlar.get(0).get("mac"));
        }

        return 0;
    }

    //getDevicesId
    public int getDevicesId(int mac) {

        // Reverse lookup from mac to devices id. mac is not unique, so when several rows share a
        // mac only the first row the cursor returns is used.
        HashMap<String, String> map;

        String MacString = String.valueOf(mac);
        String selectQuery = "SELECT * FROM devices where mac = " + MacString;

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {

                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();

        // AUTOINCREMENT ids start at 1, so the fallback 0 below never equals a real id and can
        // serve as "not found".
        if (cihazlar.size() != 0) {
            return Integer.parseInt(cihazlar.get(0).get("id"));
        }


        return 0;
    }


    //getDevicesMode
    public ArrayList<HashMap<String, String>> getDevicesMode(int mac, String Mode) {

        // Returns every row of one mode table whose mac matches, possibly several or none.
        HashMap<String, String> map;

        String MacString = String.valueOf(mac);
        // Mode is a table-name prefix: "army", "private", "sleep" or "disarmy". For example, Mode
        // "sleep" with mac 42 builds SELECT * FROM sleepMode where mac = 42. Any other prefix
        // names a missing table, and rawQuery throws.
        String selectQuery = "SELECT * FROM " + Mode + "Mode where mac = " + MacString;

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();

        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {

                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        return cihazlar;
    }


    /**
     * Copies a device into armyMode with delay and valid both set to 0. deviceId goes into
     * devicesid so later per-device deletes and updates can find the row.
     */
    public void ArmyDeviceAdd(int mac, String name, int DeviceType, int SecurityType, int deviceId) {

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);


        ContentValues values = new ContentValues();
        values.put("mac", mac);
        values.put("name", name);
        values.put("devicetype", DeviceType);
        values.put("securitytype", SecurityType);
        values.put("delay", 0);
        values.put("valid", 0);
        values.put("devicesid", deviceId);

        db.insert("armyMode", null, values);
        db.close();

        devices.saveChanges();
    }

    /**
     * Same column set as ArmyDeviceAdd, written to privateMode.
     */
    public void PrivateDeviceAdd(int mac, String name, int DeviceType, int SecurityType, int deviceId) {

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);


        ContentValues values = new ContentValues();
        values.put("mac", mac);
        values.put("name", name);
        values.put("devicetype", DeviceType);
        values.put("securitytype", SecurityType);
        values.put("delay", 0);
        values.put("valid", 0);
        values.put("devicesid", deviceId);

        db.insert("privateMode", null, values);
        db.close();

        devices.saveChanges();


    }

    /**
     * Same column set as ArmyDeviceAdd, written to sleepMode.
     */
    public void SleepDeviceAdd(int mac, String name, int DeviceType, int SecurityType, int deviceId) {

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);


        ContentValues values = new ContentValues();
        values.put("mac", mac);
        values.put("name", name);
        values.put("devicetype", DeviceType);
        values.put("securitytype", SecurityType);
        values.put("delay", 0);
        values.put("valid", 0);
        values.put("devicesid", deviceId);

        db.insert("sleepMode", null, values);
        db.close();

        devices.saveChanges();


    }


    /**
     * Same column set as ArmyDeviceAdd, written to disarmyMode.
     */
    public void DisArmyDeviceAdd(int mac, String name, int DeviceType, int SecurityType, int deviceId) {

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);


        ContentValues values = new ContentValues();
        values.put("mac", mac);
        values.put("name", name);
        values.put("devicetype", DeviceType);
        values.put("securitytype", SecurityType);
        values.put("delay", 0);
        values.put("valid", 0);
        values.put("devicesid", deviceId);

        db.insert("disarmyMode", null, values);
        db.close();

        devices.saveChanges();


    }

    //getDevices
    public ArrayList<HashMap<String, String>> getDevices() {
        // Returns every devices row. Columns never written, such as delay and valid after
        // deviceadd, appear as null map values.
        HashMap<String, String> map;
        String selectQuery = "SELECT * FROM devices";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        return cihazlar;
    }


    /**
     * Returns every privateMode row, including its devicesid link, with all values as strings.
     */
    public ArrayList<HashMap<String, String>> getPrivateMode() {
        HashMap<String, String> map;

        String selectQuery = "SELECT * FROM privateMode";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        return cihazlar;
    }

    /**
     * Returns every armyMode row. The map here is declared inside the loop, unlike the other
     * readers, but each row still gets a new map.
     */
    public ArrayList<HashMap<String, String>> getArmyMode() {
        String selectQuery = "SELECT * FROM armyMode";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> map = new HashMap<>();

                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        return cihazlar;
    }


    /**
     * Returns every disarmyMode row as column-to-string maps.
     */
    public ArrayList<HashMap<String, String>> getDisArmyMode() {
        HashMap<String, String> map;

        String selectQuery = "SELECT * FROM disarmyMode";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        return cihazlar;
    }


    /**
     * Returns every sleepMode row as column-to-string maps.
     */
    public ArrayList<HashMap<String, String>> getSleepMode() {
        HashMap<String, String> map;

        String selectQuery = "SELECT * FROM sleepMode";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        return cihazlar;
    }

    //deleteArmyModeId
    public void DeleteDeviceArmyMode(int deviceId) {

        // Deletes one armyMode row by its own id, not by the devices id.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String DeviceId = String.valueOf(deviceId);
        // The id is quoted as text, but the id column has INTEGER affinity, so SQLite converts '5'
        // to 5 before comparing and the row still matches.
        database.execSQL("DELETE FROM armyMode WHERE id= '" + DeviceId + "'");
        database.close();
        devices.saveChanges();

    }

    //deleteDisArmyModeId
    public void DeleteDeviceDisArmyMode(int deviceId) {

        // Deletes one disarmyMode row by its own id. It uses the same quoted-id form as
        // DeleteDeviceArmyMode.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String DeviceId = String.valueOf(deviceId);
        database.execSQL("DELETE FROM disarmyMode WHERE id= '" + DeviceId + "'");
        database.close();
        devices.saveChanges();

    }


    //deletePrivateModeId
    public void DeleteDevicePrivateMode(int deviceId) {

        // Deletes one privateMode row by its own id.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String DeviceId = String.valueOf(deviceId);
        database.execSQL("DELETE FROM privateMode WHERE id= '" + DeviceId + "'");
        database.close();
        devices.saveChanges();

    }

    //deleteSleepModeId
    public void DeleteDeviceSleepMode(int deviceId) {

        // Deletes one sleepMode row by its own id.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String DeviceId = String.valueOf(deviceId);
        database.execSQL("DELETE FROM sleepMode WHERE id= '" + DeviceId + "'");
        database.close();
        devices.saveChanges();

    }


    //deleteArmyModeID
    public void DeleteDeviceArmyModeAll(int deviceId) {

        // Deletes every armyMode row whose devicesid equals the given devices id, which may be
        // zero or more rows.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String DeviceId = String.valueOf(deviceId);
        database.execSQL("DELETE FROM armyMode WHERE devicesid= '" + DeviceId + "'");
        database.close();
        devices.saveChanges();

    }

    //deleteDisArmyModeID
    public void DeleteDeviceDisArmyModeAll(int deviceId) {

        // Deletes every disarmyMode row linked to the given devices id.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String DeviceId = String.valueOf(deviceId);
        database.execSQL("DELETE FROM disarmyMode WHERE devicesid= '" + DeviceId + "'");
        database.close();
        devices.saveChanges();

    }


    //deletePrivateModeID
    public void DeleteDevicePrivateModeAll(int deviceId) {

        // Deletes every privateMode row linked to the given devices id.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String DeviceId = String.valueOf(deviceId);
        database.execSQL("DELETE FROM privateMode WHERE devicesid= '" + DeviceId + "'");
        database.close();
        devices.saveChanges();

    }

    //deleteSleepModeID
    public void DeleteDeviceSleepModeAll(int deviceId) {

        // Deletes every sleepMode row linked to the given devices id.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String DeviceId = String.valueOf(deviceId);
        database.execSQL("DELETE FROM sleepMode WHERE devicesid= '" + DeviceId + "'");
        database.close();
        devices.saveChanges();

    }


    //deleteDeviceID
    public void DeleteDevicesMode(int deviceId) {

        // Removes a device and all its mode copies. The devices row is deleted and its connection
        // closed first; then each of the four *All helpers opens its own connection and calls
        // saveChanges, so saveChanges runs five times in all.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String DeviceId = String.valueOf(deviceId);
        database.execSQL("DELETE FROM devices WHERE id= '" + DeviceId + "'");
        database.close();

        // These deletes are separate statements with no transaction, so an exception in one of
        // them leaves the device gone while some mode rows remain.
        DeleteDeviceSleepModeAll(deviceId);
        DeleteDevicePrivateModeAll(deviceId);
        DeleteDeviceDisArmyModeAll(deviceId);
        DeleteDeviceArmyModeAll(deviceId);
        devices.saveChanges();

    }

    //updatePassword
    public void UpdatePassword(String password) {

        // Has no WHERE clause, so it sets the password on every general row.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        // The password is passed as a bound argument, so quotes or other characters in it are
        // stored exactly as given.
        database.execSQL("UPDATE general set password = ?", new Object[]{password});
        database.close();
        devices.saveChanges();

    }

    //Update device armyMode
    public void DeviceUpdateArmyMode(int id, int delay, int valid) {

        // id here is the armyMode row's own id. The update returns the count of changed rows,
        // which is not checked, so an unknown id changes nothing without any error.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        ContentValues update = new ContentValues();
        update.put("delay", delay);
        update.put("valid", valid);
        database.update("armyMode", update, "id=" + id, null);

        database.close();
        devices.saveChanges();
    }

    //Update device disarmyMode
    public void DeviceUpdateDisArmyMode(int id, int delay, int valid) {

        // Sets delay and valid on one disarmyMode row, chosen by that row's own id.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        ContentValues update = new ContentValues();
        update.put("delay", delay);
        update.put("valid", valid);
        database.update("disarmyMode", update, "id=" + id, null);

        database.close();
        devices.saveChanges();
    }

    //Update device sleepMode
    public void DeviceUpdateSleepMode(int id, int delay, int valid) {

        // Sets delay and valid on one sleepMode row, chosen by that row's own id.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        ContentValues update = new ContentValues();
        update.put("delay", delay);
        update.put("valid", valid);
        database.update("sleepMode", update, "id=" + id, null);

        database.close();
        devices.saveChanges();
    }

    //Update device privateMode
    public void DeviceUpdatePrivateMode(int id, int delay, int valid) {

        // Sets delay and valid on one privateMode row, chosen by that row's own id.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        ContentValues update = new ContentValues();
        update.put("delay", delay);
        update.put("valid", valid);
        database.update("privateMode", update, "id=" + id, null);

        database.close();
        devices.saveChanges();
    }


    //Update device in devices and all mode tables
    public void DeviceUpdateAllMode(int id, int delay, int valid) {
        // The three log lines record the arguments under the tags shown, before any write.
        Log.d("delay =", String.valueOf(delay));
        Log.d("enable =", String.valueOf(valid));
        Log.d("id =", String.valueOf(id));
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        ContentValues update = new ContentValues();
        update.put("delay", delay);
        update.put("valid", valid);
        // id is a devices id: it picks the devices row by id and the mode rows by devicesid. For
        // example, id 7 with delay 30 and valid 1 gives devices row 7 and every mode row with
        // devicesid 7 delay 30 and valid 1.
        database.update("devices", update, "id=" + id, null);
        // The five updates run with no transaction, so an exception partway leaves the tables
        // already updated changed.
        database.update("armyMode", update, "devicesid=" + id, null);
        database.update("disarmyMode", update, "devicesid=" + id, null);
        database.update("sleepMode", update, "devicesid=" + id, null);
        database.update("privateMode", update, "devicesid=" + id, null);
        database.close();
        devices.saveChanges();
    }


    //Update all armyMode devices valid
    public void DeviceUpdateAllEnableModeArmy() {

        // Sets valid to 1 on every armyMode row, whatever its delay.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        database.execSQL("UPDATE armyMode set valid = 1");
        database.close();
        devices.saveChanges();
    }

    /**
     * Sets valid to 0 on every armyMode row.
     */
    public void DeviceUpdateAllDisableModeArmy() {

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        database.execSQL("UPDATE armyMode set valid = 0");
        database.close();
        devices.saveChanges();
    }

    //Update all disarmyMode devices valid
    public void DeviceUpdateAllEnableModeDisArmy() {

        // Sets valid to 1 on every disarmyMode row.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        database.execSQL("UPDATE disarmyMode set valid = 1");
        database.close();
        devices.saveChanges();
    }

    /**
     * Sets valid to 0 on every disarmyMode row.
     */
    public void DeviceUpdateAllDisableModeDisArmy() {

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        database.execSQL("UPDATE disarmyMode set valid = 0");
        database.close();
        devices.saveChanges();
    }

    //Update all privateMode devices valid
    public void DeviceUpdateAllEnableModePrivate() {

        // Sets valid to 1 on every privateMode row.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        database.execSQL("UPDATE privateMode set valid = 1");
        database.close();
        devices.saveChanges();
    }

    /**
     * Sets valid to 0 on every privateMode row.
     */
    public void DeviceUpdateAllDisableModePrivate() {

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        database.execSQL("UPDATE privateMode set valid = 0");
        database.close();
        devices.saveChanges();
    }

    //Update all sleepMode devices valid
    public void DeviceUpdateAllEnableModeSleep() {

        // Sets valid to 1 on every sleepMode row.
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        database.execSQL("UPDATE sleepMode set valid = 1");
        database.close();
        devices.saveChanges();
    }

    /**
     * Sets valid to 0 on every sleepMode row.
     */
    public void DeviceUpdateAllDisableModeSleep() {

        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        database.execSQL("UPDATE sleepMode set valid = 0");
        database.close();
        devices.saveChanges();
    }

    //GetMode
    public int GetMode() {
        // Reads mode from the first general row and returns 0 when the table is empty. With the
        // seeded row unchanged this returns 3. Integer.parseInt throws NumberFormatException if
        // mode is NULL.
        HashMap<String, String> map;

        String selectQuery = "SELECT * FROM general";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }

        cursor.close();
        db.close();


        if (cihazlar.size() != 0) {


            return Integer.parseInt(cihazlar.get(0).get("mode"));
        }


        return 0;
    }

    //Password Check
    public boolean PasswordCheck(String Password) {
        // Compares the given text with the stored password using String.equals, so the match is
        // exact and case-sensitive. A null argument throws NullPointerException, and a stored NULL
        // password always gives false.
        HashMap<String, String> map;

        String selectQuery = "SELECT * FROM general";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        if (cihazlar.size() != 0) {

            // Only the first general row is compared, which matches UpdatePassword, since that
            // method writes the same value to every row.
            return Password.equals(cihazlar.get(0).get("password"));

        }


        return false;
    }

    //getPassWord
    public String getPassword() {
        // Returns the stored password text, or null when the general table has no rows; a stored
        // NULL also comes back as null.
        HashMap<String, String> map;

        String selectQuery = "SELECT * FROM general";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        if (cihazlar.size() != 0) {
            return cihazlar.get(0).get("password");
        }


        return null;


    }


    //getRelay
    public String getRelay() {
        // Returns the value text of AdvancedGeneral row 1, "TRUE" or "FALSE" as written by
        // setRelay, or null when that row is missing.
        HashMap<String, String> map;

        String selectQuery = "SELECT * FROM AdvancedGeneral where id =1";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        if (cihazlar.size() != 0) {
            return cihazlar.get(0).get("value");

        }

        return null;
    }

    //Update relay
    public void setRelay(Boolean isChecked) {

        // Overwrites the value of row 1 only. It does not call devices.saveChanges().
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String RelayStatus = null;
        // isChecked is a Boolean, so unboxing a null argument here throws NullPointerException
        // before any SQL runs.
        if (isChecked) {
            RelayStatus = "update AdvancedGeneral set value = \"TRUE\" where id = 1";
        } else {
            RelayStatus = "update AdvancedGeneral set value = \"FALSE\" where id = 1";

        }
        database.execSQL(RelayStatus);
        database.close();

    }


    //getSecurityDevicesSerialNumbers
    public String getSecurityDevicesSerialNumbers() {
        // Returns the value text of AdvancedGeneral row 2, or null when that row is missing.
        HashMap<String, String> map;

        String selectQuery = "SELECT * FROM AdvancedGeneral where id =2";
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbfile, null);

        Cursor cursor = db.rawQuery(selectQuery, null);

        ArrayList<HashMap<String, String>> cihazlar = new ArrayList<HashMap<String, String>>();


        if (cursor.moveToFirst()) {
            do {
                map = new HashMap<>();
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    map.put(cursor.getColumnName(i), cursor.getString(i));
                }


                cihazlar.add(map);
            } while (cursor.moveToNext());

        }


        cursor.close();
        db.close();


        if (cihazlar.size() != 0) {
            return cihazlar.get(0).get("value");

        }

        return null;
    }


    //Update getSecurityDevicesSerialNumbers
    public void setSecurityDevicesSerialNumbers(String SecurityDevicesSerialNumbers) {

        // Overwrites the value of row 2 through a bound argument. It does not call
        // devices.saveChanges().
        File dbfile = new File("/sdcard/security.db");
        SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);
        String RelayStatus = null;
        RelayStatus = "update AdvancedGeneral set value = ? where id = 2";
        // String.valueOf on a null String turns it into the text "null", so a null argument stores
        // that text rather than SQL NULL.
        database.execSQL(RelayStatus, new Object[]{String.valueOf(SecurityDevicesSerialNumbers)});
        database.close();

    }


}

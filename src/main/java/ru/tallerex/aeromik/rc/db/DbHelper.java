/*
 * Keeps saved devices in one SQLite table keyed by address, and the open helper creates that table
 * on first use. Callers add or rename a device with saveDevice, store a new ordering with
 * savePositions, remove a row with delete, and read everything back sorted by position. Each write
 * opens the writable database and each read opens the readable one. Rows carry name, address,
 * alias and position only; the two flags of Device are not stored.
 */
package ru.tallerex.aeromik.rc.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ru.tallerex.aeromik.rc.model.Device;

public class DbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "aeromik_db";
    /**
     * Raising this number runs onUpgrade, which discards every saved device.
     */
    private static final int DB_VERSION = 2;
    private static final String TAG = DbHelper.class.toString();

    public static final String TABLE = "Devices";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_ADDRESS = "address";
    public static final String COLUMN_ALIAS = "alias";
    public static final String COLUMN_POSITION = "position";

    /**
     * With address as the primary key, at most one row exists per device address, and saveDevice
     * relies on that to detect repeats.
     */
    private static final String SQL_CREATE_DEVICES =
            "CREATE TABLE " + TABLE + "(" +
                    COLUMN_ADDRESS + " TEXT NOT NULL, " +
                    COLUMN_NAME + " TEXT NOT NULL, " +
                    COLUMN_ALIAS + " TEXT NOT NULL, " +
                    COLUMN_POSITION + " INTEGER NOT NULL, " +
                    "PRIMARY KEY (" + COLUMN_ADDRESS + "))";
    /**
     * Sorts ascending by position, so the list comes back in the order last stored by
     * savePositions.
     */
    private static final String SQL_GET_DEVICES = "SELECT * FROM Devices order by position";

    public DbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_DEVICES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Data is not migrated: the table is dropped and rebuilt empty for any version change.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public void saveDevice(Device device) {
        ContentValues values = getDeviceContentValues(device);
        SQLiteDatabase db = this.getWritableDatabase();

        // пытаемся добавить строку, если возникнет конфликт (уже существует устройство), то происходят изменения существующей строки
        long result = db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);

        // With CONFLICT_IGNORE the insert returns -1 when the address already exists. For example,
        // saving a known address with a new alias skips the insert, and only the alias is changed
        // here, leaving the stored name and position as they were.
        if (result == -1){
            values = getContentValuesForUpdateAlias(device);
            String whereClause = COLUMN_ADDRESS + "=?";
            int count = db.update(TABLE, values, whereClause, new String[] {device.address});
            Log.d(TAG, count + " rows updated");
        }
    }

    /**
     * Writes only the position column for each device, matched by address; a device with no stored
     * row updates nothing and logs a count of 0.
     */
    public void savePositions(List<Device> devices){
        SQLiteDatabase db = this.getWritableDatabase();
        for (Device device : devices) {
            ContentValues values = getContentValuesForUpdatePosition(device);
            String whereClause = COLUMN_ADDRESS + "=?";
            int count = db.update(TABLE, values, whereClause, new String[] {device.address});
            Log.d(TAG, count + " rows updated");
        }
    }

    public void delete(Device device) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the row whose address matches; an unknown address removes nothing.
        db.delete(TABLE,  COLUMN_ADDRESS + "=?", new String[] { device.address });
    }

    public List<Device> getAllDevices(String[] params) {
        List<Device> items = new ArrayList<>();
        SQLiteDatabase database = this.getReadableDatabase();

        // The cursor is walked from first to last row, and an empty table yields an empty list.
        Cursor cursor = database.rawQuery(SQL_GET_DEVICES, params);

        if (cursor.moveToFirst()) {
            do {
                items.add(getDeviceEntity(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return items;
    }

    private ContentValues getDeviceContentValues(Device device) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ADDRESS, device.address);
        values.put(COLUMN_NAME, device.name);
        values.put(COLUMN_ALIAS, device.alias);
        values.put(COLUMN_POSITION, device.position);
        return values;
    }

    private ContentValues getContentValuesForUpdateAlias(Device device) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ALIAS, device.alias);
        return values;
    }

    private ContentValues getContentValuesForUpdatePosition(Device device) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_POSITION, device.position);
        return values;
    }

    private Device getDeviceEntity(Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex(COLUMN_NAME));
        String address = cursor.getString(cursor.getColumnIndex(COLUMN_ADDRESS));
        String alias = cursor.getString(cursor.getColumnIndex(COLUMN_ALIAS));
        int position = cursor.getInt(cursor.getColumnIndex(COLUMN_POSITION));
        // Loaded devices always start with both the deleted and active flags false, since those
        // are not kept in the table.
        return new Device(name, address, alias, false, false, position);
    }
}

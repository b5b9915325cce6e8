/*
 * Keeps form state for the running process in five in-memory maps and puts cached byte blobs in
 * one SQLite table. getInstance creates the one shared store, and attaches the database helper the
 * first time it is given a non-null context. Every byte method goes through that helper, so such a
 * call must come first. Field values are read by precedence: saved values, then values kept from
 * visible fields, then values kept from enabled fields. Byte rows are keyed by table name, key and
 * type together, and writing the same three again replaces the row.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Values entered in form fields, kept in memory by field name: the values themselves, the option
 * type of each selection (how its value matches an option: "0" index, "1" value, "2" label), and
 * page properties, which serve as field defaults. Cached bytes (startup images, public responses)
 * go to an SQLite table, grouped by table name and type.
 */
public class CacheStore {

	private static CacheStore instance = null;

	private final HashMap<String, String> values = new HashMap<String, String>();
	private final HashMap<String, String> visibleValues = new HashMap<String, String>();
	private final HashMap<String, String> enabledValues = new HashMap<String, String>();
	private final HashMap<String, String> optionTypes = new HashMap<String, String>();
	private final HashMap<String, String> properties = new HashMap<String, String>();
	private BytesDb db = null;

	/**
	 * The context is needed only for the first call that has one; later calls may pass null.
	 */
	public static synchronized CacheStore getInstance(Context context) {
		if (instance == null) {
			instance = new CacheStore();
		}
		// The helper is attached apart from creation, so a store first made with a null context
		// still gets its database on a later call that passes one. The application context is
		// kept, not the caller's.
		if (instance.db == null && context != null) {
			instance.db = new BytesDb(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * The live map of field values by name.
	 */
	public HashMap<String, String> getValues() {
		// The map is returned as is. saveField puts into it directly, and those entries then win
		// over visible and enabled values in getValue.
		return values;
	}

	/**
	 * A field's value: the saved one, else the one kept from a visible field, else from an
	 * enabled field. Null when none is kept.
	 */
	public String getValue(String name) {
		// containsKey is used rather than a null check, so a name saved with a null value returns
		// null here instead of falling through to the other maps.
		if (values.containsKey(name)) {
			return values.get(name);
		}
		if (visibleValues.containsKey(name)) {
			return visibleValues.get(name);
		}
		return enabledValues.get(name);
	}

	/**
	 * The saved value entry of a field, or null when the field has none.
	 */
	public Map.Entry<String, String> findEntry(String name) {
		// The entry is the map's own, so setValue on it changes the saved value.
		for (Map.Entry<String, String> entry : values.entrySet()) {
			if (entry.getKey().equals(name)) {
				return entry;
			}
		}
		return null;
	}

	public void putVisibleValue(String name, String value) {
		visibleValues.put(name, value);
	}

	public void putEnabledValue(String name, String value) {
		enabledValues.put(name, value);
	}

	/**
	 * The option type code(s) of a selection, for example "1" or "1,2"; null replaces an earlier
	 * type.
	 */
	public void setOptionType(String name, String type) {
		optionTypes.put(name, type);
	}

	/**
	 * Null when no type is kept, which readers take as "0".
	 */
	public String getOptionType(String name) {
		return optionTypes.get(name);
	}

	public void setProperty(String name, String value) {
		properties.put(name, value);
	}

	public String getProperty(String name) {
		return properties.get(name);
	}

	/**
	 * Stores response bytes under the table named by their scope, for example "public".
	 */
	public void put(String key, String scope, byte[] data) {
		// Always stored with type 0, so a second put under the same scope and key replaces the
		// first.
		db.write(scope, key, 0, data);
	}

	/**
	 * Types 3 (startup images) and 6 (image bytes) both live in the "startup_images" table.
	 */
	public void saveBytes(String key, byte[] data, int type) {
		db.write("startup_images", key, type, data);
	}

	public void deleteBytes(String key, int type) {
		// Deletes at most one row, because tbl, key and type form the primary key.
		db.getWritableDatabase().delete("bytes", "tbl=? AND key=? AND type=?",
				new String[] { "startup_images", key, String.valueOf(type) });
	}

	public boolean hasEntry(String key, String table, int type) {
		Cursor c = db.getReadableDatabase().rawQuery("SELECT 1 FROM bytes WHERE tbl=? AND key=? AND type=?",
				new String[] { table, key, String.valueOf(type) });
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/**
	 * The newest bytes stored under the key in the table, of any type; null when absent.
	 */
	public byte[] readBytes(String key, String table) {
		Cursor c = db.getReadableDatabase().rawQuery(
				"SELECT data FROM bytes WHERE tbl=? AND key=? ORDER BY rowid DESC LIMIT 1", new String[] { table, key });
		try {
			return c.moveToFirst() ? c.getBlob(0) : null;
		} finally {
			c.close();
		}
	}

	/**
	 * One table of byte entries keyed by table name, key and type.
	 */
	private static class BytesDb extends SQLiteOpenHelper {

		BytesDb(Context context) {
			super(context, "cachestore.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// The composite primary key is what lets write replace a row instead of adding a
			// duplicate.
			db.execSQL("CREATE TABLE bytes (tbl TEXT NOT NULL, key TEXT NOT NULL, type INTEGER NOT NULL, data BLOB,"
					+ " PRIMARY KEY (tbl, key, type))");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}

		void write(String table, String key, int type, byte[] data) {
			ContentValues row = new ContentValues();
			row.put("tbl", table);
			row.put("key", key);
			row.put("type", type);
			row.put("data", data);
			// CONFLICT_REPLACE drops the row with the same tbl, key and type before inserting, so
			// a null data still overwrites an earlier blob.
			getWritableDatabase().insertWithOnConflict("bytes", null, row, SQLiteDatabase.CONFLICT_REPLACE);
		}
	}
}

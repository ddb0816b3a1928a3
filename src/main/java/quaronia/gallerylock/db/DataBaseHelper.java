/*
 * Stores the paths of Structure objects in one SQLite table named lock, and all calls share the
 * single writable database opened in the constructor. savePath inserts a row, getAllPaths reads
 * every row back with its generated id, deleteSelectedRow removes one row by id, and
 * deleteAllItems empties the table.
 */
package quaronia.gallerylock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import quaronia.gallerylock.model.Structure;

import java.util.ArrayList;

/**
 * Keeps one SQLite table of the paths hidden files came from; the database opens writable in the
 * constructor and stays open for the life of this object.
 */
public class DataBaseHelper {

	int DB_VERSION = 1;
	SQLiteDatabase db;
	Context context;
	final String DB_NAME = "folder_lock.sqlite", TABLE_NAME = "lock",
			cId = "id", path = "folder_path";

	final String CREATE_TABLE = "create table if not exists lock (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE "
			+ ", folder_path TEXT); ";

	public DataBaseHelper(Context context) {
		this.context = context;
		// The nested helper runs CREATE_TABLE in onCreate the first time the database file is
		// made. Every other method uses db, so db is set here before any of them can run.
		db = new CustomSqliteOpenHelper(context).getWritableDatabase();
	}

	public void savePath(Structure folderStructure) {
		ContentValues values = new ContentValues();
		values.put(path, folderStructure.getPath());
		db.insert(TABLE_NAME, null, values);
	}

	public ArrayList<Structure> getAllPaths() {
		ArrayList<Structure> foldersList = new ArrayList<Structure>();

		// Columns come back in projection order, so index 0 is id and index 1 is folder_path. On
		// an empty table moveToFirst fails, isAfterLast is already true, and an empty list is
		// returned.
		Cursor c = db.query(TABLE_NAME, new String[] { cId, path }, null, null, null, null,
				null, null);
		c.moveToFirst();
		while (!c.isAfterLast()) {
			int id = c.getInt(0);
			String folderPath = c.getString(1);

			Structure folderStructure = new Structure(folderPath);
			folderStructure.setId(id);
			foldersList.add(folderStructure);
			c.moveToNext();
		}
		c.close();
		return foldersList;
	}

	public void deleteSelectedRow(long id) {

		// The long id is joined into the where clause as a number, so an id of 5 becomes id=5 and
		// deletes at most that row; an id with no row deletes nothing.
		db.delete(TABLE_NAME,cId + "=" + id, null);
	}

	public void deleteAllItems() {
		db.delete(TABLE_NAME, null, null);
	}

	class CustomSqliteOpenHelper extends SQLiteOpenHelper {

		public CustomSqliteOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}

	}
}

package np.com.focusone.eonepal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import np.com.focusone.eonepal.notes.NotesItem;

/**
 * SQLite helper for the single Notes table; each write method opens the database itself, and some
 * of them close it again before returning.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	/**
	 * Raising this makes onUpgrade drop the Notes table, so every stored note is lost.
	 */
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "EO";

	// Notes table name
	private static final String TABLE_NOTES = "Notes";

	// Notes Table Columns names
	private static final String KEY_ID = "_id";
	private static final String KEY_TITLE = "Title";

	private static final String KEY_DESCRIPTION = "Description";
	private static final String KEY_DATE = "Date";
	
	SQLiteDatabase db;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Only Title is NOT NULL, so an insert with a null title fails while Description and Date
		// may be null.
		String CREATE_NOTES_TABLE = "create table " + TABLE_NOTES + " ("
				+ KEY_ID + " integer primary key autoincrement," +  KEY_TITLE + " text not null,"
				+ KEY_DESCRIPTION + " text," + KEY_DATE + " text);";
		db.execSQL(CREATE_NOTES_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);

		// Create tables again
		onCreate(db);
	}

	/**
	 * All CRUD(Create, Read, Update, Delete) Operations
	 */

	// Adding new note
	public void addNotes(NotesItem notes) {
		// Closed again at the end of this method, so a later getWritableDatabase call reopens it.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, notes.getTitle());
		values.put(KEY_DESCRIPTION, notes.getDescription());
		values.put(KEY_DATE, notes.getDate());

		// Inserting Row
		db.insert(TABLE_NOTES, null, values);
		db.close(); // Closing database connection
	}

	// Getting single note
	NotesItem getNotes(int id) {
		SQLiteDatabase db = this.getReadableDatabase();

		// The cursor is moved to its first row and closed unread, and the method returns null
		// whether or not the id exists.
		Cursor cursor = db.query(TABLE_NOTES, new String[] { KEY_ID,
				KEY_TITLE, KEY_DESCRIPTION,
				KEY_DATE }, KEY_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
			cursor.close();
		}

		return null;
	}

	// Getting All Notes
	public List<NotesItem> getAllNotes() {
		// The raw query's cursor is closed unread, so this list is returned empty whatever the
		// table holds.
		List<NotesItem> notesList = new ArrayList<NotesItem>();
		// Select All Query
		  String selectQuery = "SELECT * FROM " + TABLE_NOTES + " ORDER BY " + KEY_ID + " DESC";
		SQLiteDatabase db = this.getWritableDatabase();
		db.rawQuery(selectQuery, null).close();

		// return notes list
		return notesList;
	}

	// Updating single note
	public int updateNotes(NotesItem notes) {
		// Returns the number of rows changed, which is 0 when no row has the note's ID.
		SQLiteDatabase db = this.getWritableDatabase();

		ContentValues values = new ContentValues();
		values.put(KEY_TITLE, notes.getTitle());
		values.put(KEY_DESCRIPTION, notes.getDescription());
		values.put(KEY_DATE, notes.getDate());

		// updating row
		return db.update(TABLE_NOTES, values, KEY_ID + " = ?",
				new String[] { String.valueOf(notes.getID()) });

	}

	// Deleting single note
	public void deleteNotes(NotesItem notes) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete(TABLE_NOTES, KEY_ID + " = ?",
				new String[] { String.valueOf(notes.getID()) });
		db.close();
	}

	// Getting notes Count
	public int getNotesCount() {
		
		 // Counts by fetching every row and asking the cursor for its size; an empty table gives
		 // 0.
		 String countQuery = "SELECT  * FROM " + TABLE_NOTES;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		int count = cursor.getCount();
		cursor.close();

		// return count
		return count;
	}
	
	public int deleteAll()
	{
		// A null where-clause deletes every row; the return value is how many rows were removed.
		SQLiteDatabase db = this.getWritableDatabase();

	return	db.delete(TABLE_NOTES,null,null);


	}
	public void delete_byID(int id)
	{
		SQLiteDatabase db = this.getWritableDatabase();
		// The id is an int, so joining it into the clause cannot add other SQL text; an unknown id
		// deletes nothing.
		db.delete(TABLE_NOTES, KEY_ID+"="+id , null);
	}

}

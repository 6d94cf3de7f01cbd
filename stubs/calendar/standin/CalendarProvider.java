// Stand-in for the phone's calendar provider (authority com.android.calendar), which is the
// device's and which Robolectric does not serve. Rows are kept in memory per table (the first
// path segment: calendars, events, reminders); query takes a selection of the form "column = ?".
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarProvider extends ContentProvider {
	public static final String AUTHORITY = "com.android.calendar";
	private static final Pattern EQUALS = Pattern.compile("\\s*(\\w+)\\s*=\\s*\\?\\s*");

	private final Map<String, List<ContentValues>> tables = new HashMap<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	public synchronized List<ContentValues> rows(String table) {
		return tables.computeIfAbsent(table, t -> new ArrayList<>());
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<ContentValues> rows = rows(uri.getPathSegments().get(0));
		if (projection == null) {
			projection = rows.isEmpty() ? new String[] {"_id"} : rows.get(0).keySet().toArray(new String[0]);
		}
		Matcher where = selection == null ? null : EQUALS.matcher(selection);
		if (where != null && !where.matches()) {
			// Only a single "column = ?" selection is accepted and anything else throws, whereas
			// the device's calendar provider takes full SQL selections.
			throw new IllegalArgumentException("unsupported selection: " + selection);
		}
		MatrixCursor cursor = new MatrixCursor(projection);
		for (ContentValues row : rows) {
			if (where != null && !selectionArgs[0].equals(row.getAsString(where.group(1)))) {
				continue;
			}
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++) {
				values[i] = row.get(projection[i]);
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		List<ContentValues> rows = rows(uri.getPathSegments().get(0));
		long id = rows.size() + 1;
		ContentValues row = new ContentValues(values);
		row.put("_id", id);
		rows.add(row);
		return ContentUris.withAppendedId(uri, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes and updates throw here, while the device's calendar provider carries them out.
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}

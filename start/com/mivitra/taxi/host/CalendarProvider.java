// The device's calendar, which Robolectric has not: the system calendar provider's events and
// reminders tables (as CalendarContract names their columns) in an in-memory SQLite database.
// Deleting an event deletes its reminders, as on a device.
package com.mivitra.taxi.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;

import java.util.List;

public class CalendarProvider extends ContentProvider {
	/**
	 * An in-memory database, so the tables start empty each time a provider is created.
	 */
	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE events (" + Events._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Events.CALENDAR_ID
				+ " INTEGER, " + Events.TITLE + " TEXT, " + Events.DESCRIPTION + " TEXT, " + Events.EVENT_LOCATION + " TEXT, "
				+ Events.EVENT_TIMEZONE + " TEXT, " + Events.DTSTART + " INTEGER, " + Events.DURATION + " TEXT, "
				+ Events.AVAILABILITY + " INTEGER, " + Events.HAS_ALARM + " INTEGER)");
		db.execSQL("CREATE TABLE reminders (" + Reminders._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + Reminders.EVENT_ID
				+ " INTEGER, " + Reminders.METHOD + " INTEGER, " + Reminders.MINUTES + " INTEGER)");
		return true;
	}

	/** The selection, narrowed to the row a uri like content://com.android.calendar/events/7 names. */
	private static String where(Uri uri, String selection) {
		return uri.getPathSegments().size() > 1 ? DatabaseUtils.concatenateWhere(selection, "_id=?") : selection;
	}

	/**
	 * The id is appended after the caller's args, as where puts "_id=?" last. For example,
	 * selection "title=?" with ["Ride"] on .../events/7 gives "(title=?) AND (_id=?)" with
	 * ["Ride", "7"].
	 */
	private static String[] args(Uri uri, String[] selectionArgs) {
		List<String> path = uri.getPathSegments();
		return path.size() > 1 ? DatabaseUtils.appendSelectionArgs(selectionArgs, new String[]{path.get(1)}) : selectionArgs;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Grouping and having are not supported, and the projection and sort order go to SQLite
		// unchanged.
		return db.query(uri.getPathSegments().get(0), projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert(uri.getPathSegments().get(0), null, values);
		// SQLite returns -1 when the insert fails, and that becomes a null uri. Otherwise the row
		// id is appended, so an insert into .../events that gets id 8 returns .../events/8.
		return id < 0 ? null : ContentUris.withAppendedId(uri, id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(uri.getPathSegments().get(0), values, where(uri, selection), args(uri, selectionArgs));
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete(uri.getPathSegments().get(0), where(uri, selection), args(uri, selectionArgs));
		// After any delete, including a delete of reminders, reminders whose event no longer
		// exists are removed. The count returned covers only the rows the caller's delete removed.
		db.delete("reminders", Reminders.EVENT_ID + " NOT IN (SELECT " + Events._ID + " FROM events)", null);
		return count;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

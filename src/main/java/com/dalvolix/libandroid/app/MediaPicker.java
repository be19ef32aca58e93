package com.dalvolix.libandroid.app;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Picks an audio file through the system and turns the answer into a file path.
 */
public final class MediaPicker {

	private MediaPicker() {
	}

	public static Intent createPickerIntent() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("audio/*");
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		return intent;
	}

	/**
	 * The path of a "file" uri, or the DATA column of a "content" uri; null otherwise or when the
	 * content has none.
	 */
	public static String getPath(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (ContentResolver.SCHEME_FILE.equals(scheme))
			return uri.getPath();

		if (!ContentResolver.SCHEME_CONTENT.equals(scheme))
			return null;

		String[] projection = { MediaStore.MediaColumns.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null)
			return null;

		try {
			if (cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
				if (index >= 0)
					return cursor.getString(index);
			}
			return null;
		} finally {
			cursor.close();
		}
	}
}

/*
 * Provider that only scans and opens files, unlike the platform's media store: call ignores its
 * method name and numbers files from 1 by list position, while query, getType, insert, update and
 * delete do nothing.
 */
package com.pelvivan.healthring.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the phone's media store (the provider of MediaStore.AUTHORITY). When an app that
 * targets below Android 11 hands a file:// Uri to the camera, Android has the media store scan the
 * file and hands the camera the content Uri that it gives back; this provider gives such Uris and
 * opens the file behind each of them. The Phone registers it.
 */
public class StandInMediaStore extends ContentProvider {

	private final List<File> files = new ArrayList<>();

	@Override
	public boolean onCreate() {
		return true;
	}

	/** MediaStore.scanFile: the file at the path arg joins the store, and the answer holds its Uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		files.add(new File(arg));
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", files.size()));
		return out;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1),
				ParcelFileDescriptor.parseMode(mode));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

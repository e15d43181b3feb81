package com.lordalin.adivinapp.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the player pick an image from the gallery; the picked image is copied to a file whose
 * path goes to the stored callback.
 */
public final class ImagePicker {
	/**
	 * Static because the pick result arrives later through the activity, so the callback waits
	 * here until then.
	 */
	public static Callback<Object> callback;

	private ImagePicker() {
	}

	public static Intent getPickImageIntent(Context context) {
		Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		pick.setType("image/*");
		return pick;
	}

	/**
	 * Copies the picked image into the app's cache folder and returns that file's path, or null.
	 */
	public static String getImageFromResult(Context context, int resultCode, Intent data) {
		// No intent or no URI means no image was picked, so the result is null.
		if (data == null || data.getData() == null)
			return null;
		Uri uri = data.getData();
		// The file name is fixed, so each pick overwrites the previous copy.
		File file = new File(context.getCacheDir(), "picked_image");
		// Both streams are closed even when copying fails; any error gives null.
		try (InputStream in = context.getContentResolver().openInputStream(uri);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0)
				out.write(buffer, 0, n);
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		}
		return file.getAbsolutePath();
	}

	public static void executeCallback(String path) {
		// With no callback set, the path is dropped.
		if (callback != null)
			callback.onCallback(path);
	}
}

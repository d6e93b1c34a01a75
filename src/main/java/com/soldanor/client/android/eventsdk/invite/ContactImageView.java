package com.soldanor.client.android.eventsdk.invite;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that asynchronously loads contact photos through the content
 * resolver.
 * 
 */
public class ContactImageView extends ImageView {

	/**
	 * Loads a contact photo off the UI thread. Only the most recently requested URI is ever drawn.
	 */
	protected static final String CLASS_TAG = ContactImageView.class
			.getSimpleName();

	private Uri m_photoUri; // Can be null

	public ContactImageView(Context context) {
		super(context);
	}

	public void setImageUrl(final Uri photoUri) {
		synchronized (this) {
			// The latest URI is recorded before loading starts, so an earlier load that finishes
			// later can tell it is stale.
			m_photoUri = photoUri;
			// A null URI starts no load and leaves the current image in place.
			if (photoUri != null) {
				/*
				 * Load the photo in the background and show it when done
				 */
				new AsyncTask<Void, Void, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Void... params) {
						InputStream iStream = null;
						Bitmap bitmap = null;
						try {

							Context context = getContext();
							if (context == null) {
								return null;
							}
							ContentResolver content = context
									.getContentResolver();
							if (content == null) {
								return null;
							}

							synchronized (this) {

								// The field is read again because a newer request may have
								// replaced it. With no URI, the stream stays null and no bitmap is
								// decoded.
								if (m_photoUri != null) {
									iStream = content.openInputStream(m_photoUri);
								}
							}

							// Decode the photo stream into a bitmap
							bitmap = BitmapFactory
									.decodeStream(iStream);
						} catch (FileNotFoundException e) {
							Log.e(CLASS_TAG, e.toString());
						} finally {
							// The stream is closed on every path, including failed opens and
							// failed decodes.
							if (iStream != null) {
								try {
									iStream.close();
								} catch (IOException e) {
								}
							}
						}
						return bitmap;
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						synchronized (this) {
							// Render the bitmap image if it matches the last
							// requested url
							if ((m_photoUri != null)
									&& (m_photoUri.equals(photoUri))) {
								setImageBitmap(result);
							}
						}
					}
				}.execute();
			}
		}
	}

}

package com.google.android.gms.common.images;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;

/**
 * Stand-in for Play services' ImageManager: loads the image behind a URI through the content
 * resolver into a Drawable and answers on the main thread (no image: null, not the requested one).
 */
public class ImageManager
{
	public interface OnImageLoadedListener
	{
		void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable);
	}
	
	private final Context m_context;
	
	private ImageManager(Context context)
	{
		m_context = context;
	}
	
	public static ImageManager create(Context context)
	{
		return new ImageManager(context);
	}
	
	public void loadImage(final OnImageLoadedListener listener, final Uri uri)
	{
		new Handler(Looper.getMainLooper()).post(() ->
		{
			Drawable drawable = null;
			try (InputStream in = m_context.getContentResolver().openInputStream(uri))
			{
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				if (bitmap != null) drawable = new BitmapDrawable(m_context.getResources(), bitmap);
			}
			catch (Exception e)
			{
				// No image behind the URI.
			}
			listener.onImageLoaded(uri, drawable, drawable != null);
		});
	}
}

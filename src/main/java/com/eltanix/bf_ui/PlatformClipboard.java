/*
 * Copies text to the system clipboard and reads plain text from it on the UI thread, answering
 * native code through callbacks that carry the caller's handle. Both operations run only when a
 * main activity exists. The copy callback carries no result, and the paste callback carries the
 * text or null.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;

import com.eltanix.bf_core.application.ApplicationContext;

public class PlatformClipboard
{
	/**
	 * Label attached to every clip this class writes.
	 */
	private static final String BF_CLIPBOARD_LABEL = "BF_Copied_Text";
	
	public static void copyStringToClipboard(final String text, final long handle)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();
		
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {
						// The label marks text copied from this app; it may need to be specific to the application
						ClipData clip = ClipData.newPlainText(BF_CLIPBOARD_LABEL, text);
						clipboard.setPrimaryClip(clip);
					}
					// Called even when no clipboard service was returned, so native code hears
					// back whenever the runnable runs.
					nativePlatformClipboardCopyCallback(handle);
				}
			});
		}
	}
	
	public static void pasteStringFromClipboard(final long handle)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				public void run() {
					// Stays null when there is no clipboard service, no clip, or a clip that is
					// not plain text.
					String pastedText = null;
					ClipboardManager clipboard = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard != null) {
						Boolean hasClip = clipboard.hasPrimaryClip();
						// The clip description is only available when there is a clip
						Boolean isStringClip = hasClip && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN); 
						if (hasClip && isStringClip) {
							// Only the first item is read, so a clip with two items yields the
							// first one's text; toString drops any styling.
							ClipData.Item item = clipboard.getPrimaryClip().getItemAt(0);
							pastedText = item.getText().toString();
						}
					}
					nativePlatformClipboardPasteCallback(pastedText, handle);
				}
			});
		}
	}
	
	public native static void nativePlatformClipboardCopyCallback(long handle);
	public native static void nativePlatformClipboardPasteCallback(String string, long handle);
}

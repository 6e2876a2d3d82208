/*
 * Builds an email share intent from values gathered by the setters and add methods, shows it in a
 * chooser from the main activity, and reports when the chooser closes to native code through a
 * callback handle. Configure first, then call send, because send reads every field when its
 * main-thread runnable runs. Attachments become FileProvider content URIs under the package-name
 * authority. send registers this object as a lifecycle listener so that onActivityResult sees the
 * result; it unregisters once the matching request code arrives.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.Html;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;

import java.io.File;
import java.util.ArrayList;

public class EmailCompose extends LifecycleListener
{
	/**
	 * Request code that onActivityResult checks so it reacts only to this chooser's result.
	 */
	static private final int EMAIL_COMPOSE_RESULT = 19283764;

	private boolean m_isHtml;
	
	/**
	 * FileProvider authority passed to getUriForFile; it stays null if no main activity existed
	 * when the object was built.
	 */
	private String m_providerAuthority = null;
	
	private String m_subject = "";
	private String m_body = "";
	
	private ArrayList<String> m_recipients = new ArrayList<String>();
	private ArrayList<String> m_ccRecipients = new ArrayList<String>();
	private ArrayList<String> m_bccRecipients = new ArrayList<String>();
	/**
	 * Parallel to m_attachmentMIMETypes: each addAttachment appends to both, so index i of one
	 * matches index i of the other.
	 */
	private ArrayList<Uri> m_attachmentUris = new ArrayList<Uri>();
	private ArrayList<String> m_attachmentMIMETypes = new ArrayList<String>();
	
	/**
	 * Set by send and passed back on dismissal; it is -1 until then.
	 */
	private long m_callbackHandle = -1;
	
	public EmailCompose()
	{
		Activity activity = ApplicationContext.getMainActivityInstance();
		if (activity != null) {
			m_providerAuthority = activity.getPackageName();
		}		
	}
	
	public void send(long callbackHandle)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();
		if (activity == null) {
			// Fails at once with the caller's handle; nothing is stored or registered, so
			// onActivityResult never fires for this call.
			nativeEmailComposeDismissed(false, UIResponse.createError(3, "ApplicationContext main activity instance is null."), callbackHandle);
			return;
		}
		
		m_callbackHandle = callbackHandle;
		
		ApplicationContext.runOnMainThread(new Runnable() {
			@Override
			public void run() {

				// Create intent
				Intent emailIntent;
				
				// Two or more attachments need ACTION_SEND_MULTIPLE with a URI list. One
				// attachment uses ACTION_SEND with a single stream, and zero adds no stream extra.
				if (m_attachmentUris.size() > 1) {
					emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
					emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, m_attachmentUris);
					
					// We still have to set the MIME type array
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						// EXTRA_MIME_TYPES exists only from KITKAT, so older versions get just the
						// URI list.
						String [] mimeTypeStringArray = m_attachmentMIMETypes.toArray(new String[m_attachmentMIMETypes.size()]);
						emailIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypeStringArray);
					}
				}
				else {
					emailIntent = new Intent(Intent.ACTION_SEND);
					if (m_attachmentUris.size() == 1) {
						emailIntent.putExtra(Intent.EXTRA_STREAM, m_attachmentUris.get(0));
					}
				}

				// Lets the app the user picks read the content URIs produced by FileProvider.
				emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

				// Add recipients
				if (m_recipients.size() > 0)
				{
					String[] recipientStringArray = m_recipients.toArray(new String[m_recipients.size()]);
					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, recipientStringArray);
				}
				
				if (m_ccRecipients.size() > 0)
				{
					String[] ccRecipientStringArray = m_ccRecipients.toArray(new String[m_ccRecipients.size()]);
					emailIntent.putExtra(android.content.Intent.EXTRA_CC, ccRecipientStringArray);
				}
				
				if (m_bccRecipients.size() > 0)
				{
					String[] bccRecipientStringArray = m_bccRecipients.toArray(new String[m_bccRecipients.size()]);
					emailIntent.putExtra(android.content.Intent.EXTRA_BCC, bccRecipientStringArray);
				}
				
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, m_subject);
				// The single attachment's MIME type is not kept.
				emailIntent.setType("text/plain");
				if (m_isHtml) {
					// The receiving app gets a styled Spanned in EXTRA_TEXT and the raw markup in
					// EXTRA_HTML_TEXT, so it can use either.
					emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(m_body));
					emailIntent.putExtra(Intent.EXTRA_HTML_TEXT, m_body);
				}
				else {
					emailIntent.putExtra(Intent.EXTRA_TEXT, m_body);
				}
				// Registered before the activity starts so that the result cannot arrive while no
				// listener is present.
				ApplicationContext.getLifecycleProvider().addLifecycleListener(EmailCompose.this);
				activity.startActivityForResult(Intent.createChooser(emailIntent, ""), EMAIL_COMPOSE_RESULT);
			}
		});
	}
	
	public void setSubject(String subject)
	{
		m_subject = subject;
	}
	
	public void setBody(String body, boolean isHTML)
	{
		m_isHtml = isHTML;
		m_body = body;
	}

	/**
	 * Add attachment using filepath
	 * @param filePath			Path to file on filesystem
	 * @param mimeType			Mime type of attachment
	 */
	public void addAttachment(String filePath, String mimeType)
	{
		final Activity activity = ApplicationContext.getMainActivityInstance();
		if (activity != null) {
			File newFile = new File(filePath);
			// FileProvider throws IllegalArgumentException if the path is not covered by the
			// provider's configured paths. Nothing is added when there is no main activity.
			Uri contentUri = FileProvider.getUriForFile(activity, m_providerAuthority, newFile);
			m_attachmentUris.add(contentUri);
			m_attachmentMIMETypes.add(mimeType);
		}
	}
	
	public void addToRecipient(String emailAddress)
	{
		m_recipients.add(emailAddress);
	}
	
	public void addToCCRecipient(String emailAddress)
	{
		m_ccRecipients.add(emailAddress);
	}
	
	public void addToBccRecipient(String emailAddress)
	{
		m_bccRecipients.add(emailAddress);
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		if (requestCode == EMAIL_COMPOSE_RESULT) {
			// canceled is true only for RESULT_CANCELED; any other result code counts as not
			// canceled, with no error.
			nativeEmailComposeDismissed(resultCode == Activity.RESULT_CANCELED, null, m_callbackHandle);
			// We've serviced our event, unregister ourselves
			ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
		}
	}
	
	public native static void nativeEmailComposeDismissed(boolean canceled, PlatformError error, long callbackHandle);
}

/*
 * Robolectric tests of EmailCompose, PlatformAlert and PlatformClipboard that check both the
 * Android side (the intents started, the dialog shown, the clipboard) and the callbacks the engine
 * gets, read from EngineLog. start() sets up GameActivity and keeps its controller, and tearDown
 * pauses it, ends the process and empties FileProvider's path cache. Each helper reads only the
 * first recorded call of a callback, so each test makes at most one call per callback.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.eltanix.app.GameActivity;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;
import com.eltanix.host.EngineLog;
import com.eltanix.host.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Email compose, alert and clipboard, called as the engine calls them once the game activity runs.
 */
@RunWith(RobolectricTestRunner.class)
public class UITest
{
	/**
	 * Stays null in tests that never start the activity, which tearDown checks before pausing.
	 */
	private ActivityController<GameActivity> m_controller;
	
	private Activity start()
	{
		m_controller = Robolectric.buildActivity(GameActivity.class).setup();
		return m_controller.get();
	}
	
	@After
	public void tearDown()
	{
		if (m_controller != null) m_controller.pause();
		Host.killProcess();
		// A new process reads the provider's paths again (each test has its own data directory).
		((HashMap<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
	}
	
	/**
	 * Creates an empty file under the application share path, making its folders first, and
	 * returns the file's path.
	 */
	private static String shared(String name) throws Exception
	{
		File file = new File(Information.getApplicationFileSharePath(), name);
		file.getParentFile().mkdirs();
		file.createNewFile();
		return file.getPath();
	}
	
	private static Object[] args(String name)
	{
		return EngineLog.calls(name).get(0).args;
	}
	
	/**
	 * Every UI error is expected in the "ui" domain.
	 */
	private static void assertError(int code, Object error)
	{
		assertEquals("ui", ((PlatformError) error).getDomain());
		assertEquals(code, ((PlatformError) error).getCode());
	}
	
	@Test
	public void emailWithSeveralAttachmentsReportsSent() throws Exception
	{
		Activity activity = start();
		EmailCompose email = new EmailCompose();
		email.addToRecipient("a@example.com");
		email.addToCCRecipient("c@example.com");
		email.addToBccRecipient("b@example.com");
		email.setSubject("Hi");
		email.setBody("<b>Body</b>", true);
		email.addAttachment(shared("a.png"), "image/png");
		email.addAttachment(shared("b.txt"), "text/plain");
		email.send(7);
		
		// The email intent is wrapped in a chooser started for a result.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, started.intent.getAction());
		Intent sent = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// Two attachments turn ACTION_SEND into ACTION_SEND_MULTIPLE.
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		assertArrayEquals(new String[] { "a@example.com" }, sent.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] { "c@example.com" }, sent.getStringArrayExtra(Intent.EXTRA_CC));
		assertArrayEquals(new String[] { "b@example.com" }, sent.getStringArrayExtra(Intent.EXTRA_BCC));
		assertEquals("Hi", sent.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("<b>Body</b>", sent.getStringExtra(Intent.EXTRA_HTML_TEXT));
		// The HTML body is also sent as text without its tags, so "<b>Body</b>" gives "Body".
		assertEquals("Body", sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
		assertArrayEquals(new String[] { "image/png", "text/plain" }, sent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
		// Shared files become content URIs of authority com.eltanix.app under the
		// bf_platform_shared path.
		assertEquals(Arrays.asList(Uri.parse("content://com.eltanix.app/bf_platform_shared/a.png"), Uri.parse("content://com.eltanix.app/bf_platform_shared/b.txt")),
				sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
		
		// RESULT_OK reports false as the first callback argument, and RESULT_CANCELED in the next
		// test reports true.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertArrayEquals(new Object[] { false, null, 7L }, args("nativeEmailComposeDismissed"));
	}
	
	@Test
	public void emailWithOneAttachmentCarriesItAndReportsCanceled() throws Exception
	{
		Activity activity = start();
		EmailCompose email = new EmailCompose();
		email.setBody("plain", false);
		email.addAttachment(shared("a.png"), "image/png");
		email.send(8);
		
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		Intent sent = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		// One attachment keeps ACTION_SEND and puts a single URI in EXTRA_STREAM, not a list.
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("plain", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.parse("content://com.eltanix.app/bf_platform_shared/a.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
		
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertArrayEquals(new Object[] { true, null, 8L }, args("nativeEmailComposeDismissed"));
	}
	
	@Test
	public void withoutActivityEmailAndAlertReportErrorThree()
	{
		// No activity was started, so both calls fail with error 3, and the alert reports INVALID
		// as its button.
		new EmailCompose().send(9);
		PlatformAlert.show("T", "B", "Yes", null, null, true, 10);
		
		Object[] email = args("nativeEmailComposeDismissed");
		assertEquals(false, email[0]);
		assertError(3, email[1]);
		assertEquals(9L, email[2]);
		Object[] alert = args("nativeAlertDismissedCallback");
		assertEquals(PlatformAlert.INVALID, alert[0]);
		assertError(3, alert[1]);
		assertEquals(10L, alert[2]);
	}
	
	@Test
	public void alertShowsNonEmptyButtonsAndReportsTheClickedOne() throws Exception
	{
		start();
		// An empty string hides its button just as null would, so the neutral button is GONE.
		PlatformAlert.show("Title", "Body", "Yes", "No", "", false, 11);
		
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(alert.isShowing());
		assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
		assertEquals(View.VISIBLE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Waits until the dialog has closed and the engine has heard about it.
		Host.loopUntil(() -> !alert.isShowing() && !EngineLog.calls("nativeAlertDismissedCallback").isEmpty());

		assertArrayEquals(new Object[] { PlatformAlert.NEGATIVE, null, 11L }, args("nativeAlertDismissedCallback"));
	}
	
	@Test
	public void backOnCancellableAlertReportsInvalidWithErrorTwo() throws Exception
	{
		start();
		PlatformAlert.show("Title", "Body", "Yes", null, null, true, 12);
		// Back on a cancellable alert reports INVALID with error 2, which is not the Android
		// positive button value.
		ShadowDialog.getLatestDialog().onBackPressed();
		Host.loopUntil(() -> !EngineLog.calls("nativeAlertDismissedCallback").isEmpty());
		
		Object[] alert = args("nativeAlertDismissedCallback");
		assertEquals(PlatformAlert.INVALID, alert[0]);
		assertNotEquals(DialogInterface.BUTTON_POSITIVE, alert[0]);
		assertError(2, alert[1]);
	}
	
	@Test
	public void clipboardCopiesAndPastesPlainText() throws Exception
	{
		start();
		PlatformClipboard.copyStringToClipboard("hello", 13);
		PlatformClipboard.pasteStringFromClipboard(14);
		
		// The copy callback carries only the request id.
		assertArrayEquals(new Object[] { 13L }, args("nativePlatformClipboardCopyCallback"));
		assertArrayEquals(new Object[] { "hello", 14L }, args("nativePlatformClipboardPasteCallback"));
	}
	
	@Test
	public void pasteWithoutPlainTextGivesNull() throws Exception
	{
		Activity activity = start();
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newRawUri("u", Uri.parse("content://x/y")));
		PlatformClipboard.pasteStringFromClipboard(15);
		
		assertArrayEquals(new Object[] { null, 15L }, args("nativePlatformClipboardPasteCallback"));
	}
}

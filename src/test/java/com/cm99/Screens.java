package com.cm99;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.activity.login.LoginActivity;
import com.sk.activity.model.MenuModel;

import java.nio.file.Path;
import java.time.LocalDate;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.BettingServer;

/**
 * Drives the app as a user does, from the launcher screen, against the betting server
 * replacement started on a free port.
 */
public abstract class Screens {

	/** A content provider that answers queries only, as far as the app asks the contacts app and the gallery. */
	public abstract static class QueryProvider extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	protected static BettingServer server;

	protected static int port;

	@Before
	public void startServer() throws Exception {
		server = new BettingServer(0, Path.of("stubs/data.txt"));
		port = server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the app's worker threads answer. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static LoginActivity openLogin() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** Fills the login form and taps login; returns the login screen. */
	protected static LoginActivity submitLogin(String username, String password) {
		return submitLogin(openLogin(), username, password);
	}

	protected static LoginActivity submitLogin(LoginActivity login, String username, String password) {
		type(login, R.id.username, username);
		type(login, R.id.password, password);
		type(login, R.id.url, "127.0.0.1:" + port);
		login.findViewById(R.id.login).performClick();
		return login;
	}

	/** Logs in and returns the intent of the screen the app opened (the main menu). */
	protected static Intent login(String username, String password) {
		LoginActivity login = submitLogin(username, password);
		return started(login);
	}

	/** Waits for an alert and returns its message. */
	protected static String alertMessage() {
		waitUntil(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && !(dialog instanceof ProgressDialog) && dialog.isShowing();
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dismiss();
		return shadowOf(dialog).getMessage().toString();
	}

	/** Logs in and opens the main menu's entry for that screen. */
	protected static <T extends Activity> T openFromMenu(String username, String password, Class<T> screen) throws ClassNotFoundException {
		Activity menu = open(login(username, password));
		ListView list = MenuTest.list(menu);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (((MenuModel) list.getAdapter().getItem(i)).getActivityClass() == screen) {
				shadowOf(list).performItemClick(i);
				return open(shadowOf(menu).getNextStartedActivity());
			}
		}
		throw new AssertionError("no menu entry for " + screen);
	}

	/** Taps a date field and sets that date on the picker it opens. */
	protected static void pickDate(Activity activity, int id, LocalDate date) {
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the screen to start another, and takes that intent off the started ones. */
	protected static Intent started(Activity activity) {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The text of a result screen's receipt view. */
	protected static String receiptText(Activity screen) {
		return ((TextView) screen.findViewById(R.id.tw_receipt)).getText().toString();
	}

	/** Waits for the toast with that message. */
	protected static void toast(Activity screen, int messageId) {
		waitUntil(() -> screen.getString(messageId).equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Taps the button and waits for the screen it opens. */
	protected static <T extends Activity> T submit(Activity activity, int buttonId) throws ClassNotFoundException {
		activity.findViewById(buttonId).performClick();
		return open(started(activity));
	}

	/** Waits for the screen to ask for a result with that action, and takes its intent off the started ones. */
	protected static Intent startedForResult(Activity activity, String action) {
		waitUntil(() -> {
			IntentForResult next;
			while ((next = shadowOf(activity).peekNextStartedActivityForResult()) != null && !action.equals(next.intent.getAction())) {
				shadowOf(activity).getNextStartedActivityForResult();
			}
			return next != null;
		});
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		while (shadowOf(activity).peekNextStartedActivity() != null) {
			shadowOf(activity).getNextStartedActivity();
		}
		return intent;
	}

	/** Types the password into the password prompt and confirms. */
	protected static void enterPassword(String password) {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(prompt).getView()).setText(password);
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Starts the screen an intent names, as Android would. */
	protected static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<T> screen = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}

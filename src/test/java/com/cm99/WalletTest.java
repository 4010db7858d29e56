/*
 * Drives the wallet screens of the app under Robolectric against the BettingServer held in the
 * inherited server field. Each test logs in as agent, opens a screen from the menu or from the
 * wallet list, types into fields and clicks buttons, then checks alerts, toasts, list rows, the
 * clipboard or files on disk. openWallet, setPin and transfer build on each other: a transfer
 * first sets the PIN 1234, then looks up player2 and submits 50 with the PIN it is given. The
 * history test makes such a transfer first, so that the list has something to show.
 */
package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sk.activity.TransferMenuActivity;
import com.sk.activity.profile.QrCodeActivity;
import com.sk.activity.wallet.DepositActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.BettingServer;

/** Wallet transfer, withdrawal, transaction history, deposit and QR code (jobs 24 to 28). */
@RunWith(RobolectricTestRunner.class)
public class WalletTest extends Screens {

	/**
	 * Positions in the wallet menu list that openWallet clicks; the tests depend on these matching
	 * that list's order.
	 */
	static final int TRANSFER = 0, WITHDRAWAL = 1, HISTORY = 2;

	/** The gallery, as far as the file of a picked picture goes. */
	public static class Gallery extends QueryProvider {
		/**
		 * Static because the test holds no reference to the provider instance Robolectric creates,
		 * so it reads the picked file through the class afterwards.
		 */
		static File file;

		/**
		 * Ignores the URI, projection, selection and order, and answers a single row whose _data
		 * column names a new three-byte temp file; each call makes a new file and replaces file.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] { "_data" });
			try {
				file = File.createTempFile("picture", ".jpg");
				Files.write(file.toPath(), new byte[] { 1, 2, 3 });
			} catch (IOException e) {
				// Turns the checked IOException into a test failure, since query cannot declare
				// it.
				throw new AssertionError(e);
			}
			cursor.addRow(new Object[] { file.getPath() });
			return cursor;
		}
	}

	/**
	 * Logs in as agent, opens the transfer menu, clicks the entry at position and returns the
	 * activity that click started.
	 */
	static Activity openWallet(int position) throws ClassNotFoundException {
		TransferMenuActivity wallet = openFromMenu("agent", "agent123", TransferMenuActivity.class);
		shadowOf(MenuTest.list(wallet)).performItemClick(position);
		return open(shadowOf(wallet).getNextStartedActivity());
	}

	/** Sets the security PIN on the screen the wallet opens while none exists; waits for the view after. */
	static void setPin(Activity screen, int nextViewId) {
		// The PIN fields appear only after the screen has opened, so the test waits for them
		// before typing.
		waitUntil(() -> screen.findViewById(R.id.txt_pin) != null);
		type(screen, R.id.txt_pin, "1234");
		type(screen, R.id.txt_confirm_pin, "1234");
		screen.findViewById(R.id.btn_submit).performClick();
		// Submitting the PIN brings up the screen's own fields; waiting for nextViewId keeps the
		// caller from typing into views that don't exist yet.
		waitUntil(() -> screen.findViewById(nextViewId) != null);
	}

	/** Sets the PIN 1234, finds player2 and submits a transfer of 50 to it with that security PIN. */
	static Activity transfer(String securityPin) throws ClassNotFoundException {
		Activity transfer = openWallet(TRANSFER);
		setPin(transfer, R.id.btn_search);
		type(transfer, R.id.txt_username, "player2");
		transfer.findViewById(R.id.btn_search).performClick();
		// The PIN field appears only once the user search has found player2.
		waitUntil(() -> transfer.findViewById(R.id.txt_security_pin) != null);
		type(transfer, R.id.txt_amount, "50");
		type(transfer, R.id.txt_security_pin, securityPin);
		transfer.findViewById(R.id.btn_submit).performClick();
		return transfer;
	}

	static String row(ListView list, int position, int id) {
		// Makes the ListView build its rows from the adapter, so getChildAt has views to return.
		shadowOf(list).populateItems();
		return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
	}

	@Test
	public void transferSetsThePinFindsTheUserAndNeedsThePin() throws Exception {
		// A wrong PIN comes first: the server refuses it with an alert, while the name found by
		// the search stays on screen for the retry.
		Activity transfer = transfer("9999");
		assertEquals("Invalid security PIN", alertMessage());
		assertEquals("Player Two", ((TextView) transfer.findViewById(R.id.txt_name)).getText().toString());
		type(transfer, R.id.txt_security_pin, "1234");
		transfer.findViewById(R.id.btn_submit).performClick();
		toast(transfer, R.string.message_transfer_saved);
		// The agent pays the 50, so 4950.00 means the seed data starts the agent at 5000.00.
		assertEquals("4950.00", BetTest.balance(BetTest.openBet("agent", "agent123")));
	}

	@Test
	public void withdrawalListsTheBanksAndIsSavedWithThePin() throws Exception {
		Activity withdrawal = openWallet(WITHDRAWAL);
		setPin(withdrawal, R.id.cbb_bank);
		Spinner banks = (Spinner) withdrawal.findViewById(R.id.cbb_bank);
		// The seed data lists two banks, and the first, Maybank, is selected by default.
		assertEquals(2, banks.getAdapter().getCount());
		assertEquals("Maybank", banks.getSelectedItem().toString());
		type(withdrawal, R.id.txt_name, "Agent One");
		type(withdrawal, R.id.txt_account_no, "1122334455");
		// A submit with name and account filled in but no amount must stop at the empty-amount
		// alert.
		withdrawal.findViewById(R.id.btn_submit).performClick();
		assertEquals(withdrawal.getString(R.string.error_empty_amount), alertMessage());
		type(withdrawal, R.id.txt_amount, "200");
		type(withdrawal, R.id.txt_security_pin, "1234");
		withdrawal.findViewById(R.id.btn_submit).performClick();
		toast(withdrawal, R.string.message_withdrawal_saved);
	}

	@Test
	public void withdrawalWithoutBanksAsksForOne() throws Exception {
		// Restarts the server from a copy of stubs/data.txt without any line starting with
		// "bank|". Port 0 lets the system pick a free port, which start returns, and the inherited
		// server and port fields are updated so the rest of the test reaches the new server.
		server.stop();
		Path data = Files.createTempFile("data", ".txt");
		Files.write(data, Files.readAllLines(Path.of("stubs/data.txt")).stream().filter(line -> !line.startsWith("bank|")).collect(Collectors.toList()));
		server = new BettingServer(0, data);
		port = server.start();
		Activity withdrawal = openWallet(WITHDRAWAL);
		setPin(withdrawal, R.id.cbb_bank);
		// With no bank to choose, a submit must stop at the empty-bank alert.
		withdrawal.findViewById(R.id.btn_submit).performClick();
		assertEquals(withdrawal.getString(R.string.error_empty_bank), alertMessage());
	}

	@Test
	public void transactionHistoryListsTheTransfersMade() throws Exception {
		// The single transfer of 50 to player2 is the one row expected; as the sender, the agent
		// sees it as -50.00.
		toast(transfer("1234"), R.string.message_transfer_saved);
		Activity history = openWallet(HISTORY);
		ListView list = (ListView) history.findViewById(android.R.id.list);
		// The adapter is set only once the history has been loaded, hence the wait.
		waitUntil(() -> list.getAdapter() != null);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(history.getString(R.string.label_transfer) + " [player2]", row(list, 0, R.id.lbl_menu_title));
		assertEquals("-50.00", row(list, 0, R.id.lbl_amount));
	}

	@Test
	public void depositSubmitsTheAmountAndThePickedPicture() throws Exception {
		DepositActivity deposit = openFromMenu("agent", "agent123", DepositActivity.class);
		// The deposit banks are loaded after the screen opens, so the spinner has no adapter at
		// first.
		waitUntil(() -> ((Spinner) deposit.findViewById(R.id.cbb_bank)).getAdapter() != null);
		assertEquals("Maybank 5140-1234-5678", ((Spinner) deposit.findViewById(R.id.cbb_bank)).getSelectedItem().toString());
		type(deposit, R.id.txt_amount, "300");
		deposit.findViewById(R.id.btn_submit).performClick();
		// A deposit without a picture must stop at the empty-picture alert.
		assertEquals(deposit.getString(R.string.error_empty_picture), alertMessage());

		// The picked picture is served two ways: the content resolver returns its bytes through
		// registerInputStream, and the Gallery provider, registered under the media authority,
		// answers queries for it with a file path.
		Uri picture = Uri.parse("content://media/external/images/media/5");
		shadowOf(deposit.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(new byte[] { 1, 2, 3 }));
		Robolectric.setupContentProvider(Gallery.class, "media");
		deposit.findViewById(R.id.imageButton).performClick();
		Intent chooser = startedForResult(deposit, Intent.ACTION_CHOOSER);
		assertEquals("image/*", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
		// Hands the chooser's result back to the activity as if the user had picked the picture.
		shadowOf(deposit).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picture));
		deposit.findViewById(R.id.btn_submit).performClick();
		// The deposit success alert uses the withdrawal-saved string, and the amount field is
		// cleared afterwards.
		assertEquals(deposit.getString(R.string.message_withdrawal_saved), alertMessage());
		assertEquals("", ((TextView) deposit.findViewById(R.id.txt_amount)).getText().toString());
		// The app is expected to write a copy named "tmp_" plus the picked file's name next to it.
		assertTrue(new File(Gallery.file.getParent(), "tmp_" + Gallery.file.getName()).exists());
	}

	@Test
	public void qrCodeShowsTheImageAndUrlAndCopiesTheUrl() throws Exception {
		QrCodeActivity qr = openFromMenu("agent", "agent123", QrCodeActivity.class);
		// Built from the port the test server listens on, since the URL names the address the
		// request reached.
		String url = "http://127.0.0.1:" + port + "/cm/register?ref=agent";
		waitUntil(() -> ((TextView) qr.findViewById(R.id.lblQrCodeUrl)).getText().toString().equals(url));
		assertNotNull(((ImageView) qr.findViewById(R.id.imgQrCode)).getDrawable());
		qr.findViewById(R.id.btn_copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) qr.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Copying must put the URL on the clipboard and show a toast containing "Copied".
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Copied"));
	}
}

/*
 * Drives the bet receipt screen through Robolectric: voiding the whole order behind a password
 * prompt, voiding one number through its link, printing to the saved Bluetooth printer, sharing
 * the receipt as text, and turning receipt text into void links. The PrinterDevice shadow catches
 * each RFCOMM socket the app creates and keeps it in a static field. printed() waits for that
 * field, reads what the app wrote, and clears the field so that each print is read once.
 * savePrinter chooses the printer through the real setting screen, and the app reads that choice
 * at print time.
 */
package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.text.Spanned;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.sk.activity.bet.BetResultActivity;
import com.sk.activity.printer.DiscoverDevicesActivity;
import com.sk.vo.ReceiptHolderVO;
import com.sk.widget.custom.ReceiptClickableSpan;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * Installing the shadow through Config applies it to every test in the class, so each print writes
 * to a recorded socket.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReceiptTest.PrinterDevice.class)
public class ReceiptTest extends Screens {

	/** Keeps the socket the app opens to a Bluetooth device, so that a test can read what it sent. */
	@Implements(BluetoothDevice.class)
	public static class PrinterDevice extends ShadowBluetoothDevice {
		/**
		 * Volatile because the socket may be created off the test thread while waitUntil polls it;
		 * a newer socket overwrites one that was not read.
		 */
		static volatile BluetoothSocket socket;

		/**
		 * Robolectric injects the device this shadow stands for, which supplies the address and
		 * the target of the direct call.
		 */
		@RealObject
		BluetoothDevice device;

		/** The printer with this address is off: connecting to it fails. */
		static final String OFF = "00:11:22:33:44:00";

		@Implementation
		protected BluetoothSocket createRfcommSocket(int channel) throws IOException {
			// The @Direct reflector runs the underlying implementation instead of this override,
			// so the method does not call itself again.
			BluetoothSocket created = reflector(DeviceReflector.class, device).createRfcommSocket(channel);
			// For the switched-off printer, the socket is closed before the app gets it and is not
			// recorded, so that print fails and printed() would keep waiting.
			if (OFF.equals(device.getAddress())) {
				created.close();
			} else {
				socket = created;
			}
			return created;
		}
	}

	@ForType(BluetoothDevice.class)
	interface DeviceReflector {
		@Direct
		BluetoothSocket createRfcommSocket(int channel) throws IOException;
	}

	/** Checks the paired device with that address on the printer setting screen (unchecked first, as the printer saved last shows checked). */
	static void savePrinter(String address) {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		// Only this device is bonded, so the setting screen's first row is this printer.
		shadowOf(adapter).setBondedDevices(new HashSet<BluetoothDevice>(Arrays.asList(adapter.getRemoteDevice(address))));
		DiscoverDevicesActivity setting = Robolectric.buildActivity(DiscoverDevicesActivity.class).setup().get();
		ListView list = MenuTest.list(setting);
		// populateItems makes the ListView build its row views; without it getChildAt(0) returns
		// null.
		shadowOf(list).populateItems();
		CheckBox status = (CheckBox) list.getChildAt(0).findViewById(R.id.chk_status);
		// A CheckBox notifies its change listener only when its state changes, so unchecking first
		// makes the check below trigger the save even if this address was already saved.
		status.setChecked(false);
		status.setChecked(true);
	}

	/** What the app sent to the printer, once it closed the connection. */
	static String printed() throws IOException {
		// The socket exists only after the app's print work has run, so the main looper is idled
		// until it does.
		waitUntil(() -> PrinterDevice.socket != null);
		String sent = new String(shadowOf(PrinterDevice.socket).getOutputStreamSink().readAllBytes());
		// Cleared so that the next call waits for a new print instead of reading this socket
		// again.
		PrinterDevice.socket = null;
		return sent;
	}

	@Test
	public void voidsTheOrderAfterThePassword() throws Exception {
		savePrinter("00:11:22:33:44:55");
		BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
		// Menu item 1 opens the password prompt that enterPassword fills in.
		shadowOf(receipt).clickMenuItem(1);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		enterPassword("wrong");
		// alertMessage dismisses the error alert it waited for, which leaves the prompt underneath
		// it.
		assertEquals(receipt.getString(R.string.error_invalid_password), alertMessage());
		// A wrong password keeps the prompt open and leaves the receipt not voided.
		assertTrue(prompt.isShowing());
		assertFalse(receiptText(receipt).contains("VOID"));
		shadowOf(receipt).clickMenuItem(1);
		enterPassword("agent123");
		// The void goes through the betting server, so the test polls the receipt text for the
		// marker.
		waitUntil(() -> receiptText(receipt).contains("*** VOID ***"));
		shadowOf(receipt).clickMenuItem(2);
		assertTrue(printed().contains("*** VOID ***"));
	}

	@Test
	public void voidsOneNumberThroughItsLink() throws Exception {
		BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
		TextView content = (TextView) receipt.findViewById(R.id.tw_receipt);
		ReceiptClickableSpan[] links = ((Spanned) content.getText()).getSpans(0, content.length(), ReceiptClickableSpan.class);
		// The placed bet holds a single number, so the receipt has exactly one void link.
		assertEquals(1, links.length);
		links[0].onClick(content);
		enterPassword("agent123");
		toast(receipt, R.string.message_number_voided);
		assertEquals(0, ((Spanned) content.getText()).getSpans(0, content.length(), ReceiptClickableSpan.class).length);
		assertTrue(receiptText(receipt).contains("Total MYR 0.00"));
	}

	@Test
	public void printsTheReceiptOnTheSavedPrinter() throws Exception {
		savePrinter("00:11:22:33:44:55");
		BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
		shadowOf(receipt).clickMenuItem(2);
		waitUntil(() -> PrinterDevice.socket != null);
		assertEquals("00:11:22:33:44:55", PrinterDevice.socket.getRemoteDevice().getAddress());
		assertTrue(printed().contains("1234=#10#5 30.00"));
		// Saving the printer whose socket gets closed makes the next print fail and show the error
		// toast.
		savePrinter(PrinterDevice.OFF);
		shadowOf(receipt).clickMenuItem(2);
		toast(receipt, R.string.error_print_fail);
	}

	@Test
	public void voidLinksTakeTheNumberBeforeTheEqualsSignOfLinesWithText() {
		// Worked case: on the first line, the text before the equals sign is "5B,1A" followed by
		// spaces, and the cancel number is that text trimmed; the second line has no equals sign
		// and gets no void.
		ReceiptHolderVO receipt = new ReceiptHolderVO("5B,1A   = RC0068491^0-0\n ^0-1\n");
		assertEquals("5B,1A", receipt.getPositionReceiptHolderVOList().get(0).getCancelNumber());
		assertFalse(receipt.getPositionReceiptHolderVOList().get(1).isAllowedToCancelNumber());
	}

	@Test
	public void sharesTheReceiptAsText() throws Exception {
		BetResultActivity receipt = open(BetTest.placeBet(BetTest.openBet("agent", "agent123")));
		// Menu item 3 starts a chooser whose EXTRA_INTENT holds the send intent carrying the
		// receipt text.
		shadowOf(receipt).clickMenuItem(3);
		Intent chooser = shadowOf(receipt).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("1234=#10#5"));
	}
}

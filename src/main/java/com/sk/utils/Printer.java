/*
 * Prints text on a Bluetooth printer found by address. print gets the default adapter, opens an
 * RFCOMM socket on channel 1 by reflection, and writes a wake byte. It then writes the reset and
 * font-mode bytes and sends the text in 512-byte chunks with pauses. The activity launches the
 * enable-Bluetooth request and shows a failure toast on the UI thread.
 */
package com.sk.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.cm99.R;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class Printer {
	
	/**
	 * Used to launch the enable-Bluetooth request and to post the failure toast.
	 */
	private Activity activity;
	
	/**
	 * Passed to getRemoteDevice, so it must be a valid Bluetooth hardware address or the call
	 * throws and the failure toast appears.
	 */
	private String address = "";
	
	private static final String TAG = "Printer";
	
	/**
	 * The request code the activity receives with the result of the enable request.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	
	private BluetoothAdapter bluetoothAdapter;
	
	private static final byte[] CHAR_DEFAULT_MODE = { 29, 33, 1 };
	
	private static final byte[] CHAR_SINGLE_MODE = { 27, 33, 0 };
	
	private static final byte[] CHAR_DOUBLE_HEIGHT_MODE = { 27, 33, 16 };
	
	private static final byte[] CHAR_DOUBLE_WIDTH_MODE = { 27, 33, 32 };
	
	private static final byte[] CHAR_DOUBLE_MODE = { 27, 33, 48 }; 
	
	private static final byte[] AWAKE_COMMAND = {0x00} ;
	
	public Printer(Activity activity, String address) {
		this.activity = activity;
		this.address = address;
	}
	
	private void showBluetoothDisabledMessage() {
		Log.i(Printer.TAG, "Bluetooth is disabled");
	}
	
	private void showNoBluetoothAvailableMessage() {
		Log.i(Printer.TAG, "Your device doesn't support bluetooth");
	}
	
	/**
	 * Only starts the system request; print does not wait for the user's answer and goes on to
	 * connect right away.
	 */
	private void startEnableBluetoothActivity() {
		Intent enableBluetooth = new Intent(
				BluetoothAdapter.ACTION_REQUEST_ENABLE);
		activity.startActivityForResult(enableBluetooth,
				Printer.REQUEST_ENABLE_BT);
	}
	
	/**
	 * Every exception during the send is caught here and shown as a print failure.
	 */
	public void print(String text) {
		BluetoothSocket bluetoothSocket = null;
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if (bluetoothAdapter == null) {
			showNoBluetoothAvailableMessage();
		}
		else {
			if (!bluetoothAdapter.isEnabled()) {
				showBluetoothDisabledMessage();
				startEnableBluetoothActivity();
			}
		}

		try {
			bluetoothAdapter.cancelDiscovery();
			
			BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
			// createRfcommSocket is looked up by reflection and invoked with channel 1.
			Method me = device.getClass().getMethod("createRfcommSocket", new Class[] { int.class });
			bluetoothSocket = (BluetoothSocket) me.invoke(device, 1);
			bluetoothSocket.connect();
			DataOutputStream outputStream = new DataOutputStream(bluetoothSocket.getOutputStream());
			
			// The wake byte is flushed, followed by a 20 ms pause, before the reset and mode
			// bytes. An interrupt during this pause is ignored.
			outputStream.write(AWAKE_COMMAND);
			outputStream.flush();
			try {
				Thread.sleep(20L);
			} catch (InterruptedException e) {
			}
			
			outputStream.write(new byte[] { 27, 64 });
			// The saved font type picks the mode: 0 normal, 1 double, 2 super double.
			switch (ApplicationData.getInstance().getPrinterFontType()) {
			case 0:
				outputStream.write(CHAR_SINGLE_MODE);
				break;
			case 1:
				outputStream.write(CHAR_DOUBLE_HEIGHT_MODE);
				break;
			case 2:
				outputStream.write(CHAR_DOUBLE_MODE);
				break;
			default:
				outputStream.write(CHAR_DEFAULT_MODE);
			}
			
			// send the text in chunks of 512 bytes
			byte[] data = text.getBytes();
			// getBytes uses the platform default charset, so the byte count can exceed the
			// character count.
			int length = data.length;
	        // Each chunk is flushed, then followed by a 500 ms pause. A 1200-byte text is sent as
	        // 512, 512 and 176 bytes, with about 1.5 s of pauses that block the calling thread.
	        for (int i = 0; i < length;) {
				if (length - i >= 512) {
					outputStream.write(data, i, 512);
				} else {
					outputStream.write(data, i, length - i);
				}
				outputStream.flush();
				// An interrupt here, unlike the earlier pause, ends the print and shows the
				// failure toast.
				Thread.sleep(500L);
				i = i + 512;
			}

			// A closing byte sequence is written and flushed before the stream is closed.
			outputStream.write(new byte[] {10, 10, 10});
			outputStream.flush();
			outputStream.close();
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			// The toast is posted to the UI thread because print may be running on a worker
			// thread.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(activity, R.string.error_print_fail, Toast.LENGTH_SHORT).show();
				}
			});
		}
		finally {
			// The socket is closed on success and on failure; an error while closing is only
			// logged.
			try {
				if (bluetoothSocket != null) {
					bluetoothSocket.close();
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
			}
		}
	}
}

/*
 * Shows nearby Bluetooth devices so one can be picked as the receipt printer. onCreate lists the
 * paired devices first, then registers discoveryReceiver and starts discovery; the receiver
 * appends each found device not yet listed by address. toDetail marks the device whose address
 * equals the saved printer address. onDestroy cancels discovery and unregisters the receiver under
 * the same null check as onCreate, so it only unregisters a receiver that was registered.
 */
package com.sk.activity.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.view.MenuItem;
import com.cm99.R;
import com.sk.activity.BaseActivity;
import com.sk.utils.ApplicationData;

/**
 * Printer setting: lists the paired Bluetooth devices and those discovery finds; checking one
 * saves it as the printer.
 */
public class DiscoverDevicesActivity extends BaseActivity {

	/** A Bluetooth device as the list shows it; selected marks the saved printer. */
	public static class DeviceDetail {
		public String name;
		public String address;
		public boolean selected;

		public DeviceDetail(String name, String address, boolean selected) {
			this.name = name;
			this.address = address;
			this.selected = selected;
		}
	}

	private DevicesAdapter devicesAdapter;

	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Handles only ACTION_FOUND, the action it is registered for in onCreate.
	 */
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				for (DeviceDetail known : devicesAdapter.getDevices()) {
					// Matched by address, so neither a paired device already listed nor a device
					// reported twice by discovery appears twice.
					if (known.address.equals(device.getAddress())) {
						return;
					}
				}
				devicesAdapter.addDevice(toDetail(device));
				// Tells the ListView the data changed so the new row is drawn.
				devicesAdapter.notifyDataSetChanged();
			}
		}
	};

	private DeviceDetail toDetail(BluetoothDevice device) {
		String address = device.getAddress();
		// A device with no name is listed under its address.
		String name = device.getName() != null ? device.getName() : address;
		// A device whose address equals the saved printer address is marked selected.
		return new DeviceDetail(name, address, address.equals(ApplicationData.getInstance().getPrinterAddress()));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.submenu_title_printerSetting);
		devicesAdapter = new DevicesAdapter(this);
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		// Without Bluetooth hardware the adapter is null: the list stays empty and no receiver is
		// registered.
		if (bluetoothAdapter != null) {
			for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
				devicesAdapter.addDevice(toDetail(device), true);
			}
			// Registered before discovery starts, so no found broadcast arrives before the
			// receiver exists.
			registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
			bluetoothAdapter.startDiscovery();
		}
		ListView listView = new ListView(this);
		listView.setAdapter(devicesAdapter);
		setContentView(listView);
		initActionBar();
	}

	@Override
	protected void onDestroy() {
		if (bluetoothAdapter != null) {
			// Discovery is stopped before the receiver goes away, since it keeps running past the
			// activity otherwise.
			bluetoothAdapter.cancelDiscovery();
			unregisterReceiver(discoveryReceiver);
		}
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		// Returns true for every item, so the action bar treats every selection as handled.
		return true;
	}
}

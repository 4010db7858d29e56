/*
 * A list adapter shows discovered printers as rows with a name and a checkbox, and lets at most
 * one be picked by tapping. Ticking a row's checkbox marks only devices with that address as
 * selected, refreshes the list, and saves the name and address both to shared preferences and to
 * the ApplicationData singleton. Whether a toast confirms the save depends on the flag left by the
 * most recent addDevice call. Rows reuse a ViewHolder that looks up its views lazily.
 */
package com.sk.activity.printer;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cm99.R;
import com.sk.utils.ApplicationData;
import com.sk.widget.custom.CustomCheckBox;

import java.util.ArrayList;
import java.util.List;

public class DevicesAdapter extends BaseAdapter {



	private final String TAG = "DevicesAdapter";
	
	private Context context;
	/**
	 * Backing list in display order, so a row's position is its index here; it is handed out by
	 * reference through getDevices.
	 */
	private ArrayList<DiscoverDevicesActivity.DeviceDetail> devices;
	private List<ViewHolder> viewHolderList = new ArrayList<DevicesAdapter.ViewHolder>();
	
	/**
	 * Read when a checkbox is ticked, so its value comes from whichever addDevice overload ran
	 * last, not from the device being tapped.
	 */
	private boolean showToast = false;
	

	public DevicesAdapter(Context context) {
		this.context = context;
		devices = new ArrayList<DiscoverDevicesActivity.DeviceDetail>();
	}

	/**
	 * Selection is single-choice by address: for devices A, B, C, tapping B sets B true and A and
	 * C false. Two devices that share an address would both end up selected. The list is then
	 * redrawn so every checkbox and text colour follows the flags.
	 */
	private void performStatusOnCheckedChanged(String printerAddress) {
		
		for (DiscoverDevicesActivity.DeviceDetail device : devices) {
			if (device.address.equals(printerAddress)) {
				device.selected = true;
			} else {
				device.selected = false;
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Adds without refreshing the view, so callers must call notifyDataSetChanged to show the new
	 * row.
	 */
	public void addDevice(DiscoverDevicesActivity.DeviceDetail device) {
		this.showToast = true;
		devices.add(device);
	}
	
	public void addDevice(DiscoverDevicesActivity.DeviceDetail device, boolean showToast) {
		this.showToast = showToast;
		devices.add(device);
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	public ArrayList<DiscoverDevicesActivity.DeviceDetail> getDevices() {
		return devices;
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes if devices are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		final DiscoverDevicesActivity.DeviceDetail device = (DiscoverDevicesActivity.DeviceDetail) getItem(position);
		
		View rowView = convertView;
		
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.printer_items, null);
			
			// The holder and its identifier are created only when a row is first inflated; a
			// recycled row keeps them and only its contents are rebound below.
			ViewHolder viewHolder = new ViewHolder(rowView, device.address);
			viewHolderList.add(viewHolder);
			rowView.setTag(viewHolder);
		}
		
		ViewHolder holder = (ViewHolder)rowView.getTag();

		holder.getName().setText(device.name);
		// The old listener is removed before setChecked runs, so binding a row saves nothing; only
		// a tap on the checkbox fires the new one.
		holder.getStatus().setOnCheckedChangeListener(null);
		holder.getStatus().setChecked(device.selected);
		holder.getStatus().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						// Unticking does nothing, so the only way to clear a selection is to tick
						// another row.
						if (isChecked) {
							performStatusOnCheckedChanged(device.address);
							savePrinterSetting(device.name, device.address);
							Log.d(TAG, "---> this.showToast : " + showToast);
							if (showToast) {
								Toast.makeText(context, R.string.message_printer_saved, Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
		
		// Selected rows get black text and all others a light grey.
		if (device.selected) {
			holder.getName().setTextColor(Color.parseColor("#000000"));
		} else {
			holder.getName().setTextColor(Color.parseColor("#ffd8d8d8"));
		}

		return rowView;
	}

	/**
	 * Uses commit, which writes synchronously, then copies the same values into the singleton so
	 * code that reads it sees the new printer without reloading preferences.
	 */
	public void savePrinterSetting(String name, String address) {

		SharedPreferences preferences = context.getSharedPreferences(
				"cm99_1.0.0", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = preferences.edit();
		edit.putString("printerAddress", address);
		edit.putString("printerName", name);
		edit.commit();

		ApplicationData.getInstance().setPrinterAddress(address);
		ApplicationData.getInstance().setPrinterName(name);
	}

	private class ViewHolder {

		protected String identifier;
		
		protected View itemView;
		protected TextView nameLabel;
		protected CustomCheckBox statusCheckBox = null;

		public ViewHolder(View rowView, String identifier) {
			this.itemView = rowView;
			this.identifier = identifier;
		}

		public TextView getName() {
			if (nameLabel == null) {
				nameLabel = (TextView) itemView.findViewById(R.id.lbl_name);
			}
			return nameLabel;
		}

		/**
		 * The identifier is set once, on the first lookup, together with caching the view.
		 */
		public CustomCheckBox getStatus() {
			if (statusCheckBox == null) {
				statusCheckBox = (CustomCheckBox) itemView.findViewById(R.id.chk_status);
				statusCheckBox.setIdentifier(identifier);
			}
			return statusCheckBox;
		}
	}
}

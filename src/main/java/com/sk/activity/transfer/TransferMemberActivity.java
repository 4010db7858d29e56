/*
 * Shows the members that can receive a transfer, each with its balance, and opens TransferActivity
 * for the tapped one. onCreate calls loadMemberList, whose worker thread either reuses the list
 * cached in ApplicationData or fetches and parses it from the server. Either path signals
 * transferHandler, which fills the list view on the main thread or shows an error.
 * TransferActivity clears the cache after a successful transfer, so the next visit fetches fresh
 * balances.
 */
package com.sk.activity.transfer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.cm99.R;
import com.sk.activity.model.MemberBalance;
import com.sk.activity.profile.MemberActivity;
import com.sk.utils.AlertDialogUtil;
import com.sk.utils.ApplicationData;
import com.sk.utils.ProgressDialogUtil;
import com.sk.utils.StringUtil;
import com.sk.utils.connection.NetworkManager;

import java.util.ArrayList;
import java.util.List;

public class TransferMemberActivity extends MemberActivity {
	private static final String TAG = "TransferMemberActivity";
	
	private List<MemberBalance> transferMemberList;
	
	/**
	 * Created during construction on the main thread, so fillMemberList and alerts run there even
	 * though messages come from a worker thread; what 0 means success.
	 */
	private Handler transferHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d(TAG, "Member Activity Handler");
			if (msg.what == 0)
				fillMemberList();
			else
				AlertDialogUtil.showAlertDialog(TransferMemberActivity.this, R.string.alert_dialog_title, msg.getData().getString("errorMsg"));
		}
    };
    
    /**************************************************************************
	 * Adapter
	 **************************************************************************/
	private class MemberArrayAdapter extends ArrayAdapter<MemberBalance> {
		private final Context context;
		private final List<MemberBalance> memberList;
		
		public MemberArrayAdapter(Context context, List<MemberBalance> memberList) {
			super(context, android.R.layout.simple_list_item_1, memberList);
			this.context = context;
			this.memberList = memberList;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a row is inflated and given a ViewHolder tag only the first time,
			// and later calls reuse that tag to set the text.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(android.R.layout.simple_list_item_1, null);
				convertView.setTag(new ViewHolder(convertView));
			}
			
			MemberBalance member = memberList.get(position);
			ViewHolder holder = (ViewHolder) convertView.getTag();
			// Each row reads as the user id and the balance joined by " - ".
			holder.getTitle().setText(member.getUserId() + " - " + member.getBalance());
			return convertView;
		}
	}
	
	private void fillMemberList() {
		// A new adapter is built over the current transferMemberList on every call; the null check
		// skips binding when the inherited list view has not been set up.
		MemberArrayAdapter adapter = new MemberArrayAdapter(TransferMemberActivity.this, transferMemberList);
		if(listView != null)
			listView.setAdapter(adapter);
	}
	
	private void loadMemberList() {
		ProgressDialogUtil.show(this, "", getResources().getString(R.string.label_waiting));
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// A null cache means nothing has been loaded yet, and the fetched list is then
				// stored. If loading fails before parsing, transferMemberList is still null in a
				// fresh activity, so null is stored and the next visit tries again.
				if(ApplicationData.getInstance().getTransferMemberList() == null) {
					Log.d(TAG, "Load new Members");
					TransferMemberActivity.this.loadMembers();
					ApplicationData.getInstance().setTransferMemberList(transferMemberList);
				}else {
					// This path sends the success message itself, because loadMembers, which
					// normally sends it, is not called here.
					transferMemberList = ApplicationData.getInstance().getTransferMemberList();
					transferHandler.sendEmptyMessage(0);
					Log.d(TAG, "Use existing Members");
				}
				ProgressDialogUtil.hide();
			}
		}).start();
		
	}
	
	private void loadMembers() {
		StringBuffer param = new StringBuffer();
		Message message = Message.obtain();
		Bundle bundle = new Bundle();
		String errorMessage = null;
		try {
			// The request has an empty body; the reply holds the status in its first ";" part, an
			// error text in the second when the status is "0", and the member data in the third
			// when it is "1".
			String result = NetworkManager.connect(ApplicationData.getInstance().getProcessUrl() + "/cm/mobile/transferMember.aspx", param.toString());
			Log.d(TAG, "result : " + result);
			List<String> resultList = StringUtil.parseToList(result, ";");
			if(resultList.size() > 0 && (resultList.get(0).equals("1") || resultList.get(0).equals("0"))) {
				if("1".equals(resultList.get(0))) {
					memberData = resultList.get(2);
					parseMemberInformation(memberData);
				} else {
					errorMessage = resultList.get(1);
				}
			} else 
				errorMessage = getResources().getString(R.string.error_network_fail);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
			errorMessage = getResources().getString(R.string.error_network_fail);
		}
		
		if (errorMessage != null) {
			message.what = 1;
			bundle.putString("errorMsg", errorMessage);
		}
		
		message.setData(bundle);
		transferHandler.sendMessage(message);
	}
	
	private void parseMemberInformation(String memberInfo) {
		// Entries are separated by "@@" and each has two "*"-separated parts, e.g. "u1*100@@u2*20"
		// yields two MemberBalance objects; an entry that does not split into exactly two parts is
		// skipped.
		List<String> memberList = StringUtil.parseToList(memberInfo, "@@");
		// The list is replaced rather than appended to on every successful load.
		transferMemberList = new ArrayList<MemberBalance>();
		for (String member : memberList) {
			List<String> memberDetailList = StringUtil.parseToList(member, "*");
			if(memberDetailList.size() == 2) {
				MemberBalance memberBalanceDetail = new MemberBalance(memberDetailList.get(0), memberDetailList.get(1));
				transferMemberList.add(memberBalanceDetail);
			}
		}
	}
	
	@Override
	protected void initListView() {
		super.initListView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        		new Thread(new Runnable() {
					
					@Override
					public void run() {
		                Intent intent = new Intent(TransferMemberActivity.this, TransferActivity.class);
		                // The selected MemberBalance goes under the key TransferActivity reads
		                // back; this screen then finishes, so back from the transfer screen has to
		                // rebuild it.
		                intent.putExtra("MemberActivity.selectedMember", (MemberBalance) listView.getAdapter().getItem(position));
			    		startActivity(intent);
			    		finish();
					}
				}).start();
            }
        });
		initActionBar();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.view_transfer);
		
		loadMemberList();
	}
}

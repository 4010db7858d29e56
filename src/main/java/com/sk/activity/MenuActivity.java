/*
 * Builds a list screen of menu entries and opens the screen of the entry picked. onCreate creates
 * the ListView and, only for this exact class, calls initMenu, which takes the entries from
 * createMenuItems, binds them through MenuArrayAdapter and wires the click handler. A subclass
 * supplies its own entries by overriding createMenuItems and must call initMenu itself after
 * super.onCreate, because listView is null until onCreate has run. The main list needs the login
 * to have filled ApplicationData's available currencies, since each currency adds its own bet
 * entry ahead of the fixed entries.
 */
package com.sk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cm99.R;
import com.sk.activity.about.AboutActivity;
import com.sk.activity.account.AccountManagementActivity;
import com.sk.activity.bet.BetActivity;
import com.sk.activity.bet.VoidActivity;
import com.sk.activity.history.BetHistoryActivity;
import com.sk.activity.hlJackpotWinning.HLJackpotWinningActivity;
import com.sk.activity.model.MenuModel;
import com.sk.activity.profile.BetCustomizeActivity;
import com.sk.activity.profile.MemberActivity;
import com.sk.activity.profile.QrCodeActivity;
import com.sk.activity.report.ReportActivity;
import com.sk.activity.reprint.ReprintActivity;
import com.sk.activity.result.AdvanceDrawResultActivity;
import com.sk.activity.result.DrawResultActivity;
import com.sk.activity.statistic.AccountStatisticResultActivity;
import com.sk.activity.statistic.BetStatisticActivity;
import com.sk.activity.transfer.TransferMemberActivity;
import com.sk.activity.voidhistory.VoidHistoryActivity;
import com.sk.activity.wallet.DepositActivity;
import com.sk.activity.winning.WinningActivity;
import com.sk.utils.ApplicationData;

import java.util.ArrayList;
import java.util.List;

/**
 * The main menu, and the base of the settings and wallet submenus: a list of entries, each
 * opening its screen.
 */
public class MenuActivity extends BaseActivity {

	/**
	 * Created in onCreate; initMenu reads it, so initMenu must never run before onCreate.
	 */
	protected ListView listView;

	/**
	 * The order of this list is both the display order and the click position, because the adapter
	 * and the click handler index the same list.
	 */
	protected List<MenuModel> createMenuItems() {
		List<MenuModel> menuItemList = new ArrayList<MenuModel>();
		// One bet entry a currency: the bet screen takes its bets in the currency it is opened with.
		for (String currency : ApplicationData.getInstance().getAvailableCurrencies()) {
			// With currencies MYR and SGD this adds two entries, the bet title followed by "
			// (MYR)" and by " (SGD)", each carrying its currency. The currency list must be set
			// before this runs, as the loop reads it directly.
			menuItemList.add(new MenuModel(getResources().getString(R.string.mainmenu_title_bet) + " (" + currency + ")",
					getResources().getString(R.string.mainmenu_desc_bet), R.drawable.m, BetActivity.class).setCurrency(currency));
		}
		// The fixed entries keep a null currency, so the click handler passes a null currency
		// extra for them.
		menuItemList.add(item(R.string.mainmenu_title_void, R.string.mainmenu_desc_void, R.drawable.trash_can, VoidActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_reprint, R.string.mainmenu_desc_reprint, R.drawable.print, ReprintActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_bet_history, R.string.mainmenu_desc_bet_history, R.drawable.rebuy, BetHistoryActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_void_history, R.string.mainmenu_desc_void_history, R.drawable.trash_can, VoidHistoryActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_report, R.string.mainmenu_desc_report, R.drawable.share, ReportActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_bet_statistic, R.string.mainmenu_desc_bet_statistic, R.drawable.s, BetStatisticActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_account_statistic, R.string.mainmenu_desc_account_statistic, R.drawable.smile, AccountStatisticResultActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_draw_result, R.string.mainmenu_desc_draw_result, R.drawable.t, DrawResultActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_advance_draw_result, R.string.mainmenu_desc_advance_draw_result, R.drawable.p, AdvanceDrawResultActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_winning, R.string.mainmenu_desc_winning, R.drawable.w, WinningActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_hl_jackpot_winning, R.string.mainmenu_desc_hl_jackpot_winning, R.drawable.gd, HLJackpotWinningActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_member_transfer, R.string.mainmenu_desc_member_transfer, R.drawable.transfer, TransferMemberActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_wallet, R.string.mainmenu_desc_wallet, R.drawable.withdrawal, TransferMenuActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_deposit, R.string.mainmenu_desc_deposit, R.drawable.camera, DepositActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_qrcode, R.string.mainmenu_desc_qrcode, R.drawable.k, QrCodeActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_setting, R.string.mainmenu_desc_setting, R.drawable.user_settings, SettingMenuActivity.class));
		menuItemList.add(item(R.string.mainmenu_title_about, R.string.mainmenu_desc_about, R.drawable.smile, AboutActivity.class));
		return menuItemList;
	}

	/**
	 * Resolves both strings now, so the entries hold text in the locale active when the menu was
	 * built.
	 */
	private MenuModel item(int titleId, int descId, int iconId, Class<?> activityClass) {
		return new MenuModel(getResources().getString(titleId), getResources().getString(descId), iconId, activityClass);
	}

	/**
	 * Fills the list with createMenuItems(); a pick opens the entry's screen. Bet customize and
	 * account management first go through the member list, which hands on the picked member.
	 */
	protected void initMenu() {
		// Final so the click listener can read the same list later; currencies changed afterwards
		// in ApplicationData show only when the menu is built again.
		final List<MenuModel> menuItemList = createMenuItems();
		listView.setAdapter(new MenuArrayAdapter(this, menuItemList));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter wraps this very list, so the tapped position is a valid index into
				// it.
				MenuModel model = menuItemList.get(position);
				Intent intent = new Intent(MenuActivity.this, model.getActivityClass());
				// Only bet entries carry a currency; the rest send null.
				intent.putExtra("currency", model.getCurrency());
				// Class objects are unique per class, so == is enough here. For these two targets
				// the Intent is replaced by one to the member list carrying only the target
				// process, so the currency extra is dropped.
				if (model.getActivityClass() == BetCustomizeActivity.class) {
					intent = new Intent(MenuActivity.this, MemberActivity.class);
					intent.putExtra(MemberActivity.TARGET_PROCESS, MemberActivity.TARGET_BET_CUSTOMIZE);
				} else if (model.getActivityClass() == AccountManagementActivity.class) {
					intent = new Intent(MenuActivity.this, MemberActivity.class);
					intent.putExtra(MemberActivity.TARGET_PROCESS, MemberActivity.TARGET_ACCOUNT_MANAGEMENT);
				}
				// Starts whichever Intent survived the checks above.
				startActivity(intent);
			}
		});
		// The main menu itself shows no Up; its submenus do.
		if (getClass() != MenuActivity.class) {
			initActionBar();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is built in code, with no layout file.
		listView = new ListView(this);
		setContentView(listView);
		setTitle(R.string.view_menu);
		// An exact class match: subclasses skip this, so they call initMenu once their own entries
		// are ready.
		if (getClass() == MenuActivity.class) {
			initMenu();
		}
	}

	/**
	 * Static, so it keeps no reference to the activity beyond the context passed in.
	 */
	private static class MenuArrayAdapter extends ArrayAdapter<MenuModel> {

		MenuArrayAdapter(Context context, List<MenuModel> menuModelList) {
			super(context, R.layout.menu_list, menuModelList);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View rowView = convertView;
			// A recycled row is reused as is; a new one is inflated with attachToRoot false
			// because the ListView attaches rows itself.
			if (rowView == null) {
				rowView = LayoutInflater.from(getContext()).inflate(R.layout.menu_list, parent, false);
			}
			// Every field is set on each call, since a recycled row still shows the values of its
			// previous entry.
			MenuModel model = getItem(position);
			((ImageView) rowView.findViewById(R.id.img_menu_icon)).setImageResource(model.getIconId());
			((TextView) rowView.findViewById(R.id.lbl_menu_title)).setText(model.getTitle());
			((TextView) rowView.findViewById(R.id.lbl_menu_detail)).setText(model.getDescription());
			return rowView;
		}
	}
}

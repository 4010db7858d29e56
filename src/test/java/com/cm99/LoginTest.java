/*
 * Robolectric tests of the login screen: a good login opens the main menu, while empty fields and
 * server refusals raise alerts and start nothing. Switching the language reloads the labels at
 * once, and after a login, the next login screen shows the last username, server address and
 * language.
 */
package com.cm99;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.sk.activity.MenuActivity;
import com.sk.activity.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends Screens {

	@Test
	public void goodLoginOpensTheMainMenu() {
		// A password with &, + and % in it must still log in.
		Intent menu = login("player1", "player&1+2%3");
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
	}

	@Test
	public void emptyFieldsShowTheirAlerts() {
		// The alerts come in field order: username, then password, then URL, and each field is
		// filled before the next click. After the three refusals, no screen has been started.
		LoginActivity login = openLogin();
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.error_empty_username), alertMessage());
		type(login, R.id.username, "agent");
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.error_empty_password), alertMessage());
		type(login, R.id.password, "agent123");
		// The URL field is emptied so that only its alert is left to show.
		type(login, R.id.url, "");
		login.findViewById(R.id.login).performClick();
		assertEquals(login.getString(R.string.error_empty_url), alertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() {
		submitLogin("agent", "wrong");
		assertEquals("Invalid username or password", alertMessage());
	}

	@Test
	public void closedAccountIsRefused() {
		LoginActivity login = submitLogin("closed", "closed123");
		assertEquals(login.getString(R.string.error_account_closed), alertMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void languageSwitchReloadsLabelsAndSettingsAreRemembered() {
		LoginActivity login = openLogin();
		((RadioGroup) login.findViewById(R.id.rdg_lang)).check(R.id.rd_en);
		assertEquals("Username", ((EditText) login.findViewById(R.id.username)).getHint().toString());
		((RadioGroup) login.findViewById(R.id.rdg_lang)).check(R.id.rd_zh);
		// The hint changes at once on a switch, without reopening the screen.
		assertEquals("用户名", ((EditText) login.findViewById(R.id.username)).getHint().toString());
		((RadioGroup) login.findViewById(R.id.rdg_lang)).check(R.id.rd_en);
		started(submitLogin(login, "agent", "agent123"));
		LoginActivity again = openLogin();
		assertEquals("agent", ((EditText) again.findViewById(R.id.username)).getText().toString());
		// The remembered address is the local test server with its port.
		assertEquals("127.0.0.1:" + port, ((EditText) again.findViewById(R.id.url)).getText().toString());
		assertEquals(R.id.rd_en, ((RadioGroup) again.findViewById(R.id.rdg_lang)).getCheckedRadioButtonId());
	}
}

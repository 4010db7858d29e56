/*
 * Holds one process-wide instance that login, settings and the screens read and write through
 * plain getters and setters. Its fields fall into two groups: device settings (username, password,
 * pin, language, Bluetooth id, printer and the void-single-bet flag), which resetData keeps, and
 * login-derived data, which resetData sets back to null. The lists start null, not empty, so a
 * reader must check for null, as getUserDrawFormat does before reading the sub-member list. A
 * screen that reads login data before login, or after resetData, gets null.
 */
package com.sk.utils;

import com.sk.activity.model.BetDetail;
import com.sk.activity.model.MemberBalance;
import com.sk.activity.model.MemberStatus;
import com.sk.activity.model.ProfileSetting;
import com.sk.vo.SubMemberVO;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

/**
 * App-wide session data: what the login answer and the settings give, shared by every screen.
 */
public class ApplicationData {

	/**
	 * Created when the class loads, so getInstance never returns null and every caller shares this
	 * object.
	 */
	private static final ApplicationData instance = new ApplicationData();

	/**
	 * Device settings with defaults; resetData leaves them as they are.
	 */
	private String username = "";
	private String password = "";
	private String pin = "";
	private String language = Constants.SERVER_LANGUAGE_ZH;
	private String bluetoothId;
	/**
	 * Read by print to pick the printer and by printer discovery to mark the saved device.
	 */
	private String printerAddress = "";
	private String printerName = "";
	private int printerFontType;
	private String enableVoidSingleBetNumber = Constants.TRUE;

	/**
	 * Login-derived data; each of these starts null and returns to null in resetData.
	 */
	private String currentUserStatus;
	private String companyId;
	private String userId;
	private String currentUserType;
	private String currentUserName;
	private List<String> subMemberList;
	/**
	 * Searched by id in getUserDrawFormat; a user not in this list falls back to drawFormat.
	 */
	private List<SubMemberVO> subMemberObjectList;
	private Date defaultDrawDate;
	private String buyFormat;
	private String betMethod;
	private String betFormat;
	private String boxFormat;
	/**
	 * MenuActivity adds one bet entry for each currency here, so it must be set before the main
	 * menu is built.
	 */
	private List<String> availableCurrencies;
	private String url;
	/**
	 * Base address; the order summary screen appends the bet detail path to it.
	 */
	private String processUrl;
	private String processId;
	private String numOfLine;
	private String token;
	private String scrollingMsg;
	private String news;
	private String drawFormat;

	/**
	 * Transient session data, also cleared by resetData.
	 */
	private String balance;
	private String lastestPageNo;
	private String lastSelectedBetCurrency;
	private List<BetDetail> betDetailList;
	private List<ProfileSetting> profileSettingList;
	private List<MemberStatus> memberStatusList;
	private List<MemberBalance> transferMemberList;

	public static ApplicationData getInstance() {
		return instance;
	}

	/**
	 * Clears what the last login gave; the remembered username, pin, language and printer stay.
	 */
	public void resetData() {
		// Besides the settings named above, the password, Bluetooth id, printer font type and
		// void-single-bet flag also survive.
		currentUserStatus = null;
		companyId = null;
		userId = null;
		currentUserType = null;
		currentUserName = null;
		buyFormat = null;
		betMethod = null;
		betFormat = null;
		boxFormat = null;
		url = null;
		processUrl = null;
		processId = null;
		numOfLine = null;
		token = null;
		scrollingMsg = null;
		news = null;
		drawFormat = null;
		balance = null;
		lastestPageNo = null;
		lastSelectedBetCurrency = null;
		subMemberList = null;
		subMemberObjectList = null;
		availableCurrencies = null;
		defaultDrawDate = null;
		betDetailList = null;
		profileSettingList = null;
		memberStatusList = null;
		transferMemberList = null;
	}

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPin() {
		return pin;
	}
	public void setPin(String pin) {
		this.pin = pin;
	}
	public String getLanguage() {
		return language;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getBluetoothId() {
		return bluetoothId;
	}
	public void setBluetoothId(String bluetoothId) {
		this.bluetoothId = bluetoothId;
	}
	public String getPrinterAddress() {
		return printerAddress;
	}
	public void setPrinterAddress(String printerAddress) {
		this.printerAddress = printerAddress;
	}
	public void setPrinterName(String printerName) {
		this.printerName = printerName;
	}
	public int getPrinterFontType() {
		return printerFontType;
	}
	public void setPrinterFontType(int printerFontType) {
		this.printerFontType = printerFontType;
	}
	public String getEnableVoidSingleBetNumber() {
		return enableVoidSingleBetNumber;
	}
	public void setEnableVoidSingleBetNumber(String value) {
		this.enableVoidSingleBetNumber = value;
	}

	public String getCurrentUserStatus() {
		return currentUserStatus;
	}
	public void setCurrentUserStatus(String currentUserStatus) {
		this.currentUserStatus = currentUserStatus;
	}
	public String getCompanyId() {
		return companyId;
	}
	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCurrentUserType() {
		return currentUserType;
	}
	public void setCurrentUserType(String currentUserType) {
		this.currentUserType = currentUserType;
	}
	public String getCurrentUserName() {
		return currentUserName;
	}
	public void setCurrentUserName(String currentUserName) {
		this.currentUserName = currentUserName;
	}
	public List<String> getSubMemberList() {
		return subMemberList;
	}
	public void setSubMemberList(List<String> subMemberList) {
		this.subMemberList = subMemberList;
	}
	public List<SubMemberVO> getSubMemberObjectList() {
		return subMemberObjectList;
	}
	public void setSubMemberObjectList(List<SubMemberVO> list) {
		this.subMemberObjectList = list;
	}

	public Date getDefaultDrawDate() {
		return defaultDrawDate;
	}

	/**
	 * The server sends the date as yyyy-MM-dd; text that does not parse leaves today's date.
	 */
	public void setDefaultDrawDate(String defaultDrawDate) {
		// A failed parse replaces any earlier date with the current moment, time of day included,
		// not midnight.
		try {
			this.defaultDrawDate = DateUtil.convertStringToDate(defaultDrawDate);
		} catch (ParseException e) {
			this.defaultDrawDate = new Date();
		}
	}

	public String getBuyFormat() {
		return buyFormat;
	}
	public void setBuyFormat(String buyFormat) {
		this.buyFormat = buyFormat;
	}
	public String getBetMethod() {
		return betMethod;
	}
	public void setBetMethod(String betMethod) {
		this.betMethod = betMethod;
	}
	public String getBetFormat() {
		return betFormat;
	}
	public void setBetFormat(String betFormat) {
		this.betFormat = betFormat;
	}
	public String getBoxFormat() {
		return boxFormat;
	}
	public void setBoxFormat(String boxFormat) {
		this.boxFormat = boxFormat;
	}
	public List<String> getAvailableCurrencies() {
		return availableCurrencies;
	}
	public void setAvailableCurrencies(List<String> currencies) {
		this.availableCurrencies = currencies;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getProcessUrl() {
		return processUrl;
	}
	public void setProcessUrl(String processUrl) {
		this.processUrl = processUrl;
	}
	public String getProcessId() {
		return processId;
	}
	public String getNumOfLine() {
		return numOfLine;
	}
	public void setNumOfLine(String numOfLine) {
		this.numOfLine = numOfLine;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public void setScrollingMsg(String scrollingMsg) {
		this.scrollingMsg = scrollingMsg;
	}
	public void setNews(String news) {
		this.news = news;
	}
	public String getDrawFormat() {
		return drawFormat;
	}
	public void setDrawFormat(String drawFormat) {
		this.drawFormat = drawFormat;
	}

	public String getBalance() {
		return balance;
	}
	public void setBalance(String balance) {
		this.balance = balance;
	}
	public String getLastestPageNo() {
		return lastestPageNo;
	}
	public void setLastestPageNo(String lastestPageNo) {
		this.lastestPageNo = lastestPageNo;
	}
	public String getLastSelectedBetCurrency() {
		return lastSelectedBetCurrency;
	}
	public void setLastSelectedBetCurrency(String currency) {
		this.lastSelectedBetCurrency = currency;
	}
	public List<BetDetail> getBetDetailList() {
		return betDetailList;
	}
	public void setBetDetailList(List<BetDetail> betDetailList) {
		this.betDetailList = betDetailList;
	}
	public List<ProfileSetting> getProfileSettingList() {
		return profileSettingList;
	}
	public void setProfileSettingList(List<ProfileSetting> list) {
		this.profileSettingList = list;
	}
	public List<MemberStatus> getMemberStatusList() {
		return memberStatusList;
	}
	public void setMemberStatusList(List<MemberStatus> memberStatusList) {
		this.memberStatusList = memberStatusList;
	}
	public List<MemberBalance> getTransferMemberList() {
		return transferMemberList;
	}
	public void setTransferMemberList(List<MemberBalance> list) {
		this.transferMemberList = list;
	}
}

/*
 * Shared constants for the app: preference name, message keys and codes, user status, draw type
 * codes, role codes, bet formats, server paths and display strings. Draw types come in three sets:
 * one-letter codes and two numeric schemes. DrawTypeUtil matches the draw format strings against
 * these to turn a letter into the numeric code for that format. Each server path is the mobile or
 * API context prefix with an endpoint name appended.
 */
package com.sk.utils;

/**
 * Common constants & strings
 *
 */
public class Constants {

	public final static String PREFS_NAME = "cm99_1.0.0";
	
	public final static String MESSAGE_ERROR_KEY = "errorMsg";
	
	public final static String MESSAGE_RESULT_KEY = "contentMsg";
	
	/**
	 * The integer codes are 0 for success and 1 for error, while the string SUCCESS and ERROR
	 * below are "1" and "0", so the two pairs cannot be compared with each other.
	 */
	public final static int MESSAGE_CODE_SUCCESS = 0;
	
	public final static int MESSAGE_CODE_ERROR = 1;
	
	/**
	 * User status is kept as strings, so a status has to equal "1", "0" or "-1" exactly, sign
	 * included.
	 */
	public final static String USER_STATUS_ACTIVE = "1";
	
	public final static String USER_STATUS_SUSPENDED = "0";
	
	public final static String USER_STATUS_CLOSED = "-1";
		
	/**
	 * BOX_FORMAT_SINGLE is the same "*" as BET_METHOD_MULTIPLY_MOBILE, so a bare "*" can only be
	 * read in context.
	 */
	public final static String BOX_FORMAT_SINGLE = "*";
	
	public final static String BOX_FORMAT_DOUBLE = "**";
	
	/**
	 * Each draw has a code in the MPTSBKWHE scheme (no MTKBPWS in the name) and a code in the
	 * MTKBPWS scheme. The same digit means different draws in the two schemes: "5" is
	 * MOBILE_DRAW_TYPE_L4 in one and MOBILE_DRAW_TYPE_MTKBPWS_PM in the other.
	 */
	public final static String MOBILE_DRAW_TYPE_MAGNUM = "1";
	
	public final static String MOBILE_DRAW_TYPE_MTKBPWS_MAGNUM = "1";
	
	public final static String MOBILE_DRAW_TYPE_PM = "2";
	
	public final static String MOBILE_DRAW_TYPE_MTKBPWS_PM = "5";
	
	public final static String MOBILE_DRAW_TYPE_TOTO = "3";
	
	public final static String MOBILE_DRAW_TYPE_MTKBPWS_TOTO = "2";
	
	public final static String MOBILE_DRAW_TYPE_S4 = "4";
	
	public final static String MOBILE_DRAW_TYPE_MTKBPWS_S4 = "7";
	
	public final static String MOBILE_DRAW_TYPE_L4 = "5";
	
	public final static String MOBILE_DRAW_TYPE_MTKBPWS_L4 = "4";
	
	public final static String MOBILE_DRAW_TYPE_ST = "6";
	
	public final static String MOBILE_DRAW_TYPE_MTKBPWS_ST = "3";
	
	public final static String MOBILE_DRAW_TYPE_SC = "7";
	
	public final static String MOBILE_DRAW_TYPE_MTKBPWS_SC = "6";
	
	public final static String MOBILE_DRAW_TYPE_HL = "8";
	
	public final static String MOBILE_DRAW_TYPE_MTKBPWS_HL = "8";
	
	public final static String MOBILE_DRAW_TYPE_NL = "9";
	
	public final static String MOBILE_DRAW_TYPE_MTKBPWS_NL = "9";
	
	/**
	 * These nine letters are the keys of both maps in DrawTypeUtil. Each numeric code is the
	 * letter's 1-based position in the matching format string: "P" is second in MPTSBKWHE, giving
	 * "2", and fifth in MTKBPWSHE, giving "5".
	 */
	public final static String MOBILE_DRAW_TYPE_ALPHA_MAGNUM = "M";
	
	public final static String MOBILE_DRAW_TYPE_ALPHA_PM = "P";
	
	public final static String MOBILE_DRAW_TYPE_ALPHA_TOTO = "T";
	
	public final static String MOBILE_DRAW_TYPE_ALPHA_S4 = "S";
	
	public final static String MOBILE_DRAW_TYPE_ALPHA_L4 = "B";
	
	public final static String MOBILE_DRAW_TYPE_ALPHA_ST = "K";
	
	public final static String MOBILE_DRAW_TYPE_ALPHA_SC = "W";
	
	public final static String MOBILE_DRAW_TYPE_ALPHA_HL = "H";
	
	public final static String MOBILE_DRAW_TYPE_ALPHA_NL = "E";
	
	/**
	 * Role codes are two-letter strings.
	 */
	public final static String ROLE_ADMIN_MOBILE = "AD";
	
	public final static String ROLE_AGENT_MOBILE = "AG";
	
	public final static String ROLE_PLAYER_MOBILE = "PL";
	
	public final static String ROLE_SUB_PLAYER_MOBILE = "SP";
	
	public final static String MOBILE_OS = "2";
	
	/**
	 * Each key's value is its own name.
	 */
	public final static String BET_DATE = "BET_DATE";
	
	public final static String DRAW_DATE = "DRAW_DATE";
	
	/**
	 * These four bet formats order the same five tokens differently; only the order of the last
	 * three changes.
	 */
	public final static String BET_FORMAT_B_S_A_C_4A = "B-S-A-C-4A";
	
	public final static String BET_FORMAT_B_S_4A_A_C = "B-S-4A-A-C";
	
	public final static String BET_FORMAT_B_S_C_A_4A = "B-S-C-A-4A";
	
	public final static String BET_FORMAT_B_S_4A_C_A = "B-S-4A-C-A";
	
	public final static String BET_METHOD_MULTIPLY_MOBILE = "*";
	
	public final static String BET_METHOD_DIVIDE_MOBILE = "/";
	
	/**
	 * Each draw format is a permutation of the nine letter codes above. It is also the key
	 * DrawTypeUtil uses to pick a numbering scheme.
	 */
	public final static String DRAW_FORMAT_MPTSBKWHE = "MPTSBKWHE";
	
	public final static String DRAW_FORMAT_MTKBPWSHE = "MTKBPWSHE";
	
	public final static String SERVER_LANGUAGE_ZH = "0";
	
	public final static String SERVER_LANGUAGE_EN = "1";
	
	/**
	 * Written in day/month/year order, the same layout as DateUtil.DATE_FORMAT_DDMMYYYY.
	 */
	public final static String APP_RELEASE_DATE = "18/01/2023";
	
	public final static String APP_VERSION = "3.0.21";
	
	public final static String SUCCESS = "1";
	
	public final static String ERROR = "0";
	
	/**
	 * TRUE and FALSE have the same string values as SUCCESS and ERROR.
	 */
	public final static String TRUE = "1";
	
	public final static String FALSE = "0";
	
	public final static String WHITE_COLOR = "#FFFFFF";
	
	public final static String BLACK_COLOR = "#000000";
	
	public final static String RED_COLOR = "#FF0000";
	
	/**
	 * Use the plain line break for text and the tag for content rendered as HTML.
	 */
	public final static String TEXT_LINE_BREAK = "\n";
	
	public final static String HTML_LINE_BREAK = "<br>";
	
	/**
	 * Host and port with no scheme. Every path below starts with "/", so it can be appended
	 * straight after this.
	 */
	public final static String SERVERURL_DOMAIN = "192.168.1.105:8090";
	public final static String SERVERURL_CONTEXT = "/cm/mobile";
	/**
	 * These two paths repeat the context literally instead of being built from SERVERURL_CONTEXT,
	 * so changing the context does not change them.
	 */
	public final static String SERVERURL_ANNOUNCEMENT = "/cm/mobile/announcement.aspx";
	public final static String SERVERURL_AUTOUPDATE = "/cm/mobile/cm.jar";
	
	/**
	 * Built from the context, so this one resolves to "/cm/mobile/login"; the entries below follow
	 * the same pattern.
	 */
	public final static String SERVERURL_LOGIN = SERVERURL_CONTEXT + "/login";
	
	public final static String SERVERURL_MEANS = SERVERURL_CONTEXT + "/means";
	
	public final static String SERVERURL_BET = SERVERURL_CONTEXT + "/bet";
	
	public final static String SERVERURL_MEMBER = SERVERURL_CONTEXT + "/member";
	
	public final static String SERVERURL_REPORT = SERVERURL_CONTEXT + "/report";
	
	public final static String SERVERURL_RESULT = SERVERURL_CONTEXT + "/result";
	
	public final static String SERVERURL_LAST_TICKET = SERVERURL_CONTEXT + "/lastTicketV2";
	
	public final static String SERVERURL_FIND = SERVERURL_CONTEXT + "/searchV2";
	
	public final static String SERVERURL_SEARCH_SMS = SERVERURL_CONTEXT + "/searchBySmsV2";
	
	public final static String SERVERURL_CHANGE_PASSWORD = SERVERURL_CONTEXT + "/changePassword";
	
	public final static String SERVERURL_ACCOUNT_STATISTIC = SERVERURL_CONTEXT + "/accountStatistics";
	
	public final static String SERVERURL_BET_STATISTIC = SERVERURL_CONTEXT + "/betStatistics";
	
	public final static String SERVERURL_UPDATE_PROFILE = SERVERURL_CONTEXT + "/updateProfile";
	
	/**
	 * Some endpoints end in ".aspx" and others have no extension; each constant must keep its
	 * exact form.
	 */
	public final static String SERVERURL_PROFILE_SETTING = SERVERURL_CONTEXT + "/profile.aspx";
	
	public final static String SERVERURL_USER_GUIDE = SERVERURL_CONTEXT + "/userguide.aspx";
	
	public final static String SERVERURL_VIEW_RECEIPT = SERVERURL_CONTEXT + "/receipt";
	
	public final static String SERVERURL_SMS_HISTORY = SERVERURL_CONTEXT + "/sms.aspx";
	
	public final static String SERVERURL_SMS = SERVERURL_CONTEXT + "/sms";
	
	public final static String SERVERURL_TRANSFER = SERVERURL_CONTEXT + "/transfer.aspx";
	
	public final static String SERVERURL_VOID = SERVERURL_CONTEXT + "/void";
	
	public final static String SERVERURL_VOID_HISTORY = SERVERURL_CONTEXT + "/voidHistoryV2";
	
	public final static String SERVERURL_TRANSFER_HISTORY = SERVERURL_CONTEXT + "/transferhistory.aspx";
	
	public final static String SERVERURL_REBUY = SERVERURL_CONTEXT + "/rebuy.aspx";
	
	public final static String SERVERURL_MEMBER_BALANCE_LIST = SERVERURL_CONTEXT + "/transferMember.aspx";
	
	public final static String SERVERURL_WINNING = SERVERURL_CONTEXT + "/winning";
	
	public final static String SERVERURL_SEARCH_BET_DETAIL = SERVERURL_CONTEXT + "/searchBetDetailV2";
	
	public final static String SERVERURL_VIEW_BET_DETAIL = SERVERURL_CONTEXT + "/viewBetDetail";
	
	public final static String SERVERURL_VOID_NUMBER = SERVERURL_CONTEXT + "/voidNumber";
	
	public final static String SERVERURL_UPDATE_MEMBER = SERVERURL_CONTEXT + "/updateMember";
	
	public final static String SERVERURL_SEARCH_NUMBER = SERVERURL_CONTEXT + "/searchNumber";
	
	public final static String SERVERURL_HL_JACKPOT_WINNING = SERVERURL_CONTEXT + "/hlJackpotWinning";
	
	
	/**
	 * API url
	 * */
	public final static String API_URL_CONTEXT = "/cm/api";
	/**
	 * API paths use their own "/cm/api" context, so a change to the mobile context does not affect
	 * them.
	 */
	public final static String API_URL_GET_BALANCE = API_URL_CONTEXT + "/getBalance";
	public final static String API_URL_LOAD_DEPOSIT_BANKS = API_URL_CONTEXT + "/loadDepositBanks";
	public final static String API_URL_LOAD_WITHDRAWAL_BANKS = API_URL_CONTEXT + "/loadWithdrawalBanks";
	public final static String API_URL_SAVE_DEPOSIT = API_URL_CONTEXT + "/saveDeposit";
	public final static String API_URL_SAVE_WITHDRAWAL = API_URL_CONTEXT + "/saveWithdrawal";
	public final static String API_URL_SAVE_TRANSFER = API_URL_CONTEXT + "/saveTransfer";
	public final static String API_URL_SEARCH_TRANSFER_USER = API_URL_CONTEXT + "/searchTransferUser";
	public final static String API_URL_SEARCH_TRX_HISTORY = API_URL_CONTEXT + "/transferTransactions";
	public final static String API_URL_SHOW_QR_CODE = API_URL_CONTEXT + "/qrCodeUrl";
	public final static String API_URL_SECURITY_PIN_EXIST = API_URL_CONTEXT + "/isSecurityPinExist";
	public final static String API_URL_UPDATE_SECURITY_PIN = API_URL_CONTEXT + "/updateSecurityPin";
	
	/**
	 * Receipt void state has three values: allowed, already voided, not allowed.
	 */
	public final static String ALLOWED_TO_VOID_RECEIPT = "0";
	public final static String RECEIPT_VOIDED = "1";
	public final static String NOT_ALLOWED_TO_VOID_RECEIPT = "2";
	
	//String formatting
	public static final String HIGHLIGHT_TAG_OPEN = "<r>";
	/**
	 * There are two highlight tag pairs: a short custom tag and an HTML font tag that colours text
	 * red.
	 */
	public static final String HIGHLIGHT_TAG_CLOSE = "</r>";
	public static final String HIGHLIGHT_TAG_RED_OPEN = "<font color=\"red\">";
	public static final String HIGHLIGHT_TAG_RED_CLOSE = "</font>";
}

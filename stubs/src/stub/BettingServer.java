package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Replacement of the betting server the app talks to (the real one can't be had). It keeps
 * accounts, bets, draw results and wallet transactions in memory, seeded from stubs/data.txt, and
 * answers the app's /cm/mobile/* and /cm/api/* calls in the formats the app parses.
 * Start: BettingServer PORT [DATA].
 */
public class BettingServer {

	/** Receipts a history answer carries; the app asks for the next ones by server page (idx). */
	static final int RECEIPTS_PER_PAGE = 2;

	/** One account of the data file. */
	static class Account {
		String username, password, status, type, fullName, parent, drawFormat, buyFormat, betMethod,
				betFormat, boxFormat, currencies, securityPin;
		String lines = "50";
		double balance;
		int id;
		String phone;

		String label() {
			return username + " (" + fullName + ")";
		}
	}

	/**
	 * One bet order: its rows as the app sent them, which number rows are voided, and the member's
	 * bet format when it was placed. A row that begins with "#" is a draw line: it starts a new
	 * draw section for the number rows after it.
	 */
	static class Order {
		int id, page;
		Account member;
		String currency, dateLine, drawLine, betFormat, sms = "";
		LocalDate betDate;
		String status = "0";
		List<String> rows = new ArrayList<String>();
		List<Boolean> voided = new ArrayList<Boolean>();

		double amountPerDraw(int row) {
			double sum = 0;
			for (String amount : amounts(row)) {
				sum += amount.isEmpty() ? 0 : Double.parseDouble(amount);
			}
			return sum;
		}

		String[] amounts(int row) {
			return rows.get(row).replaceFirst("^\\**\\d+#?", "").split("#");
		}

		String number(int row) {
			return rows.get(row).replaceFirst("#.*", "");
		}

		boolean drawRow(int row) {
			return rows.get(row).startsWith("#");
		}

		/** The amount of a number row on all the draws of its section; 0 for a draw line. */
		double amount(int row) {
			return drawRow(row) ? 0 : amountPerDraw(row) * draws(row);
		}

		/** The draw letters of the row's section ("#15"), in the member's draw format. */
		String drawLetters(int row) {
			String line = drawLine;
			for (int i = 0; i <= row; i++) {
				line = drawRow(i) ? rows.get(i) : line;
			}
			return letters(member, line.replaceAll("[^1-9]", ""));
		}

		int draws(int row) {
			return Math.max(1, drawLetters(row).length());
		}

		double total() {
			double total = 0;
			for (int i = 0; i < rows.size(); i++) {
				total += voided.get(i) || status.equals("1") ? 0 : amount(i);
			}
			return total;
		}

		/** "0" open, "1" voided, "3" drawn: the draw date is past, so it can no longer be voided. */
		String status() {
			return status.equals("0") && betDate.isBefore(LocalDate.now()) ? "3" : status;
		}
	}

	/** The results of one draw type on one date. */
	static class Draw {
		LocalDate date;
		char type;
		List<String> first, starters, consolations;
	}

	/** One wallet transaction: transfer (T), withdrawal (W) or deposit (D). */
	static class Transaction {
		String type, from, to, currency, status, date;
		double amount;
	}

	final List<Order> orders = new ArrayList<Order>();

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

	final List<Draw> draws = new ArrayList<Draw>();

	final List<String[]> banks = new ArrayList<String[]>();

	final List<Transaction> transactions = new ArrayList<Transaction>();

	private final HttpServer server;

	public BettingServer(int port, Path data) throws IOException {
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("account")) {
				Account a = new Account();
				a.id = accounts.size() + 1;
				a.username = f[1];
				a.password = f[2];
				a.status = f[3];
				a.type = f[4];
				a.fullName = f[5];
				a.parent = f[6];
				a.drawFormat = f[7];
				a.buyFormat = f[8];
				a.betMethod = f[9];
				a.betFormat = f[10];
				a.boxFormat = f[11];
				a.currencies = f[12];
				a.balance = Double.parseDouble(f[13]);
				a.phone = f.length > 14 ? f[14] : "";
				accounts.put(a.username, a);
			} else if (f[0].equals("draw")) {
				Draw d = new Draw();
				d.date = LocalDate.now().plusDays(Integer.parseInt(f[1]));
				d.type = f[2].charAt(0);
				d.first = Arrays.asList(f[3].split(","));
				d.starters = Arrays.asList(f[4].split(","));
				d.consolations = Arrays.asList(f[5].split(","));
				draws.add(d);
			} else if (f[0].equals("bank")) {
				banks.add(new String[] { f[1], f[2], f[3] });
			} else if (f[0].equals("order")) {
				Account member = accounts.get(f[1]);
				addOrder(member, f[2], LocalDate.now().plusDays(Integer.parseInt(f[3])),
						Arrays.asList(f).subList(4, f.length));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public int start() {
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Form fields as the app sends them, URL-encoded. */
	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private void handle(HttpExchange exchange) throws IOException {
		byte[] bytes;
		String path = exchange.getRequestURI().getPath();
		try (InputStream in = exchange.getRequestBody()) {
			Map<String, String> form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			String here = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
			synchronized (this) {
				bytes = path.startsWith("/cm/api/qr/") ? qrImage(path.replaceAll(".*/|\\.png$", ""))
						: answer(path, form, here).getBytes(StandardCharsets.UTF_8);
			}
		} catch (RuntimeException e) {
			String message = e.getMessage();
			bytes = (path.startsWith("/cm/api/") ? "{\"status\":\"0\",\"errorMessage\":\"" + message + "\"}" : "0;" + message)
					.getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The logged-in account of a /cm/mobile call (u, p) or of a /cm/api call (user, pass). */
	Account caller(Map<String, String> form) {
		String user = form.containsKey("u") ? form.get("u") : form.get("user");
		String pass = form.containsKey("p") ? form.get("p") : form.get("pass");
		Account a = accounts.get(user);
		if (a == null || !a.password.equals(pass)) {
			throw new IllegalStateException("Invalid username or password");
		}
		return a;
	}

	/** Whether the account is the agent itself or one of its members. */
	static boolean under(Account a, Account agent) {
		return a == agent || agent.username.equals(a.parent);
	}

	List<Account> members(Account agent) {
		List<Account> list = new ArrayList<Account>();
		for (Account a : accounts.values()) {
			if (agent.username.equals(a.parent)) {
				list.add(a);
			}
		}
		return list;
	}

	String answer(String path, Map<String, String> form, String here) {
		if (path.equals("/cm/mobile/login")) {
			return login(form, here);
		}
		Account caller = caller(form);
		switch (path) {
		case "/cm/api/getBalance":
			return "{\"status\":\"1\",\"currentLimit\":\"" + money(caller.balance) + "\"}";
		case "/cm/mobile/bet":
			return bet(caller, form);
		case "/cm/mobile/void":
			return voidOrder(order(caller, form.get("oi")), -1);
		case "/cm/mobile/voidNumber":
			return voidOrder(order(caller, form.get("oi")), Integer.parseInt(form.get("vrp").substring(2)));
		case "/cm/mobile/sms":
			order(caller, form.get("oi")).sms = form.get("so");
			return "1";
		case "/cm/mobile/searchV2":
			return reprint(caller, form);
		case "/cm/mobile/lastTicketV2":
		case "/cm/mobile/searchBySmsV2":
		case "/cm/mobile/voidHistoryV2":
			return history(caller, form, path);
		case "/cm/mobile/searchBetDetailV2":
			return betDetails(caller, form);
		case "/cm/mobile/viewBetDetail":
			return "1;" + record(order(caller, form.get("orderId")));
		case "/cm/mobile/report":
			return report(caller, form);
		case "/cm/mobile/betStatistics":
			return betStatistics(caller, form);
		case "/cm/mobile/accountStatistics":
			return accountStatistics(caller);
		case "/cm/mobile/result":
			return results(caller, form);
		case "/cm/mobile/winning":
			return winnings(caller, form, false);
		case "/cm/mobile/hlJackpotWinning":
			return winnings(caller, form, true);
		case "/cm/mobile/changePassword":
			member(caller, form.get("pid")).password = form.get("npw");
			return "1;Password changed";
		case "/cm/mobile/member":
			return memberList(caller, form.containsKey("bet"));
		case "/cm/mobile/updateProfile":
			return updateProfile(member(caller, form.get("pid")), form);
		case "/cm/mobile/updateMember":
			return updateMember(member(caller, form.get("pid")), form);
		case "/cm/mobile/transferMember.aspx":
			return transferMembers(caller);
		case "/cm/mobile/transfer.aspx":
			transfer(caller, member(caller, form.get("id")), amount(form.get("transfer")), caller.currencies.split(",")[0]);
			return "1;Transferred";
		default:
			return path.startsWith("/cm/api/") ? wallet(caller, path, form, here) : "0;Unknown request " + path;
		}
	}

	private String login(Map<String, String> form, String here) {
		Account a = accounts.get(form.get("u"));
		if (a == null || !a.password.equals(form.get("p"))) {
			return "0;Invalid username or password";
		}
		StringBuilder subs = new StringBuilder();
		for (Account m : members(a)) {
			subs.append(subs.length() > 0 ? "," : "").append(String.join(" - ", String.valueOf(m.id), m.username,
					m.fullName, m.betFormat, m.drawFormat, m.boxFormat, m.currencies.replace(",", "@@")));
		}
		return String.join(";", "1", a.status, "1", String.valueOf(a.id), a.type, a.fullName, subs,
				LocalDate.now().toString(), a.buyFormat, a.betMethod, a.betFormat, a.boxFormat, a.currencies,
				here, a.lines, "token" + a.id, "Welcome", "", a.drawFormat);
	}

	static String money(double amount) {
		return String.format(java.util.Locale.ROOT, "%.2f", amount);
	}

	static double amount(String text) {
		double amount = Double.parseDouble(text);
		if (amount <= 0) {
			throw new IllegalStateException("Invalid amount");
		}
		return amount;
	}

	/** The member a call names by id or username, or the caller when none is named. */
	Account member(Account caller, String pid) {
		for (Account a : accounts.values()) {
			if ((String.valueOf(a.id).equals(pid) || a.username.equals(pid)) && under(a, caller)) {
				return a;
			}
		}
		if (pid == null || pid.isEmpty()) {
			return caller;
		}
		throw new IllegalStateException("Unknown member " + pid);
	}

	Order order(Account caller, String orderId) {
		for (Order o : orders) {
			if (String.valueOf(o.id).equals(orderId) && under(o.member, caller)) {
				return o;
			}
		}
		throw new IllegalStateException("Order not found");
	}

	Order addOrder(Account member, String currency, LocalDate betDate, List<String> lines) {
		Order o = new Order();
		o.member = member;
		o.currency = currency;
		o.betDate = betDate;
		o.dateLine = lines.get(0);
		o.drawLine = lines.get(1);
		o.betFormat = member.betFormat;
		for (String row : lines.subList(2, lines.size())) {
			o.rows.add(row.trim());
			o.voided.add(false);
		}
		o.id = 100001 + orders.size();
		o.page = 1;
		for (Order other : orders) {
			o.page += other.member == member && other.currency.equals(currency) && other.betDate.equals(betDate) ? 1 : 0;
		}
		orders.add(o);
		return o;
	}

	private String bet(Account caller, Map<String, String> form) {
		Account member = member(caller, form.get("pid"));
		List<String> lines = Arrays.asList(form.get("ct").trim().split("\n"));
		if (lines.size() < 3) {
			return "0;Please enter at least one number";
		}
		String currency = form.get("crc") == null || form.get("crc").isEmpty() ? member.currencies.split(",")[0] : form.get("crc");
		Order o = addOrder(member, currency, LocalDate.now(), lines);
		if (o.total() > member.balance) {
			orders.remove(o);
			return "0;Insufficient balance";
		}
		member.balance -= o.total();
		return String.join(";", "1", String.valueOf(o.id), receipt(o), member.phone, String.valueOf(o.page));
	}

	/** Voids the whole order (row -1) or one number row, refunds it and answers the new receipt. */
	private String voidOrder(Order o, int row) {
		if (!o.status().equals("0") || (row >= 0 && o.voided.get(row))) {
			return "0;This order cannot be voided";
		}
		double before = o.total();
		if (row < 0) {
			o.status = "1";
		} else {
			o.voided.set(row, true);
		}
		o.member.balance += before - o.total();
		return String.join(";", "1", "Voided", receipt(o));
	}

	/** The receipt text: number lines end in "^0-row" while they can be voided one by one. */
	String receipt(Order o) {
		StringBuilder r = new StringBuilder();
		if (o.status.equals("1")) {
			r.append("<r>*** VOID ***</r>\n");
		}
		r.append(o.member.label()).append("\n");
		r.append("Order ").append(o.id).append(" Page ").append(o.page).append(" ").append(o.betDate).append("\n");
		r.append(o.dateLine).append(" ").append(o.drawLine).append("\n");
		for (int i = 0; i < o.rows.size(); i++) {
			String line = o.number(i) + "=" + o.rows.get(i).substring(o.number(i).length()) + " " + money(o.amount(i));
			if (o.drawRow(i)) {
				r.append(o.rows.get(i)).append("\n");
			} else if (o.voided.get(i)) {
				r.append("<r>").append(line).append("</r>\n");
			} else {
				r.append(line).append(o.status().equals("0") ? "^0-" + i : "").append("\n");
			}
		}
		r.append("Total ").append(o.currency).append(" ").append(money(o.total())).append("\n");
		return r.toString();
	}

	/** The bet rows as the app rebuys them: date line, draw line, numbers. */
	static String entry(Order o) {
		return o.dateLine + "\n" + o.drawLine + "\n" + String.join("\n", o.rows);
	}

	/** A history record: orderId|member id|currency|status|bet rows|receipt. */
	String record(Order o) {
		return String.join("|", String.valueOf(o.id), String.valueOf(o.member.id), o.currency, o.status(), entry(o), receipt(o));
	}

	/**
	 * The orders of the member (pid; the caller means the caller and its members) in the currency
	 * (crc, empty for all) on the date (dd draw date or bd bet date: the draw is on the bet's day),
	 * newest first.
	 */
	List<Order> find(Account caller, Map<String, String> form) {
		Account member = member(caller, form.get("pid"));
		String date = form.get("dd") != null && !form.get("dd").isEmpty() ? form.get("dd") : form.get("bd");
		String currency = form.get("crc") == null ? "" : form.get("crc");
		List<Order> found = new ArrayList<Order>();
		for (Order o : orders) {
			boolean mine = member == caller ? under(o.member, caller) : o.member == member;
			if (mine && (currency.isEmpty() || currency.equals(o.currency)) && o.betDate.toString().equals(date)) {
				found.add(o);
			}
		}
		Collections.reverse(found);
		return found;
	}

	/** The orders of the user searched (pid; the caller means its own orders only) with that page or number. */
	private String reprint(Account caller, Map<String, String> form) {
		StringBuilder pages = new StringBuilder();
		StringBuilder numbers = new StringBuilder();
		Account member = member(caller, form.get("pid"));
		for (Order o : find(caller, form)) {
			if (o.member != member) {
				continue;
			}
			if (!form.get("pn").isEmpty() && form.get("pn").equals(String.valueOf(o.page))) {
				pages.append(pages.length() > 0 ? "@@" : "").append(String.join("|", String.valueOf(o.id), String.valueOf(o.page),
						o.status(), o.currency, entry(o), receipt(o)));
			}
			for (int i = 0; form.get("pn").isEmpty() && i < o.rows.size(); i++) {
				if (o.number(i).replace("*", "").equals(form.get("no"))) {
					numbers.append(numbers.length() > 0 ? "@@" : "").append(o.id).append("*").append(receipt(o));
					break;
				}
			}
		}
		return pages.length() + numbers.length() == 0 ? "0;No record found" : "1;" + pages + ";" + numbers;
	}

	private String history(Account caller, Map<String, String> form, String path) {
		List<Order> found = new ArrayList<Order>();
		String pn = form.get("pn") == null ? "" : form.get("pn");
		for (Order o : find(caller, form)) {
			if (path.endsWith("voidHistoryV2") ? o.status.equals("1")
					: path.endsWith("searchBySmsV2") ? o.sms.equals(form.get("sms")) : pn.isEmpty() || pn.equals(String.valueOf(o.page))) {
				found.add(o);
			}
		}
		int from = (Integer.parseInt(form.get("idx")) - 1) * RECEIPTS_PER_PAGE;
		if (from >= found.size()) {
			return from == 0 ? "0;No record found" : "0;No more records";
		}
		StringBuilder records = new StringBuilder();
		for (Order o : found.subList(from, Math.min(found.size(), from + RECEIPTS_PER_PAGE))) {
			records.append(records.length() > 0 ? "@@" : "").append(record(o));
		}
		String phone = form.get("sms") == null ? "" : form.get("sms");
		return String.join(";", "1", String.valueOf(RECEIPTS_PER_PAGE), String.valueOf(found.size()), phone, records);
	}

	/** The orders holding the number (pn), as "orderId*Order n Page p: rows". */
	private String betDetails(Account caller, Map<String, String> form) {
		StringBuilder details = new StringBuilder();
		for (Order o : find(caller, form)) {
			if (entry(o).contains(form.get("pn"))) {
				details.append(details.length() > 0 ? "@@" : "").append(o.id).append("*Order ").append(o.id).append(" Page ")
						.append(o.page).append(": ").append(String.join(" ", o.rows));
			}
		}
		return details.length() == 0 ? "0;No record found" : "1;" + details;
	}

	private String report(Account caller, Map<String, String> form) {
		LocalDate start = LocalDate.parse(form.get("sd"));
		LocalDate end = LocalDate.parse(form.get("ed"));
		StringBuilder report = new StringBuilder("Report ").append(start).append(" - ").append(end).append("\n");
		for (String currency : caller.currencies.split(",")) {
			if (!form.get("crc").isEmpty() && !form.get("crc").equals(currency)) {
				continue;
			}
			int count = 0;
			double sales = 0, voided = 0;
			for (Order o : orders) {
				if (under(o.member, caller) && o.currency.equals(currency) && !o.betDate.isBefore(start) && !o.betDate.isAfter(end)) {
					count++;
					sales += o.total();
					for (int i = 0; i < o.rows.size(); i++) {
						voided += o.voided.get(i) || o.status.equals("1") ? o.amount(i) : 0;
					}
				}
			}
			report.append(currency).append(" Orders ").append(count).append(" Sales ").append(money(sales)).append(" Void ")
					.append(money(voided)).append("\n");
		}
		return "1;" + report;
	}

	/** The amounts bet on each number of the member's open orders of that draw date and draw type. */
	private String betStatistics(Account caller, Map<String, String> form) {
		Account member = member(caller, form.get("pid"));
		String type = letters(member, form.get("dt"));
		Map<String, Double> perNumber = new LinkedHashMap<String, Double>();
		for (Order o : find(caller, form)) {
			for (int i = 0; i < o.rows.size(); i++) {
				int draws = type.isEmpty() ? o.draws(i) : o.drawLetters(i).contains(type) ? 1 : 0;
				if (draws > 0 && !o.drawRow(i) && !o.voided.get(i) && !o.status.equals("1")) {
					perNumber.merge(o.number(i), o.amountPerDraw(i) * draws, Double::sum);
				}
			}
		}
		StringBuilder text = new StringBuilder("Bet statistics ").append(form.get("dd")).append(" ").append(type).append("\n");
		perNumber.forEach((number, amount) -> text.append(number).append(" ").append(money(amount)).append("\n"));
		return "1;1;" + text;
	}

	private String accountStatistics(Account caller) {
		StringBuilder text = new StringBuilder();
		List<Account> all = new ArrayList<Account>(members(caller));
		all.add(0, caller);
		for (Account a : all) {
			double sales = 0;
			for (Order o : orders) {
				sales += o.member == a && o.betDate.equals(LocalDate.now()) ? o.total() : 0;
			}
			text.append(a.label()).append(" Balance ").append(money(a.balance)).append(" Sales today ").append(money(sales)).append("\n");
		}
		return "1;1;" + text;
	}

	/** The draw letters of the codes a call sends, in the caller's draw format. */
	static String letters(Account a, String codes) {
		StringBuilder letters = new StringBuilder();
		for (char code : codes.toCharArray()) {
			letters.append(a.drawFormat.charAt(code - '1'));
		}
		return letters.toString();
	}

	private String results(Account caller, Map<String, String> form) {
		String types = letters(caller, form.get("dt"));
		StringBuilder text = new StringBuilder();
		for (Draw d : draws) {
			if (d.date.toString().equals(form.get("dd")) && types.indexOf(d.type) >= 0) {
				text.append(d.type).append(" ").append(d.date).append("\n1st ").append(d.first.get(0)).append(" 2nd ")
						.append(d.first.get(1)).append(" 3rd ").append(d.first.get(2)).append("\nStarters ")
						.append(String.join(" ", d.starters)).append("\nConsolations ").append(String.join(" ", d.consolations))
						.append("\n");
			}
		}
		return text.length() == 0 ? "0;No result for this date" : "1;1;" + text;
	}

	/** The prize of one unit of each bet format key on each rank: first, second, third, starter, consolation. */
	static final Map<String, int[]> PRIZES = Map.of("B", new int[] { 2500, 1000, 500, 180, 60 }, "S",
			new int[] { 3500, 2000, 1000, 0, 0 }, "4A", new int[] { 6000, 0, 0, 0, 0 }, "A", new int[] { 6000, 0, 0, 0, 0 },
			"C", new int[] { 2000, 2000, 2000, 0, 0 });

	/** 0 first, 1 second, 2 third, 3 starter, 4 consolation, or -1: where the number stands in the draw. */
	static int rank(Draw d, String number) {
		boolean box = number.startsWith("*");
		for (int rank = 0; rank < 5; rank++) {
			List<String> prizes = rank < 3 ? d.first.subList(rank, rank + 1) : rank == 3 ? d.starters : d.consolations;
			for (String prize : prizes) {
				if (box ? sorted(prize).equals(sorted(number.replace("*", ""))) : prize.equals(number)) {
					return rank;
				}
			}
		}
		return -1;
	}

	static String sorted(String digits) {
		char[] chars = digits.toCharArray();
		Arrays.sort(chars);
		return new String(chars);
	}

	/**
	 * The member's bets of that date that the results of their draws hold, with their prizes: the
	 * draw type (dt) chosen, or every type; the jackpot counts draw H only, at ten times the prize.
	 */
	private String winnings(Account caller, Map<String, String> form, boolean jackpot) {
		Account member = member(caller, form.get("pid"));
		String dt = form.get("dt") == null ? "" : form.get("dt");
		String types = jackpot ? "H" : dt.isEmpty() ? member.drawFormat : letters(member, dt);
		StringBuilder text = new StringBuilder();
		for (Order o : find(caller, form)) {
			for (Draw d : draws) {
				if (!d.date.equals(o.betDate) || types.indexOf(d.type) < 0 || o.status.equals("1")) {
					continue;
				}
				String[] keys = o.betFormat.split("-");
				for (int i = 0; i < o.rows.size(); i++) {
					int rank = o.drawRow(i) || o.drawLetters(i).indexOf(d.type) < 0 ? -1 : rank(d, o.number(i));
					String[] amounts = o.amounts(i);
					for (int k = 0; rank >= 0 && !o.voided.get(i) && k < Math.min(keys.length, amounts.length); k++) {
						double prize = amounts[k].isEmpty() ? 0 : Double.parseDouble(amounts[k]) * PRIZES.get(keys[k])[rank] * (jackpot ? 10 : 1);
						if (prize > 0) {
							text.append("Order ").append(o.id).append(" ").append(d.type).append(" ").append(o.number(i)).append(" ")
									.append(keys[k]).append(" ").append(amounts[k]).append(" = ").append(o.currency).append(" ")
									.append(money(prize)).append("\n");
						}
					}
				}
			}
		}
		return text.length() == 0 ? "0;No winning" : "1;1;" + text;
	}

	private String memberList(Account caller, boolean betCustomize) {
		StringBuilder list = new StringBuilder();
		if (betCustomize) {
			list.append(caller.id).append(",,,,,,");
		}
		for (Account m : members(caller)) {
			list.append(list.length() > 0 ? (betCustomize ? "@@" : ",") : "");
			list.append(betCustomize ? String.join(",", String.valueOf(m.id), m.label(), m.type, m.betMethod, m.betFormat, m.lines, m.boxFormat)
					: m.id + "-" + m.label() + "*" + m.status);
		}
		return "1;" + list;
	}

	private String updateProfile(Account member, Map<String, String> form) {
		member.boxFormat = form.get("boxFormat");
		member.betMethod = form.get("betMethod");
		member.betFormat = form.get("betFormat");
		member.lines = form.get("ln");
		return "1;Saved";
	}

	private String updateMember(Account member, Map<String, String> form) {
		if (!form.get("npw").isEmpty()) {
			member.password = form.get("npw");
		}
		member.status = form.get("ns");
		return "1;Saved";
	}

	private String transferMembers(Account caller) {
		StringBuilder list = new StringBuilder();
		for (Account m : members(caller)) {
			list.append(list.length() > 0 ? "@@" : "").append(m.username).append("*").append(money(m.balance));
		}
		return "1;1;" + list;
	}

	private void transfer(Account from, Account to, double amount, String currency) {
		debit(from, amount);
		to.balance += amount;
		record("T", from, to, currency, amount, "S");
	}

	private static void debit(Account a, double amount) {
		if (amount > a.balance) {
			throw new IllegalStateException("Insufficient balance");
		}
		a.balance -= amount;
	}

	private void record(String type, Account from, Account to, String currency, double amount, String status) {
		Transaction t = new Transaction();
		t.type = type;
		t.from = from.username;
		t.to = to == null ? "" : to.username;
		t.currency = currency;
		t.amount = amount;
		t.status = status;
		t.date = LocalDateTime.now().withNano(0).toString().replace('T', ' ');
		transactions.add(0, t);
	}

	private void checkPin(Account caller, Map<String, String> form) {
		if (caller.securityPin == null || !caller.securityPin.equals(form.get("securityPin"))) {
			throw new IllegalStateException("Invalid security PIN");
		}
	}

	static String json(String... keysAndValues) {
		StringBuilder json = new StringBuilder("{");
		for (int i = 0; i < keysAndValues.length; i += 2) {
			String value = keysAndValues[i + 1];
			boolean raw = value.startsWith("[") || value.equals("true") || value.equals("false");
			json.append(i > 0 ? "," : "").append('"').append(keysAndValues[i]).append("\":")
					.append(raw ? value : '"' + value.replace("\"", "\\\"") + '"');
		}
		return json.append("}").toString();
	}

	/** The /cm/api calls of the wallet screens, answered in JSON. */
	private String wallet(Account caller, String path, Map<String, String> form, String here) {
		String currency = caller.currencies.split(",")[0];
		List<String> list = new ArrayList<String>();
		switch (path) {
		case "/cm/api/isSecurityPinExist":
			for (String[] bank : banks) {
				list.add(json("code", bank[0], "name", bank[1]));
			}
			return json("status", "1", "exist", String.valueOf(caller.securityPin != null), "bankList", list.toString());
		case "/cm/api/updateSecurityPin":
			caller.securityPin = form.get("securityPin");
			return json("status", "1");
		case "/cm/api/searchTransferUser":
			Account to = accounts.get(form.get("username"));
			if (to == null || to == caller) {
				return json("status", "0", "errorMessage", "User not found");
			}
			return json("status", "1", "name", to.fullName);
		case "/cm/api/saveTransfer":
			checkPin(caller, form);
			to = accounts.get(form.get("username"));
			if (to == null) {
				throw new IllegalStateException("User not found");
			}
			transfer(caller, to, amount(form.get("amount")), currency);
			return json("status", "1");
		case "/cm/api/saveWithdrawal":
			checkPin(caller, form);
			double amount = amount(form.get("amount"));
			debit(caller, amount);
			record("W", caller, null, currency, amount, "P");
			return json("status", "1");
		case "/cm/api/loadDepositBanks":
			for (String[] bank : banks) {
				list.add(json("id", bank[0], "accountNo", bank[1] + " " + bank[2]));
			}
			return json("status", "1", "banks", list.toString());
		case "/cm/api/saveDeposit":
			if (form.get("picture") == null || form.get("picture").isEmpty()) {
				throw new IllegalStateException("Please attach the bank slip");
			}
			record("D", caller, null, currency, amount(form.get("amount")), "P");
			return json("status", "1");
		case "/cm/api/transferTransactions":
			for (Transaction t : transactions) {
				if (t.from.equals(caller.username) || t.to.equals(caller.username)) {
					list.add(json("type", t.type, "fromUsername", t.from, "fromName", accounts.get(t.from).fullName, "toUsername", t.to,
							"toName", t.to.isEmpty() ? "" : accounts.get(t.to).fullName, "trxDate", t.date, "currency", t.currency,
							"amount", money(t.amount), "status", t.status));
				}
			}
			return json("status", "1", "details", list.toString());
		case "/cm/api/qrCodeUrl":
			return json("status", "1", "imagePath", "cm/api/qr/" + caller.username + ".png", "qrCodeUrl",
					"http://" + here + "/cm/register?ref=" + caller.username);
		default:
			return json("status", "0", "errorMessage", "Unknown request " + path);
		}
	}

	/** A picture made from the user's name: a grid of dark and light cells (not a scannable code). */
	byte[] qrImage(String username) {
		BufferedImage image = new BufferedImage(84, 84, BufferedImage.TYPE_INT_RGB);
		int bits = username.hashCode();
		for (int x = 0; x < 84; x++) {
			for (int y = 0; y < 84; y++) {
				boolean dark = ((bits >>> ((x / 12 * 7 + y / 12) % 32)) & 1) == 1;
				image.setRGB(x, y, dark ? 0x000000 : 0xFFFFFF);
			}
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", png);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage());
		}
		return png.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/data.txt");
		new BettingServer(port, data).start();
		System.out.println("Betting server replacement on 127.0.0.1:" + port);
	}
}

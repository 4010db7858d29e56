package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement of the betting server the app talks to (the real one can't be had). It keeps
 * accounts and draw results in memory, seeded from stubs/data.txt, and answers the app's
 * /cm/mobile/* and /cm/api/* calls in the formats the app parses. Start: BettingServer PORT [DATA].
 */
public class BettingServer {

	/** One account of the data file. */
	static class Account {
		String username, password, status, type, fullName, parent, drawFormat, buyFormat, betMethod,
				betFormat, boxFormat, currencies;
		double balance;
		int id;
		String phone;
	}

	/** One bet order: its rows as the app sent them, and which number rows are voided. */
	static class Order {
		int id, page;
		Account member;
		String currency, date, drawLine;
		String status = "0";
		List<String> rows = new ArrayList<String>();
		List<Boolean> voided = new ArrayList<Boolean>();
		double amountPerDraw(int row) {
			double sum = 0;
			for (String amount : rows.get(row).replaceFirst("^\\**\\d+", "").split("#")) {
				sum += amount.isEmpty() ? 0 : Double.parseDouble(amount);
			}
			return sum;
		}
		int draws() {
			return Math.max(1, drawLine.length() - 1);
		}
		double total() {
			double total = 0;
			for (int i = 0; i < rows.size(); i++) {
				total += voided.get(i) || status.equals("1") ? 0 : amountPerDraw(i) * draws();
			}
			return total;
		}
	}

	final List<Order> orders = new ArrayList<Order>();

	final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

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

	/** Form fields as the app sends them: not URL-encoded, but for the values it encodes itself. */
	static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), percentDecode(pair.substring(eq + 1)));
			}
		}
		return form;
	}

	private static String percentDecode(String value) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if (c == '%' && i + 2 < value.length()) {
				out.append((char) Integer.parseInt(value.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				out.append(c);
			}
		}
		return out.toString();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		try (InputStream in = exchange.getRequestBody()) {
			Map<String, String> form = parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			String path = exchange.getRequestURI().getPath();
			String here = exchange.getLocalAddress().getHostString() + ":" + exchange.getLocalAddress().getPort();
			synchronized (this) {
				answer = answer(path, form, here);
			}
		} catch (RuntimeException e) {
			answer = "0;" + e.getMessage();
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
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
		switch (path) {
		case "/cm/mobile/login":
			return login(form, here);
		case "/cm/api/getBalance":
			return "{\"status\":\"1\",\"currentLimit\":\"" + money(caller(form).balance) + "\"}";
		case "/cm/mobile/bet":
			return bet(caller(form), form);
		case "/cm/mobile/void":
			return voidOrder(order(caller(form), form), -1);
		case "/cm/mobile/voidNumber":
			return voidOrder(order(caller(form), form), Integer.parseInt(form.get("vrp").substring(2)));
		case "/cm/mobile/sms":
			order(caller(form), form).member.phone = form.get("so");
			return "1";
		default:
			return "0;Unknown request " + path;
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
				here, "50", "token" + a.id, "Welcome", "", a.drawFormat);
	}

	static String money(double amount) {
		return String.format(java.util.Locale.ROOT, "%.2f", amount);
	}

	/** The member a call names by id (pid), or the caller when none is named. */
	Account member(Account caller, String pid) {
		for (Account a : accounts.values()) {
			if (String.valueOf(a.id).equals(pid) && (a == caller || caller.username.equals(a.parent))) {
				return a;
			}
		}
		if (pid == null || pid.isEmpty() || pid.equals(String.valueOf(caller.id))) {
			return caller;
		}
		throw new IllegalStateException("Unknown member " + pid);
	}

	Order order(Account caller, Map<String, String> form) {
		for (Order o : orders) {
			if (String.valueOf(o.id).equals(form.get("oi")) && (o.member == caller || caller.username.equals(o.member.parent))) {
				return o;
			}
		}
		throw new IllegalStateException("Order not found");
	}

	private String bet(Account caller, Map<String, String> form) {
		Account member = member(caller, form.get("pid"));
		String[] lines = form.get("ct").trim().split("\n");
		if (lines.length < 3) {
			return "0;Please enter at least one number";
		}
		Order o = new Order();
		o.member = member;
		o.currency = form.get("crc") == null || form.get("crc").isEmpty() ? member.currencies.split(",")[0] : form.get("crc");
		o.date = lines[0];
		o.drawLine = lines[1];
		for (int i = 2; i < lines.length; i++) {
			o.rows.add(lines[i].trim());
			o.voided.add(false);
		}
		if (o.total() > member.balance) {
			return "0;Insufficient balance";
		}
		member.balance -= o.total();
		o.id = 100001 + orders.size();
		o.page = 1;
		for (Order other : orders) {
			o.page += other.member == member ? 1 : 0;
		}
		orders.add(o);
		return String.join(";", "1", String.valueOf(o.id), receipt(o), member.phone, String.valueOf(o.page));
	}

	/** Voids the whole order (row -1) or one number row, refunds it and answers the new receipt. */
	private String voidOrder(Order o, int row) {
		if (!o.status.equals("0") || (row >= 0 && o.voided.get(row))) {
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
		r.append(o.member.fullName).append(" (").append(o.member.username).append(")\n");
		r.append("Order ").append(o.id).append(" Page ").append(o.page).append("\n");
		r.append(o.date).append(" ").append(o.drawLine).append("\n");
		for (int i = 0; i < o.rows.size(); i++) {
			String number = o.rows.get(i).replaceFirst("#.*", "");
			String line = number + "=" + o.rows.get(i).substring(number.length()) + " " + money(o.amountPerDraw(i) * o.draws());
			if (o.voided.get(i)) {
				r.append("<r>").append(line).append("</r>\n");
			} else {
				r.append(line).append(o.status.equals("0") ? "^0-" + i : "").append("\n");
			}
		}
		r.append("Total ").append(o.currency).append(" ").append(money(o.total())).append("\n");
		return r.toString();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/data.txt");
		new BettingServer(port, data).start();
		System.out.println("Betting server replacement on 127.0.0.1:" + port);
	}
}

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
	}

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
		exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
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

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		Path data = Path.of(args.length > 1 ? args[1] : "stubs/data.txt");
		new BettingServer(port, data).start();
		System.out.println("Betting server replacement on 127.0.0.1:" + port);
	}
}

/*
 * Kuma APIサーバーの代替(replacement): 本物のサーバーには接続できないため、
 * ループバック上でフォームのPOSTを受けてJSONを返す小さなHTTPサーバー。状態はメモリに持つ。
 * シリアルナンバーと配布期間は同じフォルダのserials.tsvから読む。
 */
package kuma;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class KumaApiServer {

	/** 招待コード1つで受け付ける入力数 */
	public static final int REWARD_LIMIT = 3;

	private final HttpServer server;
	private final Map<String, LocalDate[]> serials = new HashMap<>();
	private final Map<String, String> codeOfUser = new HashMap<>();
	private final Map<String, String> ownerOfCode = new HashMap<>();
	private final Map<String, Integer> rewardCount = new HashMap<>();
	private final Set<String> invited = new HashSet<>();
	private final Set<String> usedSerials = new HashSet<>();
	private final Set<String> presents = new HashSet<>();
	private final Set<String> installs = new HashSet<>();
	private final Map<String, Integer> hits = new HashMap<>();
	private final Random random = new Random();

	/** ループバックの空きポートで起動する */
	public KumaApiServer(String serialsFile) throws IOException
	{
		for (String line : Files.readAllLines(Paths.get(serialsFile))) {
			String[] f = line.split("\t");
			if (!line.startsWith("#") && f.length == 3) {
				serials.put(f[0], new LocalDate[] { LocalDate.parse(f[1]), LocalDate.parse(f[2]) });
			}
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** エンドポイントのURL(末尾に/) */
	public String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	/** パス(例 "Install/check")へのリクエスト数 */
	public synchronized int hits(String path)
	{
		return hits.getOrDefault(path, 0);
	}

	public void stop()
	{
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException
	{
		String path = exchange.getRequestURI().getPath().substring(1);
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		Map<String, Object> answer;
		synchronized (this) {
			hits.merge(path, 1, Integer::sum);
			answer = answer(path, form.get("user_key"), form);
		}
		byte[] body = answer == null ? new byte[0] : new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private Map<String, Object> answer(String path, String user, Map<String, String> form)
	{
		switch (path) {
		case "Invite/create":
			String code = codeOfUser.get(user);
			if (code == null) {
				do {
					code = String.format("%08d", random.nextInt(100000000));
				} while (ownerOfCode.containsKey(code));
				codeOfUser.put(user, code);
				ownerOfCode.put(code, user);
			}
			return ok("reward_key", code);
		case "Invite/input":
			String owner = ownerOfCode.get(form.get("reward_key"));
			if (owner == null) {
				return ng("reward_key not found");
			} else if (owner.equals(user)) {
				return ng("own reward_key");
			} else if (invited.contains(user)) {
				return ng("reward_key is input already");
			} else if (rewardCount.getOrDefault(owner, 0) >= REWARD_LIMIT) {
				return ng("reward limit over");
			}
			invited.add(user);
			rewardCount.merge(owner, 1, Integer::sum);
			return ok(null, null);
		case "Invite/status":
			if (!codeOfUser.containsKey(user)) {
				return ng("reward_key not found");
			}
			Map<String, Object> status = ok("reward_count", rewardCount.getOrDefault(user, 0));
			status.put("reward_limit", REWARD_LIMIT);
			return status;
		case "Serialnumber/input":
			String serial = form.get("serial_number");
			LocalDate[] period = serials.get(serial);
			LocalDate today = LocalDate.now();
			if (period == null) {
				return ng("SerialNumber not found");
			} else if (today.isBefore(period[0])) {
				return ng("distribution is not started");
			} else if (today.isAfter(period[1])) {
				return ng("distribution end");
			} else if (!usedSerials.add(user + ":" + serial)) {
				return ng("SerialNumber is used already");
			}
			return ok(null, null);
		case "Present/daily":
			return presents.add(user + ":" + LocalDate.now()) ? ok(null, null) : ng("present received already today");
		case "Install/check":
			installs.add(user);
			return ok(null, null);
		default:
			return null;
		}
	}

	private static Map<String, Object> ok(String key, Object value)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("status", true);
		if (key != null) {
			map.put(key, value);
		}
		return map;
	}

	private static Map<String, Object> ng(String message)
	{
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("status", false);
		map.put("message", message);
		return map;
	}
}

/*
 * Stand-in for the app's backend, which can't be had here: a small working replacement on the JDK's HTTP server.
 * It answers POST /index.php?g=App&m=M&a=A with the form params the app sends, checks `sig` the way
 * ServiceApi.getSigAndParam makes it, and replies {code, info, data} from an in-memory Store.
 */
package com.valsavik.steven.unizao.server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BackendServer {
	public static final String SALT = "YOUR_SIGN_SALT";

	public interface Action {
		Reply handle(Req req) throws Exception;
	}

	public final Store store;
	private final Map<String, Action> actions = new HashMap<>();
	private HttpServer http;
	private final Gson gson = new Gson();

	public BackendServer() {
		store = new Store(this);
		AccountActions.register(this);
		MallActions.register(this);
		OrderActions.register(this);
		StoryActions.register(this);
		TenderActions.register(this);
		CircleActions.register(this);
		WalletActions.register(this);
	}

	/** Registers action a of module m (IOSv4, IOSv3, Weixin); action names are matched case-insensitively. */
	public void on(String m, String a, Action action) {
		actions.put(key(m, a), action);
	}

	private static String key(String m, String a) {
		return (m + "/" + a).toLowerCase();
	}

	public String base() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public BackendServer start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/index.php", this::serve);
		http.createContext("/img/", ex -> {
			byte[] body = store.image(ex.getRequestURI().getPath().substring(5));
			if (body == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.getResponseHeaders().add("Content-Type", "image/jpeg");
				ex.sendResponseHeaders(200, body.length);
				try (OutputStream os = ex.getResponseBody()) {
					os.write(body);
				}
			}
			ex.close();
		});
		http.start();
		return this;
	}

	public void stop() {
		http.stop(0);
	}

	private void serve(HttpExchange ex) throws IOException {
		Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
		Map<String, String> params = parse(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
		Reply reply;
		Action action = actions.get(key(query.get("m"), query.get("a")));
		if (action == null) {
			reply = Reply.fail(404, "未知接口");
		} else if (params.containsKey("sig") && !sig(params).equals(params.get("sig"))) {
			reply = Reply.fail(403, "签名错误");
		} else {
			try {
				synchronized (store) {
					reply = action.handle(new Req(params, store));
				}
			} catch (Exception e) {
				e.printStackTrace();
				reply = Reply.fail(500, "服务器错误");
			}
		}
		System.out.println("backend: " + query.get("m") + "/" + query.get("a") + " " + params.keySet() + " -> " + reply.code);
		byte[] body;
		String type;
		if (reply.html != null) {
			body = reply.html.getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else {
			JsonObject o = new JsonObject();
			o.addProperty("code", reply.code);
			o.addProperty("info", reply.info);
			o.add("data", gson.toJsonTree(reply.data));
			body = gson.toJson(o).getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		}
		ex.getResponseHeaders().add("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** The app's signature: sorted "key=value" strings of every param but sig, joined by &, salted, MD5. */
	static String sig(Map<String, String> params) {
		List<String> parts = new ArrayList<>();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (!e.getKey().equals("sig")) {
				parts.add(e.getKey() + "=" + e.getValue());
			}
		}
		Collections.sort(parts);
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest((String.join("&", parts) + "&" + SALT).getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String s) throws IOException {
		Map<String, String> m = new LinkedHashMap<>();
		if (s == null || s.isEmpty()) {
			return m;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
			m.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}

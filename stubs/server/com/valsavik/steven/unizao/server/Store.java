/*
 * Part of the backend stand-in (see BackendServer): the in-memory store. Tables are lists of Gson JsonObjects,
 * seeded from the seed-*.json files beside this class; SMS codes and uploaded images are kept here too.
 */
package com.valsavik.steven.unizao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

public class Store {
	private static final String[] SEEDS = {"account", "mall", "order", "story", "tender", "circle", "wallet"};

	private final BackendServer server;
	private final Map<String, List<JsonObject>> tables = new HashMap<>();
	private final Map<String, Long> ids = new HashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private final Map<String, byte[]> images = new HashMap<>();
	private final Random random = new Random();

	Store(BackendServer server) {
		this.server = server;
		for (String seed : SEEDS) {
			InputStream in = Store.class.getResourceAsStream("seed-" + seed + ".json");
			if (in == null) {
				continue;
			}
			JsonObject o = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
			for (Map.Entry<String, JsonElement> e : o.entrySet()) {
				for (JsonElement row : e.getValue().getAsJsonArray()) {
					table(e.getKey()).add(row.getAsJsonObject());
				}
			}
		}
	}

	/** The rows of a table (created empty on first use). */
	public synchronized List<JsonObject> table(String name) {
		return tables.computeIfAbsent(name, k -> new ArrayList<>());
	}

	/** A new id for a table: one more than the largest value of idKey in it so far. */
	public synchronized long nextId(String name, String idKey) {
		long max = ids.getOrDefault(name, 0L);
		for (JsonObject row : table(name)) {
			if (row.has(idKey)) {
				max = Math.max(max, row.get(idKey).getAsLong());
			}
		}
		ids.put(name, max + 1);
		return max + 1;
	}

	public synchronized List<JsonObject> where(String name, Predicate<JsonObject> p) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject row : table(name)) {
			if (p.test(row)) {
				out.add(row);
			}
		}
		return out;
	}

	public synchronized JsonObject find(String name, String key, String value) {
		for (JsonObject row : table(name)) {
			if (row.has(key) && row.get(key).getAsString().equals(value)) {
				return row;
			}
		}
		return null;
	}

	public static JsonArray array(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		for (JsonObject row : rows) {
			a.add(row);
		}
		return a;
	}

	/** Makes a 4-digit SMS code for the phone and writes it to the log, as an SMS gateway would send it. */
	public synchronized String newSmsCode(String phone) {
		String code = String.format("%04d", random.nextInt(10000));
		smsCodes.put(phone, code);
		System.out.println("backend: SMS to " + phone + ": " + code);
		return code;
	}

	public synchronized String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** Adds a user as registration makes one: no money, no VIP, named after the end of the phone number. */
	public synchronized JsonObject addUser(String phone, String password, String img) {
		JsonObject u = new JsonObject();
		u.addProperty("user_id", nextId("users", "user_id"));
		u.addProperty("user_phone", phone);
		u.addProperty("user_pass", password);
		u.addProperty("user_nicename", "用户" + phone.substring(7));
		u.addProperty("user_img", img);
		u.addProperty("user_sex", 0);
		u.addProperty("user_money", 0);
		u.addProperty("ice_money", 0);
		u.addProperty("ym_vip", 0);
		u.addProperty("ym_edate", "");
		u.addProperty("mallvip", 0);
		u.addProperty("create_time", AccountActions.now());
		table("users").add(u);
		return u;
	}

	/** Stores a base64 image and returns the URL it is served back on. */
	public synchronized String saveImage(String base64) {
		String name = (images.size() + 1) + ".jpg";
		images.put(name, Base64.getMimeDecoder().decode(base64));
		return server.base() + "/img/" + name;
	}

	synchronized byte[] image(String name) {
		return images.get(name);
	}
}

/* Part of the backend stand-in (see BackendServer): stories (资讯), their likes, and helpers the other areas share. */
package com.valsavik.steven.unizao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static com.valsavik.steven.unizao.server.AccountActions.*;

class StoryActions {
	static void register(BackendServer s) {
		s.on("IOSv4", "GetStroyType", req -> Reply.ok(Store.array(req.store.table("story_types"))));
		s.on("IOSv4", "GetStroyList", req -> {
			JsonArray out = new JsonArray();
			for (JsonObject st : page(newest(req.store.where("stories", r -> str(r, "type_id").equals(req.p("type_id"))), "stroy_id"), req.num("page"))) {
				JsonObject o = copy(st, "stroy_id", "stroy_image", "stroy_title", "stroy_browse", "create_time", "biaoqian", "stroy_flash");
				o.addProperty("comments", "" + count(req.store, "comments", "stroy", str(st, "stroy_id")));
				o.addProperty("zans", "" + count(req.store, "zans", "stroy", str(st, "stroy_id")));
				o.addProperty("zan", mine(req, "zans", "stroy", str(st, "stroy_id")) ? 1 : 0);
				out.add(o);
			}
			return Reply.ok(out);
		});
		s.on("IOSv4", "GetStroyDetail", req -> {
			JsonObject st = req.store.find("stories", "stroy_id", req.p("stroy_id"));
			if (st == null) {
				return Reply.fail(1, "资讯不存在");
			}
			st.addProperty("stroy_browse", st.get("stroy_browse").getAsInt() + 1);
			JsonObject o = copy(st, "stroy_id", "stroy_image", "biaoqian", "stroy_title", "stroy_browse", "create_time", "stroy_info", "stroy_flash");
			o.addProperty("comments", "" + count(req.store, "comments", "stroy", str(st, "stroy_id")));
			o.addProperty("collect", mine(req, "collects", "stroy", str(st, "stroy_id")) ? 1 : 0);
			return Reply.ok(o);
		});
		s.on("IOSv4", "Zan", req -> {
			if (user(req.store, req.userId()) == null) {
				return Reply.fail(1, "请先登录");
			}
			if (!req.p("post_table").equals("stroy") || req.store.find("stories", "stroy_id", req.p("post_id")) == null) {
				return Reply.fail(2, "内容不存在");
			}
			List<JsonObject> mine = req.store.where("zans", r -> str(r, "user_id").equals("" + req.userId())
					&& str(r, "post_table").equals("stroy") && str(r, "post_id").equals(req.p("post_id")));
			if (!mine.isEmpty()) {
				req.store.table("zans").removeAll(mine);
				return Reply.ok("取消点赞", "");
			}
			JsonObject z = new JsonObject();
			z.addProperty("user_id", req.userId());
			z.addProperty("post_table", "stroy");
			z.addProperty("post_id", req.num("post_id"));
			req.store.table("zans").add(z);
			return Reply.ok("点赞成功", "");
		});
	}

	/* ---- helpers shared by the story, tender, circle and wallet actions ---- */

	static String today() {
		return now().substring(0, 10);
	}

	static String fmt(double d) {
		return String.format("%.2f", d);
	}

	static String name(JsonObject u) {
		return str(u, "user_nicename").isEmpty() ? str(u, "user_phone") : str(u, "user_nicename");
	}

	/** A VIP membership (ym_vip 1 monthly / 2 annual) that has not run out. */
	static boolean vip(JsonObject u) {
		return num(u, "ym_vip") != 0 && (str(u, "ym_edate").isEmpty() || str(u, "ym_edate").compareTo(today()) >= 0);
	}

	static List<JsonObject> newest(List<JsonObject> rows, String idKey) {
		rows.sort((a, b) -> Long.compare(b.get(idKey).getAsLong(), a.get(idKey).getAsLong()));
		return rows;
	}

	/** Rows of a per-post table (comments, zans, collects) that point at the row. */
	static int count(Store store, String table, String postTable, String id) {
		return store.where(table, r -> str(r, "post_table").equals(postTable) && str(r, "post_id").equals(id)).size();
	}

	static boolean mine(Req req, String table, String postTable, String id) {
		return !req.store.where(table, r -> str(r, "post_table").equals(postTable) && str(r, "post_id").equals(id)
				&& str(r, "user_id").equals("" + req.userId())).isEmpty();
	}

	/** Stores the comma-joined base64 images of a form field, skipping parts that are no image, and returns their URLs. */
	static JsonArray saveImages(Store store, String joined) {
		JsonArray urls = new JsonArray();
		for (String part : joined.split(",")) {
			try {
				if (!part.trim().isEmpty() && !part.trim().equals("null")) {
					urls.add(store.saveImage(part.trim()));
				}
			} catch (IllegalArgumentException e) {
				System.out.println("backend: not an image, skipped");
			}
		}
		return urls;
	}

	/** The image URLs of a row as [{link}]. */
	static JsonArray links(JsonObject row, String key) {
		JsonArray out = new JsonArray();
		if (row.has(key)) {
			for (JsonElement e : row.getAsJsonArray(key)) {
				JsonObject l = new JsonObject();
				l.add("link", e);
				out.add(l);
			}
		}
		return out;
	}
}

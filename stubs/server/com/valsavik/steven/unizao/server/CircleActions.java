/* Part of the backend stand-in (see BackendServer): the friend circle (posts, comments, visitors), follows and a user's homepage. */
package com.valsavik.steven.unizao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

import static com.valsavik.steven.unizao.server.AccountActions.*;
import static com.valsavik.steven.unizao.server.StoryActions.*;

class CircleActions {
	static final double RED_PACKET = 1;

	static void register(BackendServer s) {
		s.on("IOSv4", "GetDynamicList", req -> {
			String uid = "" + req.userId();
			List<JsonObject> rows = req.store.where("dynamics", d -> req.p("type").equals("2") || str(d, "user_id").equals(uid) && req.userId() != 0);
			JsonArray out = new JsonArray();
			for (JsonObject d : page(newest(rows, "dynamic_id"), req.num("page"))) {
				JsonObject o = head(req.store, d);
				o.add("dynamic_id", d.get("dynamic_id"));
				o.addProperty("browse", "" + req.store.where("guests", g -> same(g, d)).size());
				o.addProperty("comment_sum", "" + req.store.where("dynamic_comments", c -> same(c, d)).size());
				o.addProperty("is_foucs", follows(req.store, uid, str(d, "user_id")) ? "1" : "0");
				JsonArray products = new JsonArray();
				for (JsonElement id : d.getAsJsonArray("product_ids")) {
					JsonObject p = req.store.find("products", "product_id", id.getAsString());
					if (p != null) {
						JsonObject item = copy(p, "product_title", "product_image", "product_id", "product_price");
						item.addProperty("product_id", p.get("product_id").getAsInt());
						products.add(item);
					}
				}
				o.add("products", products);
				out.add(o);
			}
			return Reply.ok(out);
		});
		s.on("IOSv4", "GetDynamicDetail", req -> {
			JsonObject d = req.store.find("dynamics", "dynamic_id", req.p("dynamic_id"));
			if (d == null) {
				return Reply.fail(2, "动态不存在");
			}
			if (user(req.store, req.userId()) != null && !str(d, "user_id").equals("" + req.userId())) {
				req.store.table("guests").removeAll(req.store.where("guests", g -> same(g, d) && str(g, "user_id").equals("" + req.userId())));
				JsonObject g = new JsonObject();
				g.add("dynamic_id", d.get("dynamic_id"));
				g.addProperty("user_id", req.userId());
				g.addProperty("create_time", now());
				req.store.table("guests").add(g);
			}
			JsonObject o = head(req.store, d);
			JsonArray comments = new JsonArray();
			for (JsonObject c : req.store.where("dynamic_comments", c -> same(c, d))) {
				JsonObject item = copy(c, "content", "create_time");
				item.add("user", person(req.store, str(c, "user_id")));
				item.add("to_user", person(req.store, str(c, "to_user_id")));
				comments.add(item);
			}
			o.add("comments", comments);
			return Reply.ok(o);
		});
		s.on("IOSv4", "AddDynamic", req -> {
			JsonObject u = user(req.store, req.userId());
			if (u == null) {
				return Reply.fail(1, "请先登录");
			}
			if (req.p("content").trim().isEmpty()) {
				return Reply.fail(2, "请填写内容");
			}
			boolean first = req.store.where("dynamics", d -> str(d, "user_id").equals("" + req.userId())).isEmpty();
			JsonObject d = new JsonObject();
			d.addProperty("dynamic_id", req.store.nextId("dynamics", "dynamic_id"));
			d.addProperty("user_id", "" + req.userId());
			d.addProperty("content", req.p("content"));
			d.add("images", saveImages(req.store, req.p("images")));
			d.addProperty("address", req.p("address"));
			d.addProperty("lng", req.p("lng"));
			d.addProperty("lat", req.p("lat"));
			JsonArray products = new JsonArray();
			for (String id : req.p("product_id").split(",")) {
				JsonObject p = req.store.find("products", "product_id", id.trim());
				if (p != null && str(p, "product_uid").equals("" + req.userId())) {
					products.add(id.trim());
				}
			}
			d.add("product_ids", products);
			d.addProperty("create_time", now());
			req.store.table("dynamics").add(d);
			if (first) {
				WalletActions.credit(req.store, u, RED_PACKET, "发布动态红包");
			}
			JsonObject data = new JsonObject();
			data.addProperty("balance", first ? fmt(RED_PACKET) : "0");
			return Reply.ok("发布成功", data);
		});
		s.on("IOSv4", "AddDynamic_Comment", req -> {
			JsonObject d = req.store.find("dynamics", "dynamic_id", req.p("dynamic_id"));
			if (user(req.store, req.userId()) == null) {
				return Reply.fail(1, "请先登录");
			}
			if (d == null) {
				return Reply.fail(2, "动态不存在");
			}
			if (req.p("content").trim().isEmpty()) {
				return Reply.fail(3, "请填写评论");
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", req.store.nextId("dynamic_comments", "id"));
			c.add("dynamic_id", d.get("dynamic_id"));
			c.addProperty("user_id", "" + req.userId());
			c.addProperty("to_user_id", user(req.store, req.num("to_user_id")) == null ? "0" : req.p("to_user_id"));
			c.addProperty("content", req.p("content").trim());
			c.addProperty("create_time", now());
			req.store.table("dynamic_comments").add(c);
			return Reply.ok("评论成功", "");
		});
		s.on("IOSv4", "DeleteMyDynamic", req -> {
			JsonObject d = req.store.find("dynamics", "dynamic_id", req.p("dynamic_id"));
			if (d == null || req.userId() == 0 || !str(d, "user_id").equals("" + req.userId())) {
				return Reply.fail(2, "动态不存在");
			}
			req.store.table("dynamics").remove(d);
			req.store.table("dynamic_comments").removeAll(req.store.where("dynamic_comments", c -> same(c, d)));
			req.store.table("guests").removeAll(req.store.where("guests", g -> same(g, d)));
			return Reply.ok("删除成功", "");
		});
		s.on("IOSv4", "GetRecentGuest", req -> {
			JsonArray out = new JsonArray();
			List<JsonObject> rows = req.store.where("guests", g -> str(g, "dynamic_id").equals(req.p("dynamic_id")));
			rows.sort((a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
			for (JsonObject g : page(rows, req.num("page"))) {
				JsonObject o = person(req.store, str(g, "user_id"));
				o.addProperty("user_img", str(user(req.store, g.get("user_id").getAsLong()), "user_img"));
				o.add("create_time", g.get("create_time"));
				out.add(o);
			}
			return Reply.ok(out);
		});
		s.on("IOSv4", "Focus", req -> {
			String me = "" + req.userId();
			String target = req.p("post_id");
			if (user(req.store, req.userId()) == null) {
				return Reply.fail(1, "请先登录");
			}
			if (!req.p("post_table").equals("user") || user(req.store, req.num("post_id")) == null || target.equals(me)) {
				return Reply.fail(2, "不能关注该用户");
			}
			List<JsonObject> rows = req.store.where("focus", f -> str(f, "user_id").equals(me) && str(f, "focus_id").equals(target));
			if (!rows.isEmpty()) {
				req.store.table("focus").removeAll(rows);
				return Reply.ok("取消关注", "");
			}
			JsonObject f = new JsonObject();
			f.addProperty("user_id", me);
			f.addProperty("focus_id", target);
			f.addProperty("create_time", now());
			req.store.table("focus").add(f);
			return Reply.ok("关注成功", "");
		});
		s.on("IOSv4", "GetMyPersonFocus", req -> {
			JsonArray out = new JsonArray();
			List<JsonObject> rows = req.store.where("focus", f -> str(f, "user_id").equals("" + req.userId()));
			rows.sort((a, b) -> str(b, "create_time").compareTo(str(a, "create_time")));
			for (JsonObject f : rows) {
				JsonObject u = user(req.store, Long.parseLong(str(f, "focus_id")));
				JsonObject o = person(req.store, str(f, "focus_id"));
				o.addProperty("user_img", str(u, "user_img"));
				o.addProperty("collect", 1);
				o.add("create_time", f.get("create_time"));
				o.addProperty("count", req.store.where("dynamics", d -> str(d, "user_id").equals(str(f, "focus_id"))).size());
				out.add(o);
			}
			return Reply.ok(out);
		});
		s.on("IOSv4", "MyPage", req -> {
			JsonObject u = user(req.store, req.num("customer_id"));
			if (u == null) {
				return Reply.fail(2, "用户不存在");
			}
			JsonObject o = new JsonObject();
			o.addProperty("has_shop", req.store.where("products", p -> str(p, "product_uid").equals(req.p("customer_id"))).isEmpty() ? 0 : 1);
			o.addProperty("user_name", name(u));
			o.addProperty("user_img", str(u, "user_img"));
			o.addProperty("collects", follows(req.store, "" + req.userId(), req.p("customer_id")) ? 1 : 0);
			return Reply.ok(o);
		});
	}

	private static boolean same(JsonObject row, JsonObject dynamic) {
		return str(row, "dynamic_id").equals(str(dynamic, "dynamic_id"));
	}

	static boolean follows(Store store, String me, String target) {
		return !store.where("focus", f -> str(f, "user_id").equals(me) && str(f, "focus_id").equals(target)).isEmpty();
	}

	/** The author part of a post: user_id 0 is the platform, whose name and avatar the post row holds. */
	private static JsonObject head(Store store, JsonObject d) {
		JsonObject u = user(store, Long.parseLong(str(d, "user_id")));
		JsonObject o = copy(d, "user_id", "content", "create_time", "address", "user_name", "user_img");
		if (u != null) {
			o.addProperty("user_name", name(u));
			o.addProperty("user_img", str(u, "user_img"));
		}
		o.addProperty("is_vip", vip(u) ? 1 : 0);
		o.add("images", links(d, "images"));
		return o;
	}

	/** {user_id (number), user_name} of a user; user_id 0 and "" for nobody. */
	private static JsonObject person(Store store, String id) {
		JsonObject u = user(store, id.isEmpty() ? 0 : Long.parseLong(id));
		JsonObject o = new JsonObject();
		o.addProperty("user_id", u == null ? 0 : Long.parseLong(id));
		o.addProperty("user_name", u == null ? "" : name(u));
		return o;
	}
}

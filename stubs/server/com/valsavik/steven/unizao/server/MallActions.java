/*
 * Part of the backend stand-in (see BackendServer): mall catalog and search, reviews and comments of any post_table,
 * shops, favourites (api.md C, E, F, G Collect, J, GetMyBidCollection) and the cart badge.
 */
package com.valsavik.steven.unizao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static com.valsavik.steven.unizao.server.AccountActions.*;

class MallActions {
	static final String[] ITEM_KEYS = {"product_id", "product_image", "product_title", "product_brand", "product_price",
			"product_province", "product_city", "product_browse", "product_biaoqian", "product_unit"};
	private static final String[] DETAIL_KEYS = {"min_amount", "is_trans_free", "product_title", "product_price", "product_unit",
			"product_uid", "product_id", "product_number", "product_brand", "product_province", "product_city", "product_status",
			"product_info", "product_refund", "product_pick", "product_images", "product_info_images", "product_specs"};
	/** post_table -> table and id key of the rows it names (stories and tenders are kept by StoryActions/TenderActions). */
	private static final String[][] POST_TABLES = {{"product", "products", "product_id"}, {"user", "users", "user_id"},
			{"stroy", "stories", "stroy_id"}, {"bid", "bids", "id"}};

	static void register(BackendServer s) {
		Store st = s.store;
		s.on("IOSv4", "GetProductSetting", r -> {
			Set<String> citys = new LinkedHashSet<>();
			Set<String> tags = new LinkedHashSet<>();
			for (JsonObject p : onSale(st)) {
				citys.add(str(p, "product_city"));
				if (!str(p, "product_biaoqian").isEmpty()) {
					tags.add(str(p, "product_biaoqian"));
				}
			}
			JsonObject d = new JsonObject();
			d.add("citys", strings(citys));
			d.add("sorts", Store.array(st.table("product_sorts")));
			d.add("biaoqians", strings(tags));
			return Reply.ok(d);
		});
		s.on("IOSv4", "GetProductType", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject t1 : types(st, 0)) {
				JsonObject o1 = new JsonObject();
				o1.add("product_cate1_id", t1.get("type_id"));
				o1.add("product_cate1_name", t1.get("type_name"));
				JsonArray a2 = new JsonArray();
				for (JsonObject t2 : types(st, num(t1, "type_id"))) {
					JsonArray a3 = new JsonArray();
					a3.add(type("product_cate3", 0, "全部"));
					for (JsonObject t3 : types(st, num(t2, "type_id"))) {
						a3.add(type("product_cate3", num(t3, "type_id"), str(t3, "type_name")));
					}
					JsonObject o2 = type("product_cate2", num(t2, "type_id"), str(t2, "type_name"));
					o2.add("product_cate3", a3);
					a2.add(o2);
				}
				JsonObject all = type("product_cate2", 0, "全部");
				all.add("product_cate3", new JsonArray());
				a2.add(all);
				o1.add("product_cate2", a2);
				a.add(o1);
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "GetProductList", r -> {
			String keyword = r.p("keyword").trim().toLowerCase();
			String[] cate = r.has("product_cate1") ? new String[]{"product_cate1", r.p("product_cate1")}
					: r.has("product_cate2") ? new String[]{"product_cate2", r.p("product_cate2")}
					: r.has("product_cate") ? new String[]{"product_cate3", r.p("product_cate")} : null;
			List<JsonObject> list = new ArrayList<>();
			for (JsonObject p : onSale(st)) {
				if (str(p, "product_title").toLowerCase().contains(keyword)
						&& (!r.has("city") || r.p("city").equals(str(p, "product_city")))
						&& (!r.has("biaoqian") || r.p("biaoqian").equals(str(p, "product_biaoqian")))
						&& (cate == null || cate[1].equals(str(p, cate[0])))) {
					list.add(p);
				}
			}
			JsonObject sort = st.find("product_sorts", "sort_id", r.p("sort"));
			Comparator<JsonObject> by = null;
			switch (str(sort, "sort_key")) {
				case "sold":
					by = Comparator.comparingLong((JsonObject p) -> sold(st, p)).reversed();
					break;
				case "new":
					by = Comparator.comparing((JsonObject p) -> str(p, "create_time")).reversed();
					break;
				case "price_asc":
					by = Comparator.comparingDouble(p -> dbl(p, "product_price"));
					break;
				case "price_desc":
					by = Comparator.comparingDouble((JsonObject p) -> dbl(p, "product_price")).reversed();
					break;
			}
			if (by != null) {
				list.sort(by);
			}
			if (!keyword.isEmpty() && r.num("page") <= 1) {
				searched(st, r.userId(), r.p("keyword").trim(), 1);
			}
			return Reply.ok(items(st, page(list, r.num("page"))));
		});
		s.on("IOSv4", "GetProductDetail", r -> {
			JsonObject p = st.find("products", "product_id", r.p("product_id"));
			if (p == null) {
				return Reply.fail(1, "商品不存在");
			}
			p.addProperty("product_browse", num(p, "product_browse") + 1);
			JsonObject d = copy(p, DETAIL_KEYS);
			d.addProperty("product_count", sold(st, p));
			d.addProperty("comments", comments(st, "product", num(p, "product_id"), 0).size());
			d.addProperty("collect", collect(st, r.userId(), "product", num(p, "product_id")) == null ? 0 : 1);
			return Reply.ok(d);
		});
		s.on("IOSv4", "GetSearchList", r -> {
			long type = r.has("type") ? r.num("type") : 1;
			List<JsonObject> rows = st.where("searches", h -> num(h, "user_id") == r.userId() && num(h, "type") == type);
			Collections.reverse(rows);
			JsonArray a = new JsonArray();
			for (JsonObject h : page(rows, r.num("page"))) {
				a.add(copy(h, "search_id", "search_keyword"));
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "GetHotSearchList", r -> {
			List<JsonObject> rows = st.where("hot_search", h -> num(h, "type") == 1);
			rows.sort(Comparator.comparingLong((JsonObject h) -> num(h, "search_count")).reversed());
			JsonArray a = new JsonArray();
			for (JsonObject h : page(rows, 1)) {
				a.add(copy(h, "search_count", "search_keyword"));
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "DeleteSearch", r -> {
			List<JsonObject> rows = st.where("searches", h -> num(h, "user_id") == r.userId()
					&& str(h, "search_id").equals(r.p("search_id")));
			if (rows.isEmpty()) {
				return Reply.fail(1, "删除失败");
			}
			st.table("searches").removeAll(rows);
			return Reply.ok("删除成功", "");
		});
		s.on("IOSv4", "GetBidType", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject t : st.table("bid_types")) {
				a.add(copy(t, "bidtype_id", "bidtype_name"));
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "GetShopCarNumber", r -> Reply.ok(st.where("shopcar", c -> num(c, "user_id") == r.num("customer_id")).size()));

		s.on("IOSv4", "GetCommonts", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : page(comments(st, r.p("post_table"), r.num("post_id"), 0), r.num("page"))) {
				JsonObject author = user(st, num(c, "user_id"));
				JsonObject o = copy(c, "id", "user_id", "content", "create_time", "level");
				o.addProperty("user_img", str(author, "user_img"));
				o.addProperty("user_nicename", str(author, "user_nicename"));
				JsonArray replies = new JsonArray();
				List<JsonObject> rows = comments(st, r.p("post_table"), r.num("post_id"), num(c, "id"));
				Collections.reverse(rows);
				for (JsonObject rc : rows) {
					long to = num(rc, "to_user_id");
					JsonObject re = new JsonObject();
					re.add("commonts_id", rc.get("id"));
					re.addProperty("commonts_name", str(user(st, num(rc, "user_id")), "user_nicename"));
					re.addProperty("commonts_toid", to == num(c, "user_id") ? "" : "" + to);
					re.addProperty("commonts_toname", to == num(c, "user_id") ? "" : str(user(st, to), "user_nicename"));
					re.add("commonts_msg", rc.get("content"));
					replies.add(re);
				}
				o.add("commonts", replies);
				a.add(o);
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "SubmitCommont", r -> {
			if (user(st, r.userId()) == null) {
				return Reply.fail(1, "请先登录");
			}
			String table = r.p("post_table");
			long postId = r.num("post_id");
			String content = r.p("content").trim();
			JsonObject order = null;
			if (table.equals("product")) {
				order = st.find("orders", "order_unid", r.p("order_unid"));
				if (order == null || num(order, "user_id") != r.userId() || num(order, "product_id") != postId) {
					return Reply.fail(2, "订单不存在");
				}
				if (num(order, "order_status") != 3 || num(order, "order_judgement") != 0) {
					return Reply.fail(3, "该订单不能评价");
				}
			} else if (target(st, table, postId) == null) {
				return Reply.fail(2, "评论对象不存在");
			} else if (content.isEmpty()) {
				return Reply.fail(3, "评论内容不能为空");
			}
			long parent = r.num("parentid");
			long to = 0;
			if (parent != 0) {
				JsonObject pc = st.find("comments", "id", "" + parent);
				if (pc == null || !table.equals(str(pc, "post_table")) || num(pc, "post_id") != postId) {
					return Reply.fail(2, "评论不存在");
				}
				// to_uid is the parent's author, or (as ActStoryDetail sends it) the id of a reply being answered
				to = num(pc, "user_id");
				if (r.num("to_uid") != to) {
					JsonObject rc = st.find("comments", "id", r.p("to_uid"));
					to = rc != null && num(rc, "parentid") == parent ? num(rc, "user_id") : r.num("to_uid");
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("id", st.nextId("comments", "id"));
			c.addProperty("post_table", table);
			c.addProperty("post_id", postId);
			c.addProperty("user_id", r.userId());
			c.addProperty("content", content);
			c.addProperty("level", r.has("level") ? Math.max(1, Math.min(5, r.num("level"))) : 5);
			c.addProperty("parentid", parent);
			c.addProperty("to_user_id", to);
			c.addProperty("create_time", now());
			st.table("comments").add(c);
			if (order != null) {
				order.addProperty("order_judgement", 1);
			}
			return Reply.ok("评论成功", "");
		});

		s.on("IOSv4", "GetMyShopHead", r -> {
			JsonObject u = user(st, r.num("user_id"));
			if (u == null) {
				return Reply.fail(1, "店铺不存在");
			}
			JsonObject d = shop(st, u);
			d.addProperty("avatar", str(u, "user_img"));
			d.addProperty("collects", collectors(st, "user", num(u, "user_id")));
			d.addProperty("collect", collect(st, r.num("my_id"), "user", num(u, "user_id")) == null ? 0 : 1);
			return Reply.ok(d);
		});
		s.on("IOSv4", "GetMyProductList", r -> {
			String keyword = r.p("keyword").trim();
			List<JsonObject> list = st.where("products", p -> num(p, "product_status") == 1
					&& num(p, "product_uid") == r.userId() && str(p, "product_title").toLowerCase().contains(keyword.toLowerCase()));
			Collections.reverse(list);
			if (!keyword.isEmpty() && r.num("page") <= 1) {
				JsonObject h = new JsonObject();
				h.addProperty("id", st.nextId("shop_search_history", "id"));
				h.addProperty("user_id", r.userId());
				h.addProperty("content", keyword);
				h.addProperty("create_time", now());
				st.table("shop_search_history").removeAll(st.where("shop_search_history",
						o -> num(o, "user_id") == r.userId() && keyword.equals(str(o, "content"))));
				st.table("shop_search_history").add(h);
				JsonObject key = new JsonObject();
				key.addProperty("content", keyword);
				bump(st, "shop_hot_search", key, "count");
			}
			return Reply.ok(items(st, page(list, r.num("page"))));
		});
		s.on("IOSv4", "GetMySearchHistory", r -> {
			List<JsonObject> rows = st.where("shop_search_history", h -> num(h, "user_id") == r.userId());
			Collections.reverse(rows);
			JsonArray a = new JsonArray();
			for (JsonObject h : page(rows, 1)) {
				JsonObject o = copy(h, "content");
				o.add("uid", h.get("user_id"));
				a.add(o);
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "GetHotSearchHistory", r -> {
			List<JsonObject> rows = new ArrayList<>(st.table("shop_hot_search"));
			rows.sort(Comparator.comparingLong((JsonObject h) -> num(h, "count")).reversed());
			return Reply.ok(Store.array(page(rows, 1)));
		});
		s.on("IOSv4", "DeleteMySearchHistory", r -> {
			st.table("shop_search_history").removeAll(st.where("shop_search_history", h -> num(h, "user_id") == r.userId()));
			return Reply.ok("清除成功", "");
		});

		s.on("IOSv4", "Collect", r -> {
			if (user(st, r.userId()) == null) {
				return Reply.fail(1, "请先登录");
			}
			String table = r.p("post_table");
			if (target(st, table, r.num("post_id")) == null) {
				return Reply.fail(2, "收藏对象不存在");
			}
			JsonObject c = collect(st, r.userId(), table, r.num("post_id"));
			if (c != null) {
				st.table("collects").remove(c);
				return Reply.ok("取消收藏", "");
			}
			c = new JsonObject();
			c.addProperty("collect_id", st.nextId("collects", "collect_id"));
			c.addProperty("user_id", r.userId());
			c.addProperty("post_table", table);
			c.addProperty("post_id", r.num("post_id"));
			c.addProperty("create_time", now());
			st.table("collects").add(c);
			return Reply.ok("收藏成功", "");
		});
		s.on("IOSv4", "CollectProductList", r -> {
			JsonObject d = new JsonObject();
			d.add("products", items(st, collected(st, r.userId(), "product")));
			return Reply.ok(d);
		});
		s.on("IOSv4", "CollectStroyList", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject story : collected(st, r.userId(), "stroy")) {
				JsonObject o = copy(story, "stroy_id", "stroy_image", "stroy_title", "stroy_browse", "create_time", "stroy_flash");
				o.addProperty("comments", comments(st, "stroy", num(story, "stroy_id"), -1).size());
				o.addProperty("zans", st.where("zans", z -> "stroy".equals(str(z, "post_table"))
						&& num(z, "post_id") == num(story, "stroy_id")).size());
				o.addProperty("zan", st.where("zans", z -> "stroy".equals(str(z, "post_table"))
						&& num(z, "post_id") == num(story, "stroy_id") && num(z, "user_id") == r.userId()).isEmpty() ? 0 : 1);
				a.add(o);
			}
			JsonObject d = new JsonObject();
			d.add("stroys", a);
			return Reply.ok(d);
		});
		s.on("IOSv4", "GetMyShopCollection", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject u : collected(st, r.userId(), "user")) {
				JsonObject o = shop(st, u);
				o.add("user_id", u.get("user_id"));
				o.addProperty("user_img", str(u, "user_img"));
				o.addProperty("collect", 1);
				o.addProperty("collect_num", collectors(st, "user", num(u, "user_id")));
				a.add(o);
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "GetMyBidCollection", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject b : collected(st, r.userId(), "bid")) {
				a.add(copy(b, "id", "bids_type", "bid_name", "bid_project_name", "bid_project_type", "bid_project_budget",
						"bid_bm_sdate", "bid_bm_edate", "create_time", "bid_sponsor", "uid", "simple_introduction"));
			}
			return Reply.ok(a);
		});
	}

	private static List<JsonObject> onSale(Store st) {
		return st.where("products", p -> num(p, "product_status") == 1);
	}

	private static List<JsonObject> types(Store st, long parent) {
		return st.where("product_types", t -> num(t, "parent_id") == parent);
	}

	private static JsonObject type(String level, long id, String name) {
		JsonObject o = new JsonObject();
		o.addProperty(level + "_id", id);
		o.addProperty(level + "_name", name);
		return o;
	}

	private static JsonArray strings(Set<String> values) {
		JsonArray a = new JsonArray();
		for (String v : values) {
			a.add(v);
		}
		return a;
	}

	/** Goods as the lists show them; product_count (sold) and sell_sum are counted from the paid orders. */
	private static JsonArray items(Store st, List<JsonObject> products) {
		JsonArray a = new JsonArray();
		for (JsonObject p : products) {
			JsonObject o = copy(p, ITEM_KEYS);
			o.addProperty("product_count", sold(st, p));
			o.addProperty("sell_sum", sold(st, p));
			a.add(o);
		}
		return a;
	}

	/** Units sold: the seed's earlier sales plus the units of orders paid and not cancelled (order_status 1, 2, 3). */
	static long sold(Store st, JsonObject p) {
		long n = num(p, "product_sold");
		for (JsonObject o : st.where("orders", o -> num(o, "product_id") == num(p, "product_id"))) {
			long status = num(o, "order_status");
			n += status >= 1 && status <= 3 ? num(o, "order_number") : 0;
		}
		return n;
	}

	/** A shop's head: its name and the number of goods on sale. */
	private static JsonObject shop(Store st, JsonObject u) {
		JsonObject o = new JsonObject();
		o.addProperty("user_name", str(u, "shop_name").isEmpty() ? str(u, "user_nicename") : str(u, "shop_name"));
		o.addProperty("count", onSale(st).stream().filter(p -> num(p, "product_uid") == num(u, "user_id")).count());
		return o;
	}

	/** A search of type 1 (goods) or 2 (tenders): counted for the hot list, and kept in the user's history (newest last, no repeats). */
	static void searched(Store st, long uid, String keyword, long type) {
		JsonObject key = new JsonObject();
		key.addProperty("search_keyword", keyword);
		key.addProperty("type", type);
		bump(st, "hot_search", key, "search_count");
		if (user(st, uid) != null) {
			st.table("searches").removeAll(st.where("searches", h -> num(h, "user_id") == uid
					&& num(h, "type") == type && keyword.equals(str(h, "search_keyword"))));
			JsonObject h = new JsonObject();
			h.addProperty("search_id", st.nextId("searches", "search_id"));
			h.addProperty("user_id", uid);
			h.addProperty("search_keyword", keyword);
			h.addProperty("type", type);
			h.addProperty("create_time", now());
			st.table("searches").add(h);
		}
	}

	/** Adds one to countKey of the row holding the values of key (made from key when there is none). */
	private static void bump(Store st, String table, JsonObject key, String countKey) {
		List<JsonObject> rows = st.where(table, row -> key.entrySet().stream().allMatch(e -> e.getValue().getAsString().equals(str(row, e.getKey()))));
		JsonObject row = rows.isEmpty() ? key : rows.get(0);
		if (rows.isEmpty()) {
			st.table(table).add(row);
		}
		row.addProperty(countKey, num(row, countKey) + 1);
	}

	/** Comments of a post, newest first: the top ones (parent 0), the replies to one comment, or all of them (parent -1). */
	static List<JsonObject> comments(Store st, String table, long postId, long parent) {
		List<JsonObject> rows = st.where("comments", c -> table.equals(str(c, "post_table")) && num(c, "post_id") == postId
				&& (parent < 0 || num(c, "parentid") == parent));
		Collections.reverse(rows);
		return rows;
	}

	private static JsonObject target(Store st, String table, long id) {
		for (String[] t : POST_TABLES) {
			if (t[0].equals(table)) {
				return st.find(t[1], t[2], "" + id);
			}
		}
		return null;
	}

	static JsonObject collect(Store st, long uid, String table, long id) {
		for (JsonObject c : st.table("collects")) {
			if (num(c, "user_id") == uid && table.equals(str(c, "post_table")) && num(c, "post_id") == id) {
				return c;
			}
		}
		return null;
	}

	static int collectors(Store st, String table, long id) {
		return st.where("collects", c -> table.equals(str(c, "post_table")) && num(c, "post_id") == id).size();
	}

	/** The rows a user has collected in one post_table, newest first. */
	private static List<JsonObject> collected(Store st, long uid, String table) {
		List<JsonObject> out = new ArrayList<>();
		for (JsonObject c : st.where("collects", c -> num(c, "user_id") == uid && table.equals(str(c, "post_table")))) {
			JsonObject row = target(st, table, num(c, "post_id"));
			if (row != null) {
				out.add(0, row);
			}
		}
		return out;
	}
}

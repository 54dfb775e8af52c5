/*
 * Part of the backend stand-in (see BackendServer): tenders and needs (招标), subscriptions, the free-view quota and
 * commissioned tenders. A need published in the app has judge_state 0 (审核中) until the store sets it to 1 (approved)
 * or 2 (rejected); only approved ones show in the lists and the subscribed feed.
 */
package com.valsavik.steven.unizao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.List;

import static com.valsavik.steven.unizao.server.AccountActions.*;
import static com.valsavik.steven.unizao.server.StoryActions.*;

class TenderActions {
	static final int FREE_VIEWS = 3;
	private static final String[] TEXT = {"bid_name", "bid_project_name", "bid_online", "bid_online2", "bid_quick", "bid_contract",
			"bid_project_budget", "bid_bm_sdate", "bid_bm_edate", "create_time", "update_time", "bid_status", "bid_sponsor",
			"bid_project_address", "contacter", "contacter2", "contacter_number", "bid_sdate", "bid_edate", "bid_constructor_require",
			"bids_aptitude_type", "bids_rz_type", "bids_zwlb", "bid_yj_require", "bid_bail", "bid_agreement", "bid_warranty",
			"bid_payment1", "bid_payment2", "bid_payment3", "bid_payment4", "bid_other_require", "bid_other_require2", "bid_situation",
			"simple_introduction", "bids_type_id", "bid_project_type_id", "province", "city"};

	static void register(BackendServer s) {
		s.on("IOSv4", "GetAllBidType", req -> {
			JsonArray out = new JsonArray();
			for (JsonObject t : req.store.table("bid_types")) {
				JsonObject o = t.deepCopy();
				JsonArray pts = new JsonArray();
				for (JsonObject pt : req.store.where("project_types", r -> str(r, "bidtype_id").equals(str(t, "bidtype_id")))) {
					pts.add(copy(pt, "project_type_id", "project_type_name"));
				}
				o.add("project_type", pts);
				out.add(o);
			}
			return Reply.ok(out);
		});
		s.on("IOSv4", "GetProjectType", req -> {
			JsonArray out = new JsonArray();
			for (JsonObject pt : req.store.table("project_types")) {
				out.add(projectType(pt));
			}
			return Reply.ok(out);
		});
		s.on("IOSv4", "GetProvinceAndCity", req -> Reply.ok(Store.array(req.store.table("provinces"))));
		s.on("IOSv4", "GetBidList", req -> {
			String type = req.p("bidtype_id");
			String keyword = req.p("keyword").trim();
			JsonObject sub = req.store.find("subscriptions", "user_id", "" + req.userId());
			if (!keyword.isEmpty() && user(req.store, req.userId()) != null) {
				MallActions.searched(req.store, req.userId(), keyword, 2);
			}
			List<JsonObject> rows = req.store.where("bids", t -> str(t, "judge_state").equals("1")
					&& (type.equals("-1") ? subscribed(sub, t) : type.isEmpty() || type.equals("0") || str(t, "bids_type_id").equals(type))
					&& (keyword.isEmpty() || (str(t, "bid_name") + str(t, "bid_project_name") + str(t, "simple_introduction")).contains(keyword)));
			return Reply.ok(views(req.store, page(newest(rows, "id"), req.num("page"))));
		});
		s.on("IOSv4", "CheckFreeTimes", req -> {
			JsonObject u = user(req.store, req.userId());
			JsonObject t = visible(req);
			if (u == null) {
				return Reply.fail(1, "请先登录");
			}
			if (t == null) {
				return Reply.fail(2, "招标不存在");
			}
			String me = "" + req.userId();
			List<JsonObject> seen = req.store.where("bid_views", r -> str(r, "user_id").equals(me));
			if (vip(u) || str(t, "uid").equals(me) || WalletActions.unlocked(req.store, me, str(t, "id"))
					|| seen.stream().anyMatch(r -> str(r, "bid_id").equals(str(t, "id")))) {
				return Reply.ok("");
			}
			if (seen.size() >= FREE_VIEWS) {
				return Reply.fail(3, "免费查看次数已用完");
			}
			JsonObject v = new JsonObject();
			v.addProperty("user_id", req.userId());
			v.add("bid_id", t.get("id"));
			req.store.table("bid_views").add(v);
			return Reply.ok("剩余免费查看" + (FREE_VIEWS - seen.size() - 1) + "次", "");
		});
		s.on("IOSv4", "GetBidDetail", req -> {
			JsonObject t = visible(req);
			if (t == null) {
				return Reply.fail(2, "招标不存在");
			}
			JsonObject o = view(req.store, t);
			o.addProperty("collect", mine(req, "collects", "bid", str(t, "id")) ? 1 : 0);
			return Reply.ok(o);
		});
		s.on("IOSv4", "AddCustomerBid", req -> {
			JsonObject t = new JsonObject();
			String err = fill(req, t);
			if (err != null) {
				return Reply.fail(2, err);
			}
			t.addProperty("id", req.store.nextId("bids", "id"));
			t.addProperty("uid", req.userId());
			t.addProperty("judge_state", 0);
			t.addProperty("create_time", now());
			t.addProperty("bid_bm_sdate", today());
			req.store.table("bids").add(t);
			return Reply.ok("发布成功，请等待审核", "");
		});
		s.on("IOSv4", "UpCustomerBid", req -> {
			JsonObject t = own(req);
			if (t == null) {
				return Reply.fail(2, "需求不存在");
			}
			switch (str(t, "judge_state")) {
				case "1":
					t.addProperty("bid_other_require2", req.p("bid_other_require2"));
					t.addProperty("update_time", now());
					return Reply.ok("补充公告已提交", "");
				case "2":
					String err = fill(req, t);
					if (err != null) {
						return Reply.fail(3, err);
					}
					t.addProperty("judge_state", 0);
					return Reply.ok("修改成功，请等待审核", "");
				default:
					return Reply.fail(4, "需求审核中，暂不能修改");
			}
		});
		s.on("IOSv4", "DeleteMyBid", req -> {
			JsonObject t = own(req);
			if (t == null) {
				return Reply.fail(2, "需求不存在");
			}
			req.store.table("bids").remove(t);
			return Reply.ok("删除成功", "");
		});
		s.on("IOSv4", "GetMyBidList", req -> {
			String type = req.p("type");
			List<JsonObject> rows = req.store.where("bids", t -> str(t, "uid").equals("" + req.userId()) && req.userId() != 0
					&& (type.equals("1") ? str(t, "judge_state").equals("1") : !type.equals("2") || !str(t, "judge_state").equals("1")));
			JsonArray out = views(req.store, page(newest(rows, "id"), req.num("page")));
			for (JsonElement e : out) {
				JsonObject o = e.getAsJsonObject();
				o.add("bid_id", o.get("id"));
				o.add("bids_type_name", o.get("bids_type"));
			}
			return Reply.ok(out);
		});
		s.on("IOSv4", "GetMySubscribe", req -> {
			JsonObject sub = subscription(req);
			JsonObject o = new JsonObject();
			JsonArray cities = new JsonArray();
			for (JsonElement cid : sub.getAsJsonArray("city")) {
				JsonObject c = new JsonObject();
				c.addProperty("cid", cid.getAsLong());
				c.addProperty("city", cityName(req.store, cid.getAsString()));
				cities.add(c);
			}
			o.add("city", cities);
			o.addProperty("keyword", join(sub.getAsJsonArray("keyword")));
			JsonArray types = new JsonArray();
			for (JsonElement id : sub.getAsJsonArray("bid_project_type")) {
				types.add(projectType(req.store.find("project_types", "project_type_id", id.getAsString())));
			}
			o.add("bid_project_type", types);
			return Reply.ok(o);
		});
		s.on("IOSv4", "AddSubscribe", req -> {
			if (user(req.store, req.userId()) == null) {
				return Reply.fail(1, "请先登录");
			}
			String key = req.has("city") ? "city" : req.has("keyword") ? "keyword" : "bid_project_type";
			String value = req.p(key).trim();
			if (!known(req.store, key, value)) {
				return Reply.fail(2, "订阅内容不存在");
			}
			JsonArray list = subscription(req).getAsJsonArray(key);
			for (JsonElement e : list) {
				if (e.getAsString().equals(value)) {
					return Reply.fail(3, "已经订阅过了");
				}
			}
			list.add(value);
			return Reply.ok("订阅成功", "");
		});
		s.on("IOSv4", "UpdateSubscribe", req -> {
			if (user(req.store, req.userId()) == null) {
				return Reply.fail(1, "请先登录");
			}
			JsonObject sub = subscription(req);
			for (String key : new String[]{"city", "keyword", "bid_project_type"}) {
				JsonArray list = new JsonArray();
				for (String v : req.p(key).split(",")) {
					if (known(req.store, key, v.trim()) && !list.contains(new JsonPrimitive(v.trim()))) {
						list.add(v.trim());
					}
				}
				sub.add(key, list);
			}
			return Reply.ok("编辑成功", "");
		});
		s.on("IOSv4", "AddBidwt", req -> {
			if (user(req.store, req.userId()) == null) {
				return Reply.fail(1, "请先登录");
			}
			if (req.store.find("bid_types", "bidtype_id", req.p("btype")) == null) {
				return Reply.fail(2, "招标类型不存在");
			}
			for (String k : new String[]{"bproject", "bbudget", "baddress", "bname", "bphone"}) {
				if (!req.has(k)) {
					return Reply.fail(3, "请补全信息");
				}
			}
			JsonObject w = new JsonObject();
			for (String k : new String[]{"btype", "bproject", "bbudget", "baddress", "bname", "bphone", "worktype"}) {
				w.addProperty(k, req.p(k));
			}
			w.addProperty("id", req.store.nextId("bidwt", "id"));
			w.addProperty("user_id", req.userId());
			w.addProperty("create_time", now());
			req.store.table("bidwt").add(w);
			return Reply.ok("提交成功", "");
		});
	}

	/** Copies the need form's params into t; the error text when one is missing or unknown. */
	private static String fill(Req req, JsonObject t) {
		if (user(req.store, req.userId()) == null) {
			return "请先登录";
		}
		JsonObject type = req.store.find("bid_types", "bidtype_id", req.p("bids_type"));
		JsonObject pt = req.store.find("project_types", "project_type_id", req.p("bid_project_type"));
		if (type == null || pt == null || !str(pt, "bidtype_id").equals(req.p("bids_type"))) {
			return "请选择招标类型和项目类型";
		}
		if (cityName(req.store, req.p("bid_project_city")).isEmpty()) {
			return "请选择所在城市";
		}
		for (String k : new String[]{"bid_name", "bid_project_situation", "bid_contacter", "bid_contacter_number", "bid_project_address"}) {
			if (!req.has(k)) {
				return "请补全信息";
			}
		}
		String[][] map = {{"bids_type", "bids_type_id"}, {"bid_project_type", "bid_project_type_id"}, {"bid_bm_edate", "bid_bm_edate"},
				{"bid_project_situation", "bid_situation"}, {"bid_project_budget", "bid_project_budget"}, {"bid_contacter", "contacter"},
				{"bid_contacter_number", "contacter_number"}, {"bid_other_require", "bid_other_require"},
				{"bid_project_address", "bid_project_address"}, {"bid_name", "bid_name"}, {"bid_name", "bid_project_name"}};
		for (String[] m : map) {
			t.addProperty(m[1], req.p(m[0]));
		}
		t.addProperty("bids_type", str(type, "bidtype_name"));
		t.addProperty("bid_project_type", str(pt, "project_type_name"));
		t.addProperty("bid_sponsor", name(user(req.store, req.userId())));
		t.addProperty("province", req.num("bid_project_province"));
		t.addProperty("city", req.num("bid_project_city"));
		String text = req.p("bid_project_situation");
		t.addProperty("simple_introduction", text.length() > 40 ? text.substring(0, 40) : text);
		t.addProperty("update_time", now());
		JsonArray images = saveImages(req.store, req.p("bid_project_images"));
		if (images.size() > 0 || !t.has("images")) {
			t.add("images", images);
		}
		return null;
	}

	/** The tender bid_id if it is approved or the user's own. */
	private static JsonObject visible(Req req) {
		JsonObject t = req.store.find("bids", "id", req.p("bid_id"));
		return t != null && (str(t, "judge_state").equals("1") || str(t, "uid").equals("" + req.userId())) ? t : null;
	}

	private static JsonObject own(Req req) {
		JsonObject t = req.store.find("bids", "id", req.p("bid_id"));
		return t != null && req.userId() != 0 && str(t, "uid").equals("" + req.userId()) ? t : null;
	}

	/** A tender as the app reads it: every text key present, the city's name, the publisher's name and avatar, its images. */
	static JsonObject view(Store store, JsonObject t) {
		JsonObject o = t.deepCopy();
		for (String k : TEXT) {
			if (!o.has(k)) {
				o.addProperty(k, "");
			}
		}
		o.addProperty("bid_project_city", cityName(store, str(t, "city")));
		JsonObject publisher = user(store, t.get("uid").getAsLong());
		o.addProperty("user_img", str(publisher, "user_img"));
		if (publisher != null) {
			o.addProperty("bid_sponsor", name(publisher));
		}
		o.addProperty("checked", t.get("uid").getAsLong() <= 0 || WalletActions.certified(store, str(t, "uid")) ? "已认证" : "未认证");
		o.add("bid_images", links(t, "images"));
		o.remove("images");
		return o;
	}

	static JsonArray views(Store store, List<JsonObject> rows) {
		JsonArray out = new JsonArray();
		for (JsonObject t : rows) {
			out.add(view(store, t));
		}
		return out;
	}

	/** Whether a tender matches every part of a subscription that has entries (city, keyword, project type). */
	private static boolean subscribed(JsonObject sub, JsonObject t) {
		if (sub == null || sub.getAsJsonArray("city").size() + sub.getAsJsonArray("keyword").size() + sub.getAsJsonArray("bid_project_type").size() == 0) {
			return false;
		}
		boolean keyword = sub.getAsJsonArray("keyword").size() == 0;
		for (JsonElement k : sub.getAsJsonArray("keyword")) {
			keyword |= (str(t, "bid_name") + str(t, "bid_project_name") + str(t, "simple_introduction")).contains(k.getAsString());
		}
		return keyword && in(sub.getAsJsonArray("city"), str(t, "city")) && in(sub.getAsJsonArray("bid_project_type"), str(t, "bid_project_type_id"));
	}

	private static boolean in(JsonArray list, String value) {
		return list.size() == 0 || list.contains(new JsonPrimitive(value));
	}

	private static JsonObject subscription(Req req) {
		JsonObject sub = req.store.find("subscriptions", "user_id", "" + req.userId());
		if (sub == null) {
			sub = new JsonObject();
			sub.addProperty("user_id", "" + req.userId());
			for (String key : new String[]{"city", "keyword", "bid_project_type"}) {
				sub.add(key, new JsonArray());
			}
			if (req.userId() != 0) {
				req.store.table("subscriptions").add(sub);
			}
		}
		return sub;
	}

	private static boolean known(Store store, String key, String value) {
		return !value.isEmpty() && (key.equals("keyword") || (key.equals("city") ? !cityName(store, value).isEmpty()
				: store.find("project_types", "project_type_id", value) != null));
	}

	private static JsonObject projectType(JsonObject pt) {
		JsonObject o = new JsonObject();
		o.addProperty("bid_project_type_id", str(pt, "project_type_id"));
		o.addProperty("bid_project_type_name", str(pt, "project_type_name"));
		return o;
	}

	static String cityName(Store store, String cid) {
		for (JsonObject p : store.table("provinces")) {
			for (JsonElement c : p.getAsJsonArray("city")) {
				if (str(c.getAsJsonObject(), "cid").equals(cid)) {
					return str(c.getAsJsonObject(), "city");
				}
			}
		}
		return "";
	}

	private static String join(JsonArray list) {
		StringBuilder sb = new StringBuilder();
		for (JsonElement e : list) {
			sb.append(sb.length() == 0 ? "" : ",").append(e.getAsString());
		}
		return sb.toString();
	}
}

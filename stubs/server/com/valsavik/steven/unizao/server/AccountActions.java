/* Part of the backend stand-in (see BackendServer): account, profile, feedback, update check and addresses (api.md A, B). */
package com.valsavik.steven.unizao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class AccountActions {
	private static final String[] ADDRESS_KEYS = {"address_name", "address_phone", "address_province", "address_city",
			"address_area", "address_address", "address_zipcode"};

	static void register(BackendServer s) {
		Store st = s.store;
		s.on("IOSv4", "Login", r -> {
			JsonObject u = st.find("users", "user_phone", r.p("user_phone"));
			if (u == null) {
				return Reply.fail(1, "该手机号未注册");
			}
			if (!str(u, "user_pass").equals(r.p("user_password"))) {
				return Reply.fail(2, "密码错误");
			}
			return Reply.ok("登录成功", profile(u, true));
		});
		s.on("IOSv4", "GetCode", r -> {
			if (!isPhone(r.p("user_phone"))) {
				return Reply.fail(1, "手机号格式不正确");
			}
			if (st.find("users", "user_phone", r.p("user_phone")) != null) {
				return Reply.fail(2, "该手机已经注册过！");
			}
			st.newSmsCode(r.p("user_phone"));
			return Reply.ok("验证码发送成功！", "");
		});
		s.on("IOSv4", "GetCode2", r -> {
			if (!isPhone(r.p("user_phone"))) {
				return Reply.fail(1, "手机号格式不正确");
			}
			if (st.find("users", "user_phone", r.p("user_phone")) == null) {
				return Reply.fail(2, "该手机号未注册");
			}
			st.newSmsCode(r.p("user_phone"));
			return Reply.ok("验证码发送成功！", "");
		});
		s.on("IOSv4", "Register", r -> {
			String phone = r.p("user_phone");
			if (!isPhone(phone) || !r.has("user_password")) {
				return Reply.fail(1, "请填写手机号和密码");
			}
			if (st.find("users", "user_phone", phone) != null) {
				return Reply.fail(3, "该手机已经注册过！");
			}
			if (!r.p("code").equals(st.smsCode(phone))) {
				return Reply.fail(2, "验证码错误");
			}
			JsonObject u = st.addUser(phone, r.p("user_password"), r.has("user_img") ? st.saveImage(r.p("user_img")) : "");
			return Reply.ok("注册成功", profile(u, true));
		});
		BackendServer.Action reset = r -> {
			JsonObject u = st.find("users", "user_phone", r.p("user_phone"));
			if (u == null) {
				return Reply.fail(2, "该手机号未注册");
			}
			if (!r.p("code").equals(st.smsCode(r.p("user_phone")))) {
				return Reply.fail(3, "验证码错误");
			}
			if (!r.has("new_pass")) {
				return Reply.fail(1, "新密码不能为空");
			}
			u.addProperty("user_pass", r.p("new_pass"));
			return Reply.ok("操作成功", "");
		};
		s.on("IOSv4", "ForgetPwd", reset);
		s.on("IOSv4", "ChangePwd", reset);
		s.on("IOSv4", "ChangeUserInformation", r -> {
			JsonObject u = user(st, r.userId());
			if (u == null) {
				return Reply.fail(2, "用户不存在");
			}
			if (r.params.containsKey("user_nicename")) {
				if (r.p("user_nicename").trim().isEmpty()) {
					return Reply.fail(1, "昵称不能为空");
				}
				u.addProperty("user_nicename", r.p("user_nicename").trim());
			}
			if (r.has("user_sex")) {
				if (r.num("user_sex") < 0 || r.num("user_sex") > 2) {
					return Reply.fail(1, "性别有误");
				}
				u.addProperty("user_sex", r.num("user_sex"));
			}
			if (r.has("user_img")) {
				u.addProperty("user_img", st.saveImage(r.p("user_img")));
			}
			if (r.has("user_address")) {
				u.addProperty("user_address", r.p("user_address"));
			}
			return Reply.ok("修改成功", profile(u, false));
		});
		s.on("IOSv4", "GetUserinfo", r -> {
			JsonObject u = user(st, r.userId());
			if (u == null) {
				return Reply.fail(2, "用户不存在");
			}
			JsonObject d = profile(u, false);
			d.addProperty("user_money", dbl(u, "user_money"));
			d.addProperty("ice_money", dbl(u, "ice_money"));
			JsonObject mall = new JsonObject();
			mall.addProperty("checked", num(st.find("renzheng", "user_id", "" + r.userId()), "checked"));
			mall.addProperty("is_vip", num(u, "mallvip"));
			d.add("mallvip_info", mall);
			String edate = str(u, "ym_edate");
			JsonObject ym = new JsonObject();
			ym.addProperty("is_vip", !edate.isEmpty() && edate.compareTo(now().substring(0, 10)) < 0 ? 0 : num(u, "ym_vip"));
			ym.addProperty("edate", edate);
			d.add("ym_vip_info", ym);
			return Reply.ok(d);
		});
		s.on("IOSv4", "GetCustomers", r -> {
			JsonArray a = new JsonArray();
			for (String id : r.p("user_ids").split(",")) {
				JsonObject u = st.find("users", "user_id", id.trim());
				JsonObject o;
				if (u != null && !a.contains(o = copy(u, "user_id", "user_img", "user_nicename", "user_phone"))) {
					a.add(o);
				}
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "Guestbook", r -> {
			if (r.p("user_msg").trim().isEmpty()) {
				return Reply.fail(1, "请填写您的意见");
			}
			JsonObject g = new JsonObject();
			g.addProperty("guestbook_id", st.nextId("guestbook", "guestbook_id"));
			g.addProperty("user_id", r.userId());
			g.addProperty("user_msg", r.p("user_msg"));
			g.addProperty("create_time", now());
			st.table("guestbook").add(g);
			return Reply.ok("提交成功", "");
		});
		s.on("IOSv4", "CheckUpdate", r -> {
			JsonObject latest = null;
			for (JsonObject v : st.table("app_version")) {
				if (latest == null || num(v, "version_code") > num(latest, "version_code")) {
					latest = v;
				}
			}
			if (latest != null && r.num("version") < num(latest, "version_code")) {
				return Reply.fail(1, str(latest, "update_info"));
			}
			return Reply.ok("已是最新版本", "");
		});

		s.on("IOSv4", "GetAllAddress", r -> Reply.ok(Store.array(addresses(st, r.userId()))));
		s.on("IOSv4", "GetDefaultAddress", r -> {
			for (JsonObject a : addresses(st, r.userId())) {
				if (num(a, "address_status") == 1) {
					return Reply.ok(a);
				}
			}
			return Reply.fail(1, "暂无默认收货地址");
		});
		s.on("IOSv4", "EditAddress", r -> {
			long uid = r.userId();
			if (user(st, uid) == null) {
				return Reply.fail(2, "请先登录");
			}
			if (!r.has("address_name") || !r.has("address_phone") || !r.has("address_address")) {
				return Reply.fail(1, "请填写完整的收货信息");
			}
			JsonObject a;
			if (r.params.containsKey("address_id")) {
				a = address(st, uid, r.num("address_id"));
				if (a == null) {
					return Reply.fail(3, "地址不存在");
				}
			} else {
				a = new JsonObject();
				a.addProperty("address_id", st.nextId("addresses", "address_id"));
				a.addProperty("user_id", uid);
				a.addProperty("address_status", addresses(st, uid).isEmpty() ? 1 : 0);
				st.table("addresses").add(a);
			}
			for (String k : ADDRESS_KEYS) {
				a.addProperty(k, r.p(k));
			}
			return Reply.ok("保存成功", a);
		});
		s.on("IOSv4", "SetDefaultAddress", r -> {
			JsonObject a = address(st, r.userId(), r.num("address_id"));
			if (a == null) {
				return Reply.fail(1, "地址不存在");
			}
			for (JsonObject o : addresses(st, r.userId())) {
				o.addProperty("address_status", o == a ? 1 : 0);
			}
			return Reply.ok("设置成功", "");
		});
		s.on("IOSv4", "DeleteAddress", r -> {
			JsonObject a = address(st, r.userId(), r.num("address_id"));
			if (a == null) {
				return Reply.fail(1, "地址不存在");
			}
			st.table("addresses").remove(a);
			List<JsonObject> rest = addresses(st, r.userId());
			if (num(a, "address_status") == 1 && !rest.isEmpty()) {
				rest.get(0).addProperty("address_status", 1);
			}
			return Reply.ok("删除成功", "");
		});
	}

	private static boolean isPhone(String phone) {
		return phone.matches("1\\d{10}");
	}

	private static List<JsonObject> addresses(Store st, long uid) {
		return st.where("addresses", a -> num(a, "user_id") == uid);
	}

	private static JsonObject address(Store st, long uid, long id) {
		for (JsonObject a : addresses(st, uid)) {
			if (num(a, "address_id") == id) {
				return a;
			}
		}
		return null;
	}

	/** The user fields the app reads after login, register and profile changes (user_pass only for the chat login). */
	private static JsonObject profile(JsonObject u, boolean withPass) {
		JsonObject d = copy(u, "user_id", "user_phone", "user_nicename", "user_img", "user_sex", "user_address");
		if (withPass) {
			d.add("user_pass", u.get("user_pass"));
		}
		return d;
	}

	// Helpers shared by the account, mall and order actions.

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static JsonObject user(Store st, long id) {
		return id == 0 ? null : st.find("users", "user_id", "" + id);
	}

	static String str(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static long num(JsonObject o, String k) {
		String v = str(o, k);
		return v.isEmpty() ? 0 : (long) Double.parseDouble(v);
	}

	static double dbl(JsonObject o, String k) {
		String v = str(o, k);
		return v.isEmpty() ? 0 : Double.parseDouble(v);
	}

	/** A new object holding the given keys of a row, "" for a key the row lacks (a missing key would throw in the app). */
	static JsonObject copy(JsonObject row, String... keys) {
		JsonObject o = new JsonObject();
		for (String k : keys) {
			JsonElement e = row.get(k);
			if (e == null || e.isJsonNull()) {
				o.addProperty(k, "");
			} else {
				o.add(k, e);
			}
		}
		return o;
	}

	/** Page `page` (from 1) of 10 rows. */
	static <T> List<T> page(List<T> rows, long page) {
		int from = (int) Math.max(0, (Math.max(page, 1) - 1) * 10);
		return rows.subList(Math.min(from, rows.size()), Math.min(from + 10, rows.size()));
	}
}

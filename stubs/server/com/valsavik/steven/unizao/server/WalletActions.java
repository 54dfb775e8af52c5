/*
 * Part of the backend stand-in (see BackendServer): wallet, recharge / VIP / pay-per-view orders, withdrawals,
 * certification (m=IOSv3) and the agreement page. Payment never completes through the app (the Alipay and WeChat
 * stand-ins answer unpaid); pay() is what the payment provider's notification would do, and only tests call it.
 */
package com.valsavik.steven.unizao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.valsavik.steven.unizao.server.AccountActions.*;
import static com.valsavik.steven.unizao.server.StoryActions.*;

/**
 * Serves the wallet, recharge orders, withdrawals and certification steps from the shared store,
 * and marks orders paid only through pay(). GetRechargeSign answers an Alipay order string that
 * carries no sign, which Alipay's app payment requires. GetRechargeRepayId makes its prepayid from
 * the order number, where WeChat Pay issues that id itself. So the app cannot complete either
 * payment, and an order is paid only when the wallet covers it at SubmitRechargeOrder88 or a
 * direct call to pay() marks it.
 */
public class WalletActions {
	static final double MONTH_PRICE = 90, YEAR_PRICE = 899, MALL_YEAR_PRICE = 888, BID_PRICE = 2, MIN_WITHDRAW = 10;
	private static final String[] SUBJECTS = {"", "月度会员", "年度会员", "余额充值", "招标查看"};
	private static final List<String> PHOTO_KEYS = Arrays.asList("company_zj_photo", "company_zz_photo", "company_ry_photo",
			"company_sq_photo", "company_cw_photo", "company_pp_photo", "company_yj_photo", "company_photo", "company_fw_photo",
			"user_picture_zm", "user_picture_zs");

	static void register(BackendServer s) {
		s.on("IOSv4", "MyWealth", req -> {
			JsonObject u = user(req.store, req.userId());
			if (u == null) {
				return Reply.fail(1, "请先登录");
			}
			JsonObject o = new JsonObject();
			o.addProperty("real_amount", fmt(dbl(u, "user_money")));
			o.addProperty("ice_amount", fmt(dbl(u, "ice_money")));
			o.add("record", Store.array(page(newest(req.store.where("wealth_records", r -> str(r, "user_id").equals("" + req.userId())), "id"), req.num("page"))));
			return Reply.ok(o);
		});
		s.on("IOSv4", "SubmitRechargeOrder88", req -> {
			JsonObject u = user(req.store, req.userId());
			if (u == null) {
				return Reply.fail(1, "请先登录");
			}
			String type = req.p("type");
			double price;
			switch (type) {
				case "1":
					if (req.num("Month_num") < 1) {
						return Reply.fail(2, "请选择开通时长");
					}
					price = MONTH_PRICE * req.num("Month_num");
					break;
				case "2":
					price = str(u, "mallvip").equals("1") ? MALL_YEAR_PRICE : YEAR_PRICE;
					break;
				case "3":
					try {
						price = Double.parseDouble(req.p("money"));
					} catch (NumberFormatException e) {
						price = 0;
					}
					if (price <= 0) {
						return Reply.fail(2, "请输入正确的充值金额");
					}
					break;
				case "4":
					if (req.store.find("bids", "id", req.p("bid_id")) == null) {
						return Reply.fail(2, "招标不存在");
					}
					price = BID_PRICE;
					break;
				default:
					return Reply.fail(2, "订单类型错误");
			}
			JsonObject o = new JsonObject();
			long id = req.store.nextId("recharge_orders", "id");
			o.addProperty("id", id);
			o.addProperty("unid", "R" + new SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + id);
			o.addProperty("user_id", "" + req.userId());
			o.addProperty("type", type);
			o.addProperty("money", fmt(price));
			o.addProperty("month_num", req.num("Month_num"));
			o.addProperty("bid_id", req.p("bid_id"));
			o.addProperty("is_balance", !type.equals("3") && req.p("is_balance").equals("1"));
			o.addProperty("status", 0);
			o.addProperty("create_time", now());
			req.store.table("recharge_orders").add(o);
			if (o.get("is_balance").getAsBoolean() && dbl(u, "user_money") >= price) {
				pay(req.store, str(o, "unid"));
			}
			return Reply.ok("下单成功", copy(o, "unid", "status", "money"));
		});
		s.on("IOSv4", "GetRechargeSign", req -> {
			JsonObject o = unpaid(req);
			if (o == null) {
				return Reply.fail(2, "订单不存在或已支付");
			}
			return Reply.ok("app_id=YOUR_ALIPAY_APP_ID&method=alipay.trade.app.pay&out_trade_no=" + str(o, "unid")
					+ "&total_amount=" + fmt(due(req.store, o)) + "&subject=" + SUBJECTS[Integer.parseInt(str(o, "type"))]);
		});
		s.on("IOSv4", "GetRechargeRepayId", req -> {
			JsonObject o = unpaid(req);
			if (o == null) {
				return Reply.fail(2, "订单不存在或已支付");
			}
			Map<String, String> m = new LinkedHashMap<>();
			m.put("prepayid", "wx" + str(o, "unid"));
			m.put("partnerid", "YOUR_WX_PARTNER_ID");
			m.put("noncestr", Long.toHexString(Double.doubleToLongBits(Math.random())));
			m.put("timestamp", "" + System.currentTimeMillis() / 1000);
			m.put("package", "Sign=WXPay");
			m.put("sign", BackendServer.sig(m));
			return Reply.ok(m);
		});
		s.on("IOSv4", "GetWithDrawCode", req -> {
			JsonObject u = user(req.store, req.userId());
			if (u == null || !req.p("phone").matches("1\\d{10}")) {
				return Reply.fail(1, "验证码发送失败");
			}
			req.store.newSmsCode(req.p("phone"));
			u.addProperty("withdraw_phone", req.p("phone"));
			return Reply.ok("验证码发送成功", "");
		});
		s.on("IOSv4", "Withdraw", req -> {
			JsonObject u = user(req.store, req.userId());
			if (u == null) {
				return Reply.fail(1, "请先登录");
			}
			if (str(u, "withdraw_phone").isEmpty() || !req.p("code").equals(req.store.smsCode(str(u, "withdraw_phone")))) {
				return Reply.fail(2, "验证码错误");
			}
			double amount;
			try {
				amount = Double.parseDouble(req.p("withdraw_amount"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (amount < MIN_WITHDRAW) {
				return Reply.fail(3, "提现金额要大于10元");
			}
			if (amount > dbl(u, "user_money")) {
				return Reply.fail(4, "可提现余额不足");
			}
			if (!req.has("withdraw_account") || !req.has("withdraw_name")) {
				return Reply.fail(5, "请补全信息");
			}
			u.addProperty("user_money", dbl(u, "user_money") - amount);
			u.addProperty("ice_money", dbl(u, "ice_money") + amount);
			u.remove("withdraw_phone");
			JsonObject w = new JsonObject();
			w.addProperty("withdraw_id", req.store.nextId("withdraws", "withdraw_id"));
			w.addProperty("user_id", "" + req.userId());
			w.addProperty("withdraw_amount", fmt(amount));
			w.addProperty("withdraw_type", (int) (req.num("withdraw_type") == 0 ? 3 : req.num("withdraw_type")));
			for (String k : new String[]{"withdraw_account", "withdraw_name", "account_bank"}) {
				w.addProperty(k, req.p(k));
			}
			w.addProperty("procedural_status", 0);
			w.addProperty("result_status", 0);
			w.addProperty("date", today());
			w.addProperty("time", now().substring(11));
			req.store.table("withdraws").add(w);
			return Reply.ok("提现申请已提交，金额已冻结，请等待处理", "");
		});
		s.on("IOSv4", "GetWithdrawRecord", req -> Reply.ok(Store.array(page(newest(
				req.store.where("withdraws", w -> req.userId() != 0 && str(w, "user_id").equals("" + req.userId())), "withdraw_id"), req.num("page")))));

		s.on("IOSv3", "GetUserRenzheng3_Setting", req -> {
			JsonArray provinces = new JsonArray(), citys = new JsonArray();
			for (JsonObject p : req.store.table("provinces")) {
				provinces.add(pair(p.get("pid"), p.get("province")));
				for (JsonElement c : p.getAsJsonArray("city")) {
					JsonObject city = pair(c.getAsJsonObject().get("cid"), c.getAsJsonObject().get("city"));
					city.add("father", p.get("pid"));
					citys.add(city);
				}
			}
			JsonObject o = new JsonObject();
			o.add("provinces", provinces);
			o.add("citys", citys);
			o.add("company_bareas", Store.array(req.store.table("company_bareas")));
			return Reply.ok(o);
		});
		s.on("IOSv3", "RenzhengStep2", req -> {
			JsonObject o = req.store.find("recharge_orders", "unid", req.p("order_unid"));
			if (user(req.store, req.userId()) == null || o == null || !str(o, "user_id").equals("" + req.userId())
					|| !str(o, "type").equals("1") && !str(o, "type").equals("2")) {
				return Reply.fail(1, "订单不存在");
			}
			if (!str(o, "status").equals("1")) {
				return Reply.fail(2, "订单尚未支付");
			}
			renzheng(req.store, "" + req.userId());
			return Reply.ok("提交成功", "");
		});
		s.on("IOSv3", "RenzhengStep3", req -> {
			JsonObject data;
			try {
				data = JsonParser.parseString(req.p("user_data")).getAsJsonObject();
			} catch (RuntimeException e) {
				data = null;
			}
			if (user(req.store, req.userId()) == null || data == null) {
				return Reply.fail(1, "请填写完整资料");
			}
			JsonObject r = renzheng(req.store, "" + req.userId());
			r.add("user_data", images(req.store, data, "user_company", "user_picture_zs"));
			if (req.has("company_data")) {
				r.add("company_data", images(req.store, JsonParser.parseString(req.p("company_data")).getAsJsonObject(), "company_area", "company_zj_photo"));
			}
			r.addProperty("user_type", req.has("company_data") ? 1 : 2);
			r.addProperty("checked", 4);
			return Reply.ok("资料已保存", "");
		});
		s.on("IOSv3", "UploadRenzhengStep4_images", req -> {
			JsonObject r = req.store.find("renzheng", "user_id", "" + req.userId());
			if (r == null || !r.has("user_data")) {
				return Reply.fail(1, "请先填写认证资料");
			}
			if (!PHOTO_KEYS.contains(req.p("keyword"))) {
				return Reply.fail(2, "图片类型错误");
			}
			JsonArray urls = new JsonArray();
			try {
				for (JsonElement e : JsonParser.parseString(req.p("images_data")).getAsJsonArray()) {
					urls.addAll(saveImages(req.store, e.getAsString()));
				}
			} catch (RuntimeException e) {
				urls = new JsonArray();
			}
			if (urls.size() == 0) {
				return Reply.fail(3, "请选择图片");
			}
			r.getAsJsonObject("images").add(req.p("keyword"), urls);
			return Reply.ok("上传成功", "");
		});
		s.on("IOSv3", "RenzhengStep4", req -> {
			JsonObject r = req.store.find("renzheng", "user_id", "" + req.userId());
			if (r == null || !r.has("user_data")) {
				return Reply.fail(1, "请先填写认证资料");
			}
			if (str(r, "user_type").equals("1") && !r.getAsJsonObject("images").has("company_zj_photo")) {
				return Reply.fail(2, "请上传营业执照！");
			}
			r.addProperty("user_isteam", req.p("user_isteam"));
			r.addProperty("user_taddress", req.p("user_taddress"));
			r.addProperty("checked", 5);
			return Reply.ok("提交成功，请等待审核", "");
		});
		s.on("Index", "agreement", req -> Reply.page("<html><head><meta charset=\"utf-8\"><title>用户协议</title></head><body>"
				+ "<h3>用户协议</h3><p>一、注册用户应提供真实、准确的个人或企业资料，并对账号下的一切行为负责。</p>"
				+ "<p>二、会员服务自支付成功之日起生效：月度会员按月计费，年度会员有效期一年，已开通的服务不予退款。</p>"
				+ "<p>三、会员可查看全部招标信息；非会员每人可免费查看" + TenderActions.FREE_VIEWS + "条，单条付费查看每条" + fmt(BID_PRICE) + "元。</p>"
				+ "<p>四、提现申请提交后金额即被冻结，平台审核处理后转入您指定的账户；每次提现不少于" + fmt(MIN_WITHDRAW) + "元。</p>"
				+ "<p>五、认证资料仅用于资质审核，平台不会向第三方披露。</p></body></html>"));
	}

	/**
	 * Marks a recharge order paid, as the payment provider's notification does, and gives what was bought: the
	 * amount into the wallet (type 3), VIP months or a year (1, 2), or the tender unlocked (4). A part that the
	 * order pays from the wallet (is_balance) is taken from the balance now. SubmitRechargeOrder88 calls it when the
	 * wallet covers the whole price; otherwise only tests do (the payment stand-ins never report a payment).
	 */
	public static void pay(Store store, String unid) {
		synchronized (store) {
			JsonObject o = store.find("recharge_orders", "unid", unid);
			if (o == null || str(o, "status").equals("1")) {
				return;
			}
			JsonObject u = user(store, Long.parseLong(str(o, "user_id")));
			double price = dbl(o, "money");
			u.addProperty("user_money", dbl(u, "user_money") - (price - due(store, o)));
			String type = str(o, "type");
			if (type.equals("3")) {
				credit(store, u, price, "余额充值");
			} else if (!type.equals("4")) {
				boolean annual = type.equals("2");
				LocalDate from = vip(u) && !str(u, "ym_edate").isEmpty() ? LocalDate.parse(str(u, "ym_edate")) : LocalDate.now();
				u.addProperty("ym_vip", annual || vip(u) && num(u, "ym_vip") == 2 ? 2 : 1);
				u.addProperty("ym_edate", from.plusMonths(annual ? 12 : num(o, "month_num")).toString());
				renzheng(store, str(u, "user_id"));
			}
			o.addProperty("status", 1);
			o.addProperty("pay_time", now());
		}
	}

	/** Processes a withdrawal: the frozen amount leaves the wallet (success) or goes back to the balance. Called by tests only. */
	public static void settle(Store store, String withdrawId, boolean success) {
		synchronized (store) {
			JsonObject w = store.find("withdraws", "withdraw_id", withdrawId);
			JsonObject u = user(store, Long.parseLong(str(w, "user_id")));
			double amount = dbl(w, "withdraw_amount");
			u.addProperty("ice_money", dbl(u, "ice_money") - amount);
			if (!success) {
				u.addProperty("user_money", dbl(u, "user_money") + amount);
			}
			w.addProperty("procedural_status", 1);
			w.addProperty("result_status", success ? 1 : 0);
		}
	}

	/** Adds money to a user's balance with a wallet record. */
	static void credit(Store store, JsonObject u, double amount, String title) {
		u.addProperty("user_money", dbl(u, "user_money") + amount);
		JsonObject r = new JsonObject();
		r.addProperty("id", store.nextId("wealth_records", "id"));
		r.addProperty("user_id", str(u, "user_id"));
		r.addProperty("title", title);
		r.addProperty("balance", fmt(amount));
		r.addProperty("create_time", now());
		store.table("wealth_records").add(r);
	}

	/** Whether the user has paid to see this tender. */
	static boolean unlocked(Store store, String userId, String bidId) {
		return !store.where("recharge_orders", o -> str(o, "user_id").equals(userId) && str(o, "type").equals("4")
				&& str(o, "bid_id").equals(bidId) && str(o, "status").equals("1")).isEmpty();
	}

	/** Whether the platform has approved the user's certification (checked 6 in table renzheng, set by the store). */
	static boolean certified(Store store, String userId) {
		return str(store.find("renzheng", "user_id", userId), "checked").equals("6");
	}

	/** What is left to pay by Alipay/WeChat: the price less what the wallet covers when is_balance. */
	private static double due(Store store, JsonObject o) {
		double price = dbl(o, "money");
		double wallet = dbl(user(store, Long.parseLong(str(o, "user_id"))), "user_money");
		return o.get("is_balance").getAsBoolean() ? Math.max(0, price - Math.max(0, wallet)) : price;
	}

	private static JsonObject unpaid(Req req) {
		JsonObject o = req.store.find("recharge_orders", "unid", req.p("order_unid"));
		return o != null && req.userId() != 0 && str(o, "user_id").equals("" + req.userId()) && str(o, "status").equals("0") ? o : null;
	}

	/** The user's certification row, made at stage 3 (fill in the data) when there is none yet. */
	private static JsonObject renzheng(Store store, String userId) {
		JsonObject r = store.find("renzheng", "user_id", userId);
		if (r == null) {
			r = new JsonObject();
			r.addProperty("user_id", userId);
			r.addProperty("checked", 3);
			r.add("images", new JsonObject());
			store.table("renzheng").add(r);
		}
		return r;
	}

	/** The form data with its base64 image fields stored and replaced by their URLs. */
	private static JsonObject images(Store store, JsonObject data, String... keys) {
		for (String k : keys) {
			if (data.has(k) && data.get(k).isJsonPrimitive() && !str(data, k).isEmpty()) {
				data.add(k, saveImages(store, str(data, k)));
			}
		}
		return data;
	}

	private static JsonObject pair(JsonElement id, JsonElement name) {
		JsonObject o = new JsonObject();
		o.add("id", id);
		o.add("name", name);
		return o;
	}
}

/*
 * Part of the backend stand-in (see BackendServer): cart, orders and the payment requests (api.md D). GetSign and
 * GetRepayId only hand out the order string / prepay fields; nothing here ever marks an order paid.
 * order_status is the OrderDetail numbering: 0 待付款, 1 待发货, 2 待确认, 3 已完成, 4 已取消, 5 退货中, 6 已退货;
 * deal_status (refund) 0 none, 1 requested, 2 agreed, 3 refused; intervene_status 1 once the platform was asked.
 */
package com.valsavik.steven.unizao.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.valsavik.steven.unizao.server.AccountActions.*;

class OrderActions {
	/** MyOrder's filter (ActMyOrder tabs) -> the order_status values it lists. */
	private static final long[][] FILTERS = {{}, {0}, {1}, {2}, {3}, {}, {5, 6}};
	private static final String[] ORDER_KEYS = {"order_unid", "order_status", "create_time", "order_name", "order_phone",
			"order_address", "order_title", "order_number", "order_price", "order_spec", "order_remind", "order_paytype",
			"order_judgement", "deal_status", "intervene_status", "order_total_fee", "product_id", "product_image"};

	static void register(BackendServer s) {
		Store st = s.store;
		s.on("IOSv4", "AddShopCar", r -> {
			if (user(st, r.userId()) == null) {
				return Reply.fail(1, "请先登录");
			}
			JsonObject p = st.find("products", "product_id", r.p("product_id"));
			JsonObject c = cart(st, r.userId(), c2 -> num(c2, "product_id") == r.num("product_id") && num(c2, "spec_id") == r.num("spec_id"));
			String bad = check(p, spec(p, r.num("spec_id")), num(c, "shopcar_number") + r.num("product_number"));
			if (bad != null) {
				return Reply.fail(2, bad);
			}
			if (c == null) {
				c = new JsonObject();
				c.addProperty("shopcar_id", st.nextId("shopcar", "shopcar_id"));
				c.addProperty("user_id", r.userId());
				c.addProperty("product_id", r.num("product_id"));
				c.addProperty("spec_id", r.num("spec_id"));
				c.addProperty("create_time", now());
				st.table("shopcar").add(c);
			}
			c.addProperty("shopcar_number", num(c, "shopcar_number") + r.num("product_number"));
			return Reply.ok("加入购物车成功", "");
		});
		s.on("IOSv4", "CheckShopCar", r -> {
			JsonArray a = new JsonArray();
			for (JsonObject c : st.where("shopcar", c -> num(c, "user_id") == r.userId())) {
				JsonObject p = st.find("products", "product_id", str(c, "product_id"));
				if (p != null) {
					JsonObject o = copy(p, "product_id", "product_brand", "product_title", "product_number", "product_status", "product_image");
					o.add("shopcar_id", c.get("shopcar_id"));
					o.add("shopcar_number", c.get("shopcar_number"));
					o.add("spec_id", c.get("spec_id"));
					JsonObject sp = spec(p, num(c, "spec_id"));
					o.addProperty("product_price", sp == null ? str(p, "product_price") : str(sp, "spec_price"));
					o.addProperty("product_spec", str(sp, "spec_title"));
					a.add(o);
				}
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "EditShopCar", r -> {
			JsonObject c = cart(st, r.userId(), c2 -> num(c2, "shopcar_id") == r.num("shopcar_id"));
			if (c == null) {
				return Reply.fail(1, "购物车中没有该商品");
			}
			JsonObject p = st.find("products", "product_id", str(c, "product_id"));
			String bad = check(p, spec(p, num(c, "spec_id")), r.num("product_number"));
			if (bad != null) {
				return Reply.fail(2, bad);
			}
			c.addProperty("shopcar_number", r.num("product_number"));
			return Reply.ok("修改成功", "");
		});
		s.on("IOSv4", "RemoveShopCar", r -> {
			List<JsonObject> rows = new ArrayList<>();
			for (String id : r.p("shopcar_ids").split("\\|")) {
				JsonObject c = cart(st, r.userId(), c2 -> str(c2, "shopcar_id").equals(id.trim()));
				if (c != null) {
					rows.add(c);
				}
			}
			if (rows.isEmpty()) {
				return Reply.fail(1, "请选择要删除的商品");
			}
			st.table("shopcar").removeAll(rows);
			return Reply.ok("删除成功", "");
		});

		s.on("IOSv4", "SubmitOrder", r -> {
			String bad = user(st, r.userId()) == null ? "请先登录" : addressMissing(r);
			JsonObject p = st.find("products", "product_id", r.p("product_id"));
			JsonObject sp = spec(p, r.num("spec_id"));
			if (bad == null) {
				bad = check(p, sp, r.num("product_number"));
			}
			if (bad != null) {
				return Reply.fail(2, bad);
			}
			JsonObject o = order(st, r, p, sp, r.num("product_number"), r.p("product_remark"));
			return Reply.ok("下单成功", pay(o, Collections.singletonList(o)));
		});
		s.on("IOSv4", "SubmitOrder2", r -> {
			String bad = addressMissing(r);
			List<JsonObject[]> lines = new ArrayList<>();
			JsonArray items = r.has("shopcar_ids") ? JsonParser.parseString(r.p("shopcar_ids")).getAsJsonArray() : new JsonArray();
			for (JsonElement e : items) {
				JsonObject item = e.getAsJsonObject();
				JsonObject c = cart(st, r.userId(), c2 -> str(c2, "shopcar_id").equals(str(item, "shopcar_id")));
				JsonObject p = c == null ? null : st.find("products", "product_id", str(c, "product_id"));
				JsonObject sp = spec(p, num(c, "spec_id"));
				if (bad == null) {
					bad = c == null ? "购物车中没有该商品" : check(p, sp, num(c, "shopcar_number"));
				}
				lines.add(new JsonObject[]{c, p, sp, item});
			}
			if (bad == null && lines.isEmpty()) {
				bad = "您没有选择任何商品";
			}
			if (bad != null) {
				return Reply.fail(2, bad);
			}
			List<JsonObject> made = new ArrayList<>();
			for (JsonObject[] l : lines) {
				made.add(order(st, r, l[1], l[2], num(l[0], "shopcar_number"), str(l[3], "remark")));
				st.table("shopcar").remove(l[0]);
			}
			for (JsonObject o : made.size() > 1 ? made : new ArrayList<JsonObject>()) {
				o.addProperty("pay_unid", "P" + str(made.get(0), "order_unid"));
			}
			return Reply.ok("下单成功", pay(made.get(0), made));
		});
		s.on("IOSv4", "GetSign", r -> {
			List<JsonObject> rows = unpaid(st, r);
			if (rows.isEmpty()) {
				return Reply.fail(1, "订单不存在或已支付");
			}
			String biz = "{\"out_trade_no\":\"" + r.p("order_unid") + "\",\"total_amount\":\"" + total(rows)
					+ "\",\"subject\":\"" + str(rows.get(0), "order_title") + "\",\"product_code\":\"QUICK_MSECURITY_PAY\"}";
			String order = "app_id=YOUR_ALIPAY_APP_ID&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
					+ "&sign_type=RSA2&timestamp=" + now() + "&version=1.0";
			return Reply.ok(order + "&sign=" + BackendServer.sig(Collections.singletonMap("order", order)));
		});
		s.on("IOSv4", "GetRepayId", r -> {
			List<JsonObject> rows = unpaid(st, r);
			if (rows.isEmpty()) {
				return Reply.fail(1, "订单不存在或已支付");
			}
			JsonObject d = new JsonObject();
			d.addProperty("prepayid", "wx" + r.p("order_unid"));
			d.addProperty("partnerid", "YOUR_WECHAT_PARTNER_ID");
			d.addProperty("noncestr", Long.toHexString(System.nanoTime()));
			d.addProperty("timestamp", "" + System.currentTimeMillis() / 1000);
			d.addProperty("package", "Sign=WXPay");
			d.addProperty("sign", BackendServer.sig(Collections.singletonMap("prepayid", "wx" + r.p("order_unid") + total(rows))));
			return Reply.ok(d);
		});

		s.on("IOSv4", "MyOrder", r -> {
			int f = (int) r.num("order_status");
			long[] statuses = f > 0 && f < FILTERS.length ? FILTERS[f] : new long[0];
			List<JsonObject> rows = st.where("orders", o -> num(o, "user_id") == r.userId()
					&& Arrays.stream(statuses).anyMatch(v -> v == num(o, "order_status")));
			Collections.reverse(rows);
			JsonArray a = new JsonArray();
			for (JsonObject o : rows) {
				a.add(copy(o, ORDER_KEYS));
			}
			return Reply.ok(a);
		});
		s.on("IOSv4", "OrderDetail", r -> {
			JsonObject o = one(st, r);
			return o == null ? Reply.fail(1, "订单不存在") : Reply.ok(copy(o, ORDER_KEYS));
		});
		s.on("IOSv4", "CancelOrder", r -> {
			List<JsonObject> rows = unpaid(st, r);
			if (rows.isEmpty()) {
				return Reply.fail(1, "订单不存在或不能取消");
			}
			for (JsonObject o : rows) {
				o.addProperty("order_status", 4);
				JsonObject p = st.find("products", "product_id", str(o, "product_id"));
				if (p != null) {
					p.addProperty("product_number", num(p, "product_number") + num(o, "order_number"));
				}
			}
			return Reply.ok("订单已取消", "");
		});
		s.on("IOSv4", "RemindOrder", r -> {
			JsonObject o = one(st, r);
			if (num(o, "order_status") != 1) {
				return Reply.fail(1, "订单不存在或不在待发货状态");
			}
			if (num(o, "order_remind") != 0) {
				return Reply.fail(2, "您已经提醒过卖家了");
			}
			o.addProperty("order_remind", 1);
			return Reply.ok("已提醒卖家尽快发货", "");
		});
		s.on("IOSv4", "ConfirmReceiving", r -> {
			JsonObject o = one(st, r);
			if (num(o, "order_status") != 2 || num(o, "deal_status") == 1 || num(o, "deal_status") == 2) {
				return Reply.fail(1, "订单不存在或不能确认收货");
			}
			o.addProperty("order_status", 3);
			return Reply.ok("确认收货成功", "");
		});
		s.on("IOSv4", "RefundOrder", r -> {
			JsonObject o = one(st, r);
			long status = num(o, "order_status");
			if (status != 1 && status != 2 && status != 5) {
				return Reply.fail(1, "订单不存在或不能退款");
			}
			if (num(o, "deal_status") != 0) {
				return Reply.fail(2, "已申请过退款");
			}
			o.addProperty("deal_status", 1);
			o.addProperty("refund_remark", r.p("refund_remark"));
			o.add("refund_images", images(st, r.p("refund_images")));
			return Reply.ok("退款申请已提交", "");
		});
		s.on("IOSv4", "InterveneOrder", r -> {
			JsonObject o = one(st, r);
			if (num(o, "deal_status") != 3) {
				return Reply.fail(1, "只有被拒绝的退款可以申请平台介入");
			}
			if (num(o, "intervene_status") != 0) {
				return Reply.fail(2, "已申请过平台介入");
			}
			o.addProperty("intervene_status", 1);
			o.addProperty("intervene_remark", r.p("refund_remark"));
			o.add("intervene_images", images(st, r.p("refund_images")));
			return Reply.ok("已申请平台介入", "");
		});
	}

	private static JsonObject cart(Store st, long uid, java.util.function.Predicate<JsonObject> p) {
		List<JsonObject> rows = st.where("shopcar", c -> num(c, "user_id") == uid && p.test(c));
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static JsonObject spec(JsonObject p, long specId) {
		if (p != null && p.has("product_specs")) {
			for (JsonElement e : p.getAsJsonArray("product_specs")) {
				if (num(e.getAsJsonObject(), "spec_id") == specId) {
					return e.getAsJsonObject();
				}
			}
		}
		return null;
	}

	/** Why `number` units of a good in a spec can't be bought, or null when they can. */
	private static String check(JsonObject p, JsonObject spec, long number) {
		if (p == null || num(p, "product_status") != 1) {
			return "商品不存在或已下架";
		}
		if (spec == null) {
			return "请选择商品规格";
		}
		if (number < Math.max(1, num(p, "min_amount"))) {
			return "不可小于最小起订量";
		}
		return number > num(p, "product_number") ? "库存不足" : null;
	}

	private static String addressMissing(Req r) {
		return r.has("address_name") && r.has("address_phone") && r.has("address_address") ? null : "请选择收货地址";
	}

	/** Makes an unpaid order of one good and takes its units from the stock. */
	private static JsonObject order(Store st, Req r, JsonObject p, JsonObject spec, long number, String remark) {
		BigDecimal fee = new BigDecimal(str(spec, "spec_price")).multiply(BigDecimal.valueOf(number));
		JsonObject o = new JsonObject();
		long id = st.nextId("orders", "order_id");
		o.addProperty("order_id", id);
		o.addProperty("order_unid", now().replaceAll("\\D", "") + String.format("%04d", id));
		o.add("pay_unid", o.get("order_unid"));
		o.addProperty("user_id", r.userId());
		o.add("product_id", p.get("product_id"));
		o.add("product_image", p.get("product_image"));
		o.add("order_title", p.get("product_title"));
		o.add("spec_id", spec.get("spec_id"));
		o.add("order_spec", spec.get("spec_title"));
		o.addProperty("order_number", number);
		o.addProperty("order_price", fee.toPlainString());
		o.addProperty("order_total_fee", fee.toPlainString());
		o.addProperty("order_remark", remark);
		o.addProperty("order_name", r.p("address_name"));
		o.addProperty("order_phone", r.p("address_phone"));
		o.addProperty("order_address", r.p("address_address"));
		for (String k : new String[]{"order_status", "order_paytype", "order_judgement", "order_remind", "deal_status", "intervene_status"}) {
			o.addProperty(k, 0);
		}
		o.addProperty("create_time", now());
		st.table("orders").add(o);
		p.addProperty("product_number", num(p, "product_number") - number);
		return o;
	}

	/** The reply of SubmitOrder/SubmitOrder2 that ActPayNow shows: the id to pay (pay_unid) and the amount. */
	private static JsonObject pay(JsonObject first, List<JsonObject> rows) {
		JsonObject d = copy(first, ORDER_KEYS);
		d.add("order_unid", first.get("pay_unid"));
		d.addProperty("order_price", total(rows));
		d.add("order_total_fee", d.get("order_price"));
		return d;
	}

	/** The user's orders named by order_unid: one order, or every order of a cart checkout (its pay_unid). */
	private static List<JsonObject> orders(Store st, Req r) {
		String unid = r.p("order_unid");
		return st.where("orders", o -> num(o, "user_id") == r.userId()
				&& (unid.equals(str(o, "order_unid")) || unid.equals(str(o, "pay_unid"))));
	}

	private static List<JsonObject> unpaid(Store st, Req r) {
		List<JsonObject> rows = orders(st, r);
		rows.removeIf(o -> num(o, "order_status") != 0);
		return rows;
	}

	private static JsonObject one(Store st, Req r) {
		List<JsonObject> rows = orders(st, r);
		return rows.isEmpty() ? null : rows.get(0);
	}

	private static String total(List<JsonObject> rows) {
		BigDecimal t = BigDecimal.ZERO;
		for (JsonObject o : rows) {
			t = t.add(new BigDecimal(str(o, "order_total_fee")));
		}
		return t.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	/** The base64 images of a Gson JSON array, stored; their URLs. */
	private static JsonArray images(Store st, String json) {
		JsonArray urls = new JsonArray();
		if (!json.trim().isEmpty()) {
			for (JsonElement e : JsonParser.parseString(json).getAsJsonArray()) {
				urls.add(st.saveImage(e.getAsString()));
			}
		}
		return urls;
	}
}

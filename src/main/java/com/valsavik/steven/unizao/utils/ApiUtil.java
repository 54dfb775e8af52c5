/*
 * Holds the action names appended to the base URL for each dealer API call. It also holds
 * encryptParams, which signs a parameter map the same way as ServiceApi.getSigAndParam but hashes
 * with MD5Util. The given map is mutated: "timestamp" and "sig" are added to it, and the same map
 * is returned.
 */
package com.valsavik.steven.unizao.utils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

public class ApiUtil {
	public static final String URL = "http://shop.example/index.php?g=App&m=Dealerv2&a=";
	public static final String LOGIN = "Login";
	public static final String REVISE_INFO = "ChangeUserInformation";
	public static final String REVISE_PASSWORD = "ChangePwd";
	public static final String FORGET_PASSWORD = "ForgetPwd";

	public static final String BIND_PHONE = "ChangePhone";

	public static final String SEND_CODE_1 = "GetCode";
	public static final String SEND_CODE_2 = "GetCode2";

	/*
	* API for deal/help tender
	* */
	public static final String TENDER_TITLE = "GetBidType";
	public static final String TENDER_LIST = "GetBidList";
	public static final String TENDER_DETAIL = "GetBidDetail";
	public static final String TENDER_SHARE = "http://shop.example/index.php?g=weixin&m=Index&a=biddetail&id=";
	public static final String TENDER_COLLECTION = "Collect";
	public static final String COLLECTION_LIST = "CollectBidList";

	public static final String USER_HELP_TENDER = "GetBidwtList";
	public static final String HELP_TENDER_DETAIL = "BidwtDetail";
	public static final String DELETE_HELP_TENDER = "DeleteBidwt";
	public static final String ADD_HELP_TENDER = "AddBidwt";
	public static final String REVISE_HELP_TENDER = "EditBidwt";

	public static final String GOODS_PARAMS = "GetProductSet2";
	public static final String GOODS_LIST = "GetProductList";
	public static final String GOODS_DETAIL = "GetProductDetail";
	public static final String REVISE_GOODS = "EditProduct";
	public static final String ADD_GOODS = "AddProduct";
	public static final String DELETE_GOODS = "DeteleProduct";
	public static final String SHELVES_GOODS = "SetProductStatus";
	public static final String GOODS_TIP = "GetProductRemind";

	public static final String CHECK_VERSION = "CheckUpdate";

	public static final String ORDER_LIST = "GetOrderList";
	public static final String ORDER_DETAIL = "GetOrderDetail";
	public static final String GET_CUSTOMERS = "GetCustomers";
	public static final String SEND_GOODS = "SendProduct";

	public static final String RETURN_GOODS = "RefundProduct";
	public static final String RECEIVED_GOODS = "ConfirmReceivingRefund";
	public static final String CHANGE_BENEFIT = "ChangeOrderPrice";

	public static final String SAVE_SUGGEST = "Guestbook";

	/**
	 * The caller's map must be mutable. If it already holds a "sig" from an earlier call, that old
	 * value becomes part of the signed string, so each request should be signed from a fresh map.
	 */
	public static Map<String, String> encryptParams(Map<String, String> params){
		String timestamp = Long.toString(System.currentTimeMillis()).substring(0, 10);
		params.put("timestamp", timestamp);
		String[] deliver = new String[params.size()];
		int i = 0;
		Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
		while(iterator.hasNext()){
			Map.Entry entry = iterator.next();
			// For standard JDK maps an entry prints as key=value, so each array slot holds one
			// pair.
			deliver[i] = entry.toString();
			i++;
		}
		// Sorting whole key=value strings orders mostly by key. For example, {page=1, id=7} plus
		// timestamp T becomes "id=7&page=1&timestamp=T" before the suffix. Because '=' sorts after
		// digits, "id2=..." would come before "id=...".
		Arrays.sort(deliver);
		String tmp = "";

		for (int j = 0; j < deliver.length; j++) {
			String s = deliver[j];
			if (tmp.equals("")) {
				tmp += s;
			} else {
				tmp += "&" + s;
			}
			// The suffix is added once, after the last pair; since timestamp is always present,
			// the array is never empty.
			if (j == deliver.length - 1) {
				tmp += "&YOUR_SIGN_SALT";
			}
		}

		params.put("sig", MD5Util.getMD5Str(tmp));
		return params;
	}
}

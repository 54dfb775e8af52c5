/* Part of the backend stand-in (see BackendServer): one request's form params. */
package com.valsavik.steven.unizao.server;

import java.util.Map;

public class Req {
	public final Map<String, String> params;
	public final Store store;

	Req(Map<String, String> params, Store store) {
		this.params = params;
		this.store = store;
	}

	/** The param, or "" when it was not sent. */
	public String p(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return params.containsKey(name) && !params.get(name).isEmpty();
	}

	public long num(String name) {
		try {
			return Long.parseLong(p(name).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** The logged-in user's id (param user_id), 0 when logged out. */
	public long userId() {
		return num("user_id");
	}
}

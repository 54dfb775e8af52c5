/* Part of the backend stand-in (see BackendServer): the reply envelope {code, info, data}, or a plain HTML page. */
package com.valsavik.steven.unizao.server;

public class Reply {
	public final int code;
	public final String info;
	public final Object data;
	public final String html;

	private Reply(int code, String info, Object data, String html) {
		this.code = code;
		this.info = info;
		this.data = data;
		this.html = html;
	}

	public static Reply ok(String info, Object data) {
		return new Reply(0, info, data, null);
	}

	public static Reply ok(Object data) {
		return ok("操作成功", data);
	}

	public static Reply fail(int code, String info) {
		return new Reply(code, info, "", null);
	}

	public static Reply page(String html) {
		return new Reply(0, "", null, html);
	}
}

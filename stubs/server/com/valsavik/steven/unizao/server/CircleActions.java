/* Part of the backend stand-in (see BackendServer). */
package com.valsavik.steven.unizao.server;

class CircleActions {
	static void register(BackendServer s) {
	}
}

/* Part of the backend stand-in (see BackendServer). */
package com.valsavik.steven.unizao.server;

class TenderActions {
	static void register(BackendServer s) {
	}
}

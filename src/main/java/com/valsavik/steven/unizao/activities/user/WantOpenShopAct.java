package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.valsavik.steven.unizao.R;

/**
 * Shops are opened with the seller app; this screen says so and opens its store page.
 */
public class WantOpenShopAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_want_open_shop);
	}

	public void finish(View view) {
		finish();
	}

	public void download(View view) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		intent.setData(Uri.parse("http://a.app.qq.com//o//simple.jsp?pkgname=com.valsavik.licrynoob.unizaoseller"));
		startActivity(intent);
	}
}

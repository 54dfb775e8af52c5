/*
 * Settings screen. The logout row is visible only while a user is logged in, and the password
 * change goes to login when nobody is. Logout clears the in-memory user, the saved "user" entry
 * and the chat session, then closes the screen.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.chat.EMClient;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.utils.UtilSP;

public class ActSetting extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_setting);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Checked in onResume rather than onCreate, so coming back from login makes the row
		// appear.
		findViewById(R.id.tv_logout).setVisibility(FragmentUser.user == null ? View.GONE : View.VISIBLE);
	}

	public void finish(View view) {
		finish();
	}

	// ActChangePs reads the logged-in user's phone.
	public void changePs(View view) {
		startActivity(new Intent(this, FragmentUser.user == null ? ActLogin.class : ActChangePs.class));
	}

	public void advice(View view) {
		startActivity(new Intent(this, ActAdvice.class));
	}

	public void logout(View view) {
		FragmentUser.user = null;
		// Writing an empty string instead of removing the key is what MainActivity reads as logged
		// out on its next start.
		UtilSP.put(getApplicationContext(), "user", "");
		// The true argument is passed to the chat SDK's logout before the screen closes, so the
		// chat session ends together with the app login.
		EMClient.getInstance().logout(true);
		Toast.makeText(this, "已退出登录", Toast.LENGTH_SHORT).show();
		finish();
	}
}

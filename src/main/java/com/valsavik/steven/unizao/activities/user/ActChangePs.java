/*
 * Screen for changing the user's password with a verification code fetched from the server.
 * Tapping the send-code label posts the phone number of FragmentUser.user and starts a 60-second
 * countdown that keeps the label unclickable. Save first checks that both new-password fields
 * match, then posts phone, code and new password. Both requests build their parameters through
 * ServiceApi.getSigAndParam, go onto the shared ServiceApi.queue, and get back JSON objects with a
 * numeric code and an info message. Three eye icons switch their fields between masked and plain
 * text, using each icon's selected flag as the state.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActChangePs extends Activity{

	private ImageView iv_newps1;
	private ImageView iv_newps2;
	private EditText et_newps1;
	private EditText et_newps2;
	private ImageView iv_yuanps;
	private EditText et_yuanps;
	private TextView tv_sendcode;
	/**
	 * Created once in initDatas and restarted on every send-code tap; onDestroy cancels it so
	 * ticks stop writing to the label after the screen closes.
	 */
	private CountDownTimer timer;
	private EditText etYzm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.act_change_ps);
		// Order matters: initDatas builds the timer and initEvents wires listeners onto the views
		// that initViews has just looked up.
		initViews();
		initDatas();
		initEvents();
	}

	private void initViews() {
		et_yuanps = (EditText) findViewById(R.id.et_yuanps);
		et_newps1 = (EditText) findViewById(R.id.et_newps1);
		et_newps2 = (EditText) findViewById(R.id.et_newps2);
		etYzm = (EditText) findViewById(R.id.etYzm);
		tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
		iv_newps1 = (ImageView) findViewById(R.id.iv_newps1);
		iv_newps2 = (ImageView) findViewById(R.id.iv_newps2);
		iv_yuanps = (ImageView) findViewById(R.id.iv_yuanps);

	}

	/**
	 * Compares the two new-password fields as exact strings. On a match, including two empty
	 * fields, the change request is sent; otherwise a toast asks the user to enter them again.
	 */
	public void save(View v) {
		if (et_newps2.getText().toString().equals(et_newps1.getText().toString())) {
			ChangePwd();
		} else {
			Toast.makeText(this, "两次密码不同，请重新输入！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The View parameter lets this serve as a click handler; it only closes the activity.
	 */
	public void finish(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	private void initEvents() {
		//开关密码
		iv_yuanps.setOnClickListener(mOnclickListen);
		iv_newps1.setOnClickListener(mOnclickListen);
		iv_newps2.setOnClickListener(mOnclickListen);
		//发送验证码
		tv_sendcode.setOnClickListener(mOnclickListen);
	}

	private void initDatas() {
		//验证码倒计时
		timer = new CountDownTimer(60000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Disabled on every tick so repeated taps cannot resend the code during the
				// countdown; onFinish re-enables the label and restores its send text.
				tv_sendcode.setClickable(false);
				tv_sendcode.setText(millisUntilFinished / 1000 + "秒");
			}

			@Override
			public void onFinish() {
				tv_sendcode.setClickable(true);
				tv_sendcode.setText("发送验证码");
			}
		};
	}
	//点击监听
	private View.OnClickListener mOnclickListen = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dispatches by view id; any id outside the four cases does nothing.
			switch (v.getId()) {
				//开关原密码
				case R.id.iv_yuanps:
					// The icon's selected flag records whether the field is currently shown in
					// plain text, so each tap flips the flag, the icon image and the
					// transformation together.
					if (!iv_yuanps.isSelected()) {
						iv_yuanps.setSelected(true);
						iv_yuanps.setImageResource(R.drawable.open);
						// 显示密码
						et_yuanps.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						iv_yuanps.setSelected(false);
						iv_yuanps.setImageResource(R.drawable.close);
						// 隐藏密码
						et_yuanps.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					break;
				//发送验证码
				case R.id.tv_sendcode:
					// The countdown starts as soon as the request is queued, not when the server
					// answers, so a failed send still locks the label for 60 seconds.
					GetCode2();
					timer.start();
					break;
				//开关新密码
				case R.id.iv_newps1:
					if (!iv_newps1.isSelected()) {
						iv_newps1.setSelected(true);
						iv_newps1.setImageResource(R.drawable.open);
						// 显示密码
						et_newps1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						iv_newps1.setSelected(false);
						iv_newps1.setImageResource(R.drawable.close);
						// 隐藏密码
						et_newps1.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					break;
				//开关新密码2
				case R.id.iv_newps2:
					if (!iv_newps2.isSelected()) {
						iv_newps2.setSelected(true);
						iv_newps2.setImageResource(R.drawable.open);
						// 显示密码
						et_newps2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
					} else {
						iv_newps2.setSelected(false);
						iv_newps2.setImageResource(R.drawable.close);
						// 隐藏密码
						et_newps2.setTransformationMethod(PasswordTransformationMethod.getInstance());
					}
					break;

			}
		}
	};
	/**
	 * 验证码接口2
	 * */
	private void GetCode2(){
		StringRequest requestSendCode = new StringRequest(StringRequest.Method.POST,
				"https://shop.example/index.php?g=App&m=IOSv4&a=GetCode2",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							String info = jsonObject.getString("info");
							// Codes 0, 1 and 2 all toast the server's info message and any other
							// code is ignored; a reply that is not valid JSON or lacks code or
							// info is only logged.
							switch (code) {
								case 0:
									Toast.makeText(ActChangePs.this, info, Toast.LENGTH_SHORT).show();
									break;
								case 1:
									Toast.makeText(ActChangePs.this, info, Toast.LENGTH_SHORT).show();
									break;
								case 2:
									Toast.makeText(ActChangePs.this, info, Toast.LENGTH_SHORT).show();
									break;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new com.android.volley.Response.ErrorListener() {
					public void onErrorResponse(com.android.volley.VolleyError volleyError) {
						Toast.makeText(ActChangePs.this, "验证码发送失败，请重新发送！", Toast.LENGTH_SHORT).show();
					}
				}
		){
			//添加参数
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				// Volley calls getParams when it builds the body, so the phone is read from
				// FragmentUser.user at send time; the map goes to ServiceApi.getSigAndParam and
				// its result is what gets posted.
				Map<String, String> map = new HashMap<>();
				map.put("user_phone", FragmentUser.user.getPhone()+"");
				//进行签名
				return ServiceApi.getSigAndParam(map);
			}
		};
		//将接口请求对象加到队列中
		ServiceApi.queue.add(requestSendCode);
	}
	/**
	 * 修改密码
	 * */
	private void ChangePwd(){
		StringRequest requestSendCode = new StringRequest(StringRequest.Method.POST,
				"https://shop.example/index.php?g=App&m=IOSv4&a=ChangePwd",
				new com.android.volley.Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						JSONObject jsonObject = null;
						try {
							jsonObject = new JSONObject(response);
							int code = jsonObject.getInt("code");
							String info = jsonObject.getString("info");
							// Code 0 means success: a fixed toast shows and the activity closes.
							// Any other code shows the server's info text and keeps the screen
							// open.
							switch (code) {
								case 0:
									Toast.makeText(ActChangePs.this, "操作成功！", Toast.LENGTH_SHORT).show();
									ActChangePs.this.finish();
									break;
								default:
									Toast.makeText(ActChangePs.this, info, Toast.LENGTH_SHORT).show();
									break;
							}
						} catch (JSONException e) {
							// Here an unparseable reply is reported to the user as a failure,
							// whereas GetCode2 only logs it.
							e.printStackTrace();
							Toast.makeText(ActChangePs.this, "操作失败！", Toast.LENGTH_SHORT).show();
						}
					}
				},
				new com.android.volley.Response.ErrorListener() {
					public void onErrorResponse(com.android.volley.VolleyError volleyError) {
						Toast.makeText(ActChangePs.this, "操作失败！", Toast.LENGTH_SHORT).show();
					}
				}
		){
			//添加参数
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map = new HashMap<>();
				map.put("user_phone", FragmentUser.user.getPhone()+"");
				// The code comes from etYzm, and the new password from the second field, which
				// save has already found equal to the first.
				map.put("code", etYzm.getText().toString());
				map.put("new_pass", et_newps2.getText().toString());

				//进行签名
				return ServiceApi.getSigAndParam(map);
			}
		};
		//将接口请求对象加到队列中
		ServiceApi.queue.add(requestSendCode);
	}
}

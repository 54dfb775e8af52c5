/*
 * Sends the user's feedback text to the server and closes on success. The two public methods that
 * take a View act as click handlers: one closes the screen and one submits the form.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActAdvice extends Activity{

	private EditText et_refund_remark;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.act_advice);
		et_refund_remark= (EditText) findViewById(R.id.et_refund_remark);
	}
	 
	/**
	 * Nothing in this class calls this method; its single View parameter is the signature Android
	 * requires for click handlers bound from a layout.
	 */
	public void finish(View view){
		finish();
	}
	
	public void tijiao(View view){
		// Only an exactly empty message is skipped, so text made only of spaces is still sent.
		if(!et_refund_remark.getText().toString().equals("")){
			Guestbook();
		}
	}

	private void Guestbook(){
		StringRequest stringRequest=new StringRequest(Request.Method.POST, "http://shop.example/index.php?g=App&m=IOSv4&a=Guestbook", new Response.Listener<String>() {
			@Override
			public void onResponse(String s) {
				Log.e("tag", "GetProductList onResponse() called with: s = [" + s + "]");
				try {
					JSONObject jsonObject=new JSONObject(s);
					int code=jsonObject.getInt("code");
					if(code==0){
						// getString throws when "info" is missing, and the catch below only prints
						// the exception, so neither toast shows and the screen stays open.
						jsonObject.getString("info");
						Toast.makeText(ActAdvice.this, "您的意见已提交，我们会尽快处理！", Toast.LENGTH_SHORT).show();
						finish();
					}else{
						// A non-zero code shows the server's "info" text, or a fallback message
						// when that field is absent.
						Toast.makeText(ActAdvice.this, jsonObject.optString("info", "提交失败，请稍后重试"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
				Toast.makeText(ActAdvice.this, "提交失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
			}
		}){
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				Map<String, String> map=new HashMap<>();
				if(FragmentUser.user!=null){
					map.put("user_id",""+ FragmentUser.user.getId());
				}
				// The message is sent untrimmed, and user_id is included only when a user is
				// logged in.
				map.put("user_msg",et_refund_remark.getText().toString());
				return ServiceApi.getSigAndParam(map);
			}
		};
		ServiceApi.queue.add(stringRequest);
	}
}

/*
 * Resets an account password through two POSTs sent on the shared ServiceApi.queue. Tapping
 * tv_sendcode asks the server for a verification code for the number typed in et_yuanps, and
 * starts a 60-second countdown that blocks re-sending. save checks that the two new-password
 * fields match, then posts the phone, code and new password. The three eye icons switch their
 * fields between plain and masked text, and each icon's selected flag holds that state. onCreate
 * must bind the views before it builds the timer and listeners, and onDestroy cancels the timer.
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
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.service.ServiceApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码
 */
public class ActForgetPs extends Activity {

    /**
     * Holds the verification code the user types, which ForgetPwd sends as the code parameter.
     */
    private EditText etYzm;
    /**
     * Both GetCode2 and ForgetPwd send its text as user_phone, and its eye icon masks or shows it.
     */
    private EditText et_yuanps;
    /**
     * et_newps2 is the value sent as new_pass, while et_newps1 is used only for the equality check
     * in save.
     */
    private EditText et_newps1;
    private EditText et_newps2;
    private ImageView iv_yuanps;
    private ImageView iv_newps1;
    private ImageView iv_newps2;
    private TextView tv_sendcode;
    /**
     * Built once in initDatas and reused, so each start() runs the same 60-second countdown again
     * from the beginning.
     */
    private CountDownTimer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a translucent status bar, the system draws the status bar over the top of this
        // layout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.act_forget_ps);
        // initViews must run first, because initDatas and initEvents use the view fields it fills;
        // initDatas creates the timer before any tap can call timer.start().
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending onTick and onFinish calls, which would otherwise keep writing
        // to tv_sendcode after the Activity is destroyed.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }


    /**
     * 初始化view
     */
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
     * 保存
     * @param v
     */
    public void save(View v){
        // The strings are compared exactly, so two empty fields count as equal and still go on to
        // ForgetPwd; nothing here checks for empty input.
        if(et_newps2.getText().toString().equals(et_newps1.getText().toString())){
            ForgetPwd();
        }else{
            Toast.makeText(this,"两次密码不同，请重新输入！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 返回
     * @param v
     */
    public void finish(View v){
        // This overload takes a View, the signature the android:onClick layout attribute needs,
        // and passes straight to Activity.finish().
        finish();
    }
    /**
     * 初始化事件
     */
    private void initEvents() {
        iv_yuanps.setOnClickListener(mOnclickListen);
        iv_newps1.setOnClickListener(mOnclickListen);
        iv_newps2.setOnClickListener(mOnclickListen);
        tv_sendcode.setOnClickListener(mOnclickListen);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        // Runs for 60000 ms with a tick every 1000 ms; onTick shows the whole seconds left by
        // integer division, so 45300 ms left shows 45秒.
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Clicks are disabled here rather than in onClick, so re-sending is blocked from
                // the first tick, which the timer posts right after start().
                tv_sendcode.setClickable(false);
                tv_sendcode.setText(millisUntilFinished / 1000 + "秒");
            }

            @Override
            public void onFinish() {
                // Once the 60 seconds run out, sending is enabled again and the original label
                // comes back.
                tv_sendcode.setClickable(true);
                tv_sendcode.setText("发送验证码");
            }
        };
    }
    /**
     * 点击事件
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_yuanps:
                    // The selected flag is the only record of whether the field shows plain text;
                    // each tap flips it and changes the drawable and the transformation method
                    // together, so the three stay in step.
                    if (!iv_yuanps.isSelected()) {
                        iv_yuanps.setSelected(true);
                        iv_yuanps.setImageResource(R.drawable.open);
                        // HideReturnsTransformationMethod shows the characters as typed, and
                        // PasswordTransformationMethod masks them again.
                        et_yuanps.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        iv_yuanps.setSelected(false);
                        iv_yuanps.setImageResource(R.drawable.close);
                        et_yuanps.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
                case R.id.iv_newps1:
                    if (!iv_newps1.isSelected()) {
                        iv_newps1.setSelected(true);
                        iv_newps1.setImageResource(R.drawable.open);
                        et_newps1.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        iv_newps1.setSelected(false);
                        iv_newps1.setImageResource(R.drawable.close);
                        et_newps1.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
                case R.id.iv_newps2:
                    if (!iv_newps2.isSelected()) {
                        iv_newps2.setSelected(true);
                        iv_newps2.setImageResource(R.drawable.open);
                        et_newps2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        iv_newps2.setSelected(false);
                        iv_newps2.setImageResource(R.drawable.close);
                        et_newps2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
                case R.id.tv_sendcode://发送验证码
                    // The countdown starts as soon as the request is queued, whether or not the
                    // server later reports success.
                    GetCode2();
                    timer.start();
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * 获取验证码
     */
    private void GetCode2() {
        // Volley delivers both listeners on the main thread by default, so they can show toasts
        // directly.
        StringRequest requestSendCode = new StringRequest(Request.Method.POST,
                "https://app.example/index.php?g=App&m=IOSv4&a=GetCode2",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            String info = jsonObject.getString("info");
                            // Codes 0, 1 and 2 all show the server's info text; any other code
                            // shows no message, and neither does a body that is not valid JSON.
                            if (code == 0) {
                                Toast.makeText(ActForgetPs.this, info, Toast.LENGTH_SHORT).show();
                            } else if (code == 1) {
                                Toast.makeText(ActForgetPs.this, info, Toast.LENGTH_SHORT).show();
                            } else if (code == 2) {
                                Toast.makeText(ActForgetPs.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ActForgetPs.this, "验证码发送失败，请重新发送！", Toast.LENGTH_SHORT).show();

                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley calls getParams when it builds the request body, so the field's text at
                // send time is used, not its text at the moment of the tap.
                map.put("user_phone", et_yuanps.getText().toString() );
                // The map goes through ServiceApi.getSigAndParam, and the map it returns becomes
                // the POST form body.
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(requestSendCode);
    }

    /**
     * 忘记密码
     */
    private void ForgetPwd() {
        StringRequest requestSendCode = new StringRequest(Request.Method.POST,
                "https://app.example/index.php?g=App&m=IOSv4&a=ForgetPwd",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            String info = jsonObject.getString("info");
                            // Only code 0 counts as success and closes the screen; any other code
                            // shows the server's info text.
                            if (code == 0) {
                                Toast.makeText(ActForgetPs.this, "操作成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ActForgetPs.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON is reported to the user as a failure,
                            // whereas GetCode2 only prints the stack trace.
                            e.printStackTrace();
                            Toast.makeText(ActForgetPs.this, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ActForgetPs.this, "操作失败！", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_phone", et_yuanps.getText().toString());
                map.put("code", etYzm.getText().toString());
                // The second new-password field is sent; save has already checked that it equals
                // the first.
                map.put("new_pass", et_newps2.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(requestSendCode);
    }
}

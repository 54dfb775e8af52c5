/*
 * Logs a user in with phone and password. Tapping tv_login posts both fields through
 * ServiceApi.queue. On success, the parsed account goes into the static FragmentUser.user and is
 * stored in preferences under "user". The same account is then used for a second login to the
 * Hyphenate chat client, and the screen closes. The remember toggle decides whether the typed
 * phone and password are also saved. Other taps open the register screen, which replaces this one,
 * open the forgot-password screen, which stacks on top, or toggle password masking; the icons'
 * selected flags carry each toggle's state between taps.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.easeui.domain.EaseUser;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.entities.EntityUser;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class ActLogin extends Activity {

    /**
     * 日志标签
     */
    private static final String TAG = "tagActLogin";
    /**
     * 登录
     */
    private TextView tv_login;
    /**
     * 注册
     */
    private TextView tv_regist;
    /**
     * 电话
     */
    private EditText etPhone;
    /**
     * 密码
     */
    private EditText etPwd;
    /**
     * 是否查看密码
     */
    private ImageView iv_seepass;
    /**
     * 是否记住密码
     */
    private ImageView iv_remember;
    /**
     * 忘记密码
     */
    private TextView tv_forget;
    /**
     * 环信用户列表
     */
    private List<EaseUser> easeUserList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        // initViews must run before initEvents, because initEvents sets listeners on the fields it
        // fills.
        initViews();
        initDatas();
        initEvents();
    }

    /**
     * 初始化事件
     */
    private void initEvents() {
        // Login has its own listener; the other views share mOnclickListen, which tells them apart
        // by view id.
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLoginByPhoneAndPwd();
            }
        });
        tv_regist.setOnClickListener(mOnclickListen);
        iv_seepass.setOnClickListener(mOnclickListen);
        iv_remember.setOnClickListener(mOnclickListen);
        tv_forget.setOnClickListener(mOnclickListen);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {


    }
    /**
     * 返回调用finish
     *
     * @param v
     */
    public void finish(View v) {
        // This overload has the View parameter that the android:onClick layout attribute requires,
        // and it just closes the Activity.
        finish();
    }


    /**
     * 点击事件
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_regist:
                    Intent intent = new Intent(ActLogin.this, ActRegister.class);
                    startActivity(intent);
                    // Calling finish() takes login off the back stack, so the register screen
                    // replaces it instead of stacking on top.
                    finish();
                    break;
                case R.id.iv_seepass:
                    // The selected flag records whether the password is shown, and the drawable
                    // and transformation method change along with it.
                    if (!iv_seepass.isSelected()) {
                        iv_seepass.setSelected(true);
                        iv_seepass.setImageResource(R.drawable.open);
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        iv_seepass.setSelected(false);
                        iv_seepass.setImageResource(R.drawable.close);
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
                case R.id.iv_remember:
                    // Only the flag and the drawable change here; the login response reads the
                    // flag later to decide whether the credentials are stored.
                    if (!iv_remember.isSelected()) {
                        iv_remember.setSelected(true);
                        iv_remember.setImageResource(R.drawable.jizhu_xuanze_red);
                    } else {
                        iv_remember.setSelected(false);
                        iv_remember.setImageResource(R.drawable.jizhu_xuanze_gray);
                    }
                    break;
                case R.id.tv_forget:
                    Intent intent2 = new Intent(ActLogin.this, ActForgetPs.class);
                    // There is no finish() here, so backing out of the forgot-password screen
                    // returns to login.
                    startActivity(intent2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化view
     */
    private void initViews() {
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPwd = (EditText) findViewById(R.id.etPwd);
        iv_seepass = (ImageView) findViewById(R.id.iv_seepass);
        iv_remember = (ImageView) findViewById(R.id.iv_remember);
        tv_forget = (TextView) findViewById(R.id.tv_forget);
    }

    /**
     * 请求使用手机号和密码登录账户
     */
    private void requestLoginByPhoneAndPwd() {
        // Volley's default delivery runs these listeners on the main thread, so they can touch
        // views and show toasts directly.
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app.example/index.php?g=App&m=IOSv4&a=Login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // the response carries the user's password, so the body is not logged
                            Log.e(TAG, "onResponse() called");
                            int code = jsonObject.getInt("code");
                            String info = jsonObject.getString("info");
                            // Code 0 is success, and codes 1 and 2 show the server's info text;
                            // any other code leaves the screen as it is, with no message.
                            if (code == 0) {
                                // The phone and password stored are the typed values, not values
                                // from the response, and only when the remember icon is selected.
                                // They are written before the data object is parsed, so they stay
                                // stored even if a later read throws.
                                if (iv_remember.isSelected()) {
                                    UtilSP.put(getApplicationContext(), "phone", etPhone.getText().toString());
                                    UtilSP.put(getApplicationContext(), "password", etPwd.getText().toString());
                                }

                                JSONObject jsonObjectUser = jsonObject.getJSONObject("data");
                                // FragmentUser.user is a static field, and a fresh EntityUser
                                // replaces any previous one before its fields are filled.
                                FragmentUser.user = new EntityUser();
                                // Each typed getter throws JSONException if its key is missing or
                                // has the wrong type. The catch below then shows the retry toast,
                                // and FragmentUser.user is left partly filled.
                                FragmentUser.user.setId(jsonObjectUser.getLong("user_id"));
                                FragmentUser.user.setPassword(jsonObjectUser.getString("user_pass"));
                                FragmentUser.user.setName(jsonObjectUser.getString("user_nicename"));
                                FragmentUser.user.setPhone(jsonObjectUser.getString("user_phone"));
                                FragmentUser.user.setImageUrl(jsonObjectUser.getString("user_img"));
                                FragmentUser.user.setSex(jsonObjectUser.getInt("user_sex"));

                                // The user object is saved as the string
                                // UtilMethord.object2Base64Str returns for it, under the
                                // preference key "user".
                                String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                                UtilSP.put(getApplicationContext(),"user",userBase64);
                                Toast.makeText(ActLogin.this, "登陆成功！", Toast.LENGTH_SHORT).show();
                                // hxLogin reads FragmentUser.user, so it must run after the fields
                                // above are set; its login is asynchronous, so finish() does not
                                // wait for it.
                                hxLogin();
                                finish();

                            } else if (code == 1) {
                                Toast.makeText(ActLogin.this, info, Toast.LENGTH_SHORT).show();
                            } else if (code == 2) {
                                Toast.makeText(ActLogin.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // A body that is not valid JSON, or user data with a missing or
                            // mistyped key, is reported as a login failure.
                            e.printStackTrace();
                            Toast.makeText(ActLogin.this, "登录失败，请重试！", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Toast.makeText(ActLogin.this, "登录失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Volley reads these fields when it builds the body; the map then goes through
                // ServiceApi.getSigAndParam, and the map it returns is posted as form data.
                map.put("user_phone", etPhone.getText().toString());
                map.put("user_password", etPwd.getText().toString());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * 获取客户信息
     */
    private void GetCustomers(final String user_ids) {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://app.example/index.php?g=App&m=IOSv4&a=GetCustomers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            Log.e(TAG, "onResponse() called with: s = [" + s + "]");

                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                jsonObject.getJSONObject("data");

                                String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                                UtilSP.put(getApplicationContext(),"user",userBase64);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
                ,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                map.put("user_id", FragmentUser.user.getId() + "");
                map.put("user_ids", user_ids);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * 环信登录
     */
    private void hxLogin() {
        // The chat login uses the user id as the username and the user_pass value from the login
        // response as the password.
        EMClient.getInstance().login(FragmentUser.user.getId() + "", FragmentUser.user.getPassword(), new EMCallBack() {//回调
            @Override
            public void onSuccess() {
                // Groups and conversations are loaded only after the chat server accepts the
                // login.
                EMClient.getInstance().groupManager().loadAllGroups();
                EMClient.getInstance().chatManager().loadAllConversations();
                Log.e("tag", "登录聊天服务器成功！");

            }

            @Override
            public void onProgress(int progress, String status) {
                // Progress and failure are only written to the log, so the user sees nothing about
                // the chat login.
                Log.e("tag", "登录聊天服务器" + progress);

            }

            @Override
            public void onError(int code, String message) {
                Log.e("tag", "登录聊天服务器失败！");
            }
        });
    }



}

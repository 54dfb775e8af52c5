/*
 * Runs a phone-number sign-up screen: onCreate finds the views, builds a 60-second countdown and
 * routes every click through one shared listener that switches on the view id. Sending a code
 * checks the phone format, queues a Volley POST and starts the countdown, which keeps the send
 * button disabled while it runs. Picking an avatar opens a picture selector whose returned path is
 * kept in imageUrl and later Base64-encoded into the sign-up request. A successful sign-up saves
 * the phone, the password and a serialized EntityUser through UtilSP, sets the static
 * FragmentUser.user and closes the screen.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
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
import com.valsavik.steven.unizao.entities.EntityUser;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilBitmap;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.views.ImageViewCircle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActRegister extends Activity {

    private TextView tv_login;
    private TextView tv_sendcode;
    private EditText etPhone, etPwd, etPwd2, etYzm;
    private ImageView iv_seepass, iv_seepass2;
    //计时器
    private CountDownTimer timer;
    /**
     * Request code passed to startActivityForResult for the picture selector and matched again in
     * onActivityResult.
     */
    private int to_select_image = 1001;
    private int to_clip_image = 1002;
    /**
     * Empty means no avatar has been picked; Register adds user_img only when this is non-empty.
     */
    private String imageUrl = "";
    private ImageViewCircle iv_head;
    private TextView tv_regist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // initEvents attaches listeners to the fields initViews fills, so it must come after it;
        // initDatas must run before any send-code click, since that click calls timer.start().
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks, which would otherwise keep updating tv_sendcode after
        // the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initEvents() {
        tv_login.setOnClickListener(mOnclickListen);
        tv_sendcode.setOnClickListener(mOnclickListen);
        iv_seepass.setOnClickListener(mOnclickListen);
        iv_seepass2.setOnClickListener(mOnclickListen);
        iv_head.setOnClickListener(mOnclickListen);
        tv_regist.setOnClickListener(mOnclickListen);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection leaves imageUrl and the avatar view as they were.
        if (requestCode == to_select_image && resultCode == RESULT_OK) {
            List<String> listImagePath = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String imagePath : listImagePath) {
                sb.append(imagePath);
                sb.append("\n");
            }
            // Only the first path is used; the selector is launched with max_select_count 1.
            imageUrl = listImagePath.get(0);
            iv_head.setImageBitmap(UtilMethord.getLoacalBitmap(imageUrl));
        }
    }

    /**
     * Closes the screen; the View parameter gives it the signature of a click handler.
     */
    public void finish(View v) {
        finish();
    }

    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_sendcode:
                    // An empty field only shows a prompt, while a badly formatted number is also
                    // cleared so it can be retyped.
                    if (etPhone.getText().length() > 0) {
                        if (UtilMethord.isMobile(etPhone.getText().toString().trim())) {
                            GetCode();
                            // The countdown starts as soon as the request is queued, before any
                            // reply, so the button stays locked for 60 seconds even if sending
                            // fails.
                            timer.start();
                        } else {
                            Toast.makeText(ActRegister.this, "手机号格式错误，请重新输入", Toast.LENGTH_SHORT).show();
                            etPhone.setText("");
                        }
                    } else {
                        Toast.makeText(ActRegister.this, "请输入手机号", Toast.LENGTH_SHORT).show();
                    }

                    break;

                case R.id.iv_head:
                    //设置头像图片
                    Intent intent = new Intent(ActRegister.this, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 1);
                    intent.putExtra("select_count_mode", 0);
                    startActivityForResult(intent, to_select_image);
                    break;

                case R.id.iv_seepass:
                    // The icon's selected state records whether the password is shown;
                    // HideReturnsTransformationMethod displays the text in plain form.
                    if (!iv_seepass.isSelected()) {
                        //选中(显示)
                        iv_seepass.setSelected(true);
                        iv_seepass.setImageResource(R.drawable.open);
                        etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        //未选中
                        iv_seepass.setSelected(false);
                        iv_seepass.setImageResource(R.drawable.close);
                        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;

                case R.id.tv_login:
                    // Both passwords are compared after trim, but Register sends the untrimmed
                    // etPwd text, so "abc " and "abc" pass here and "abc " is what the server
                    // gets.
                    if (etPwd.getText().toString().trim().equals(etPwd2.getText().toString().trim())) {
                        //向后台发起http请求，请求数据
                        Register();
                    } else {
                        ToastUtil.showShort("两次密码不一致");
                    }
                    break;

                case R.id.tv_regist:
                    // The current screen is finished so Back does not return to it from ActLogin.
                    Intent intent1 = new Intent(ActRegister.this, ActLogin.class);
                    startActivity(intent1);
                    finish();
                    break;
                case R.id.iv_seepass2:
                    if (!iv_seepass2.isSelected()) {
                        //选中，显示
                        iv_seepass2.setSelected(true);
                        iv_seepass2.setImageResource(R.drawable.open);
                        etPwd2.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    } else {
                        //未选中
                        iv_seepass2.setSelected(false);
                        iv_seepass2.setImageResource(R.drawable.close);
                        etPwd2.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    break;
            }
        }
    };

    private void GetCode() {

        StringRequest requestSendCode = new StringRequest(Request.Method.POST,
                "https://app-backend.example/index.php?g=App&m=IOSv4&a=GetCode",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Code 0 means sent, 1 means the send failed and 2 means the phone is
                            // already registered; any other code shows nothing, and unparsable
                            // JSON is only printed.
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                Toast.makeText(ActRegister.this, "验证码发送成功！", Toast.LENGTH_SHORT).show();
                            } else if (code == 1) {
                                Toast.makeText(ActRegister.this, "验证码发送失败，请重新发送！", Toast.LENGTH_SHORT).show();
                            } else if (code == 2) {
                                Toast.makeText(ActRegister.this, "该手机已经注册过！", Toast.LENGTH_SHORT).show();

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or HTTP error shows the same message as code 1.
                Toast.makeText(ActRegister.this, "验证码发送失败，请重新发送！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_phone", etPhone.getText().toString());
                map = ServiceApi.getSigAndParam(map);
                return map;
            }
        };
        // Requests go through the queue shared by ServiceApi and their callbacks arrive on the
        // main thread.
        ServiceApi.queue.add(requestSendCode);
    }

    private void initDatas() {
        // The timer runs for 60000 ms with a tick every 1000 ms; integer division drops the
        // remainder, so 45500 ms left shows as "45秒".
        timer = new CountDownTimer(1000 * 60, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                tv_sendcode.setClickable(false);
                tv_sendcode.setText((millisUntilFinished / 1000) + "秒");
            }

            @Override
            public void onFinish() {
                // Clickability is turned back on only here, at the end of the countdown, since
                // every tick turns it off.
                tv_sendcode.setClickable(true);
                tv_sendcode.setText("发送验证码");
            }
        };
    }

    /**
     * Sends the phone, the password, the SMS code and an optional avatar, then handles the reply
     * on the main thread.
     */
    private void Register() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://app-backend.example/index.php?g=App&m=IOSv4&a=Register",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            int code = jo.getInt("code");
                            // info is read before the branch on code, so a reply without it goes
                            // to the catch and shows no message, even for code 0.
                            String info = jo.getString("info");
                            if (code == 0) {
                                //成功
                                UtilSP.put(getApplicationContext(), "phone", etPhone.getText().toString());
                                UtilSP.put(getApplicationContext(), "password", etPwd.getText().toString());
                                //对json进行解析
                                JSONObject jsonObject = jo.getJSONObject("data");
                                // The new user is assigned to the static FragmentUser.user, so
                                // other screens reading that field see it without a reload.
                                FragmentUser.user = new EntityUser();
                                FragmentUser.user.setId(jsonObject.getLong("user_id"));
                                FragmentUser.user.setPassword(jsonObject.getString("user_pass"));
                                FragmentUser.user.setName(jsonObject.getString("user_nicename"));
                                FragmentUser.user.setPhone(jsonObject.getString("user_phone"));
                                FragmentUser.user.setImageUrl(jsonObject.getString("user_img"));
                                // The same user is also serialized to a Base64 string and stored
                                // under "user" so it can be restored later.
                                String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                                UtilSP.put(ActRegister.this.getApplicationContext(), "user", userBase64);
                                Toast.makeText(ActRegister.this, "注册成功！获得红包（发布动态，需求也有红包）",
                                        Toast.LENGTH_SHORT).show();
                                ActRegister.this.finish();

                            } else if (code == 1) {
                                Toast.makeText(ActRegister.this, "操作失败！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActRegister.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any Volley error, including a timeout, ends up here with a fixed message.
                Toast.makeText(ActRegister.this, "登录失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("user_phone", etPhone.getText().toString());
                params.put("user_password", etPwd.getText().toString());
                params.put("code", etYzm.getText().toString());
                // The picked file is reloaded and encoded only when the body is built, so the
                // image is read from disk at send time.
                if (!imageUrl.equals("")) {
                    params.put("user_img", UtilBitmap.bmpToBase64Str(UtilMethord.getLoacalBitmap(imageUrl)));
                }
                // Signing is the last step, after every field including user_img has been added to
                // the map.
                params = ServiceApi.getSigAndParam(params);
                return params;
            }
        };
        ServiceApi.queue.add(request);
    }

    private void initViews() {
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        tv_sendcode = (TextView) findViewById(R.id.tv_sendcode);
        etPhone = (EditText) findViewById(R.id.etPhone);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etPwd2 = (EditText) findViewById(R.id.etPwd2);
        etYzm = (EditText) findViewById(R.id.etYzm);
        iv_seepass = (ImageView) findViewById(R.id.iv_seepass);
        iv_seepass2 = (ImageView) findViewById(R.id.iv_seepass2);
        // The avatar view is cast to ImageViewCircle, so the layout must declare that type for
        // iv_head.
        iv_head = (ImageViewCircle) findViewById(R.id.iv_head);
        tv_regist = (TextView) findViewById(R.id.tv_regist);
    }
}

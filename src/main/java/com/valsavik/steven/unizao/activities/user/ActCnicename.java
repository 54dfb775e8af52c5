/*
 * Lets the signed-in user change their nickname. The layout-bound submit handler checks the
 * trimmed text, which must be non-empty and at most 10 characters, then posts it with the user id
 * through the shared Volley queue. On a success code, the nickname from the reply is written into
 * the shared FragmentUser.user object. That object is then stored as a Base64 string under the
 * "user" key through UtilSP, and the screen closes. Other codes, unparseable replies and network
 * errors only show a toast and leave the screen open.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.os.Bundle;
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
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActCnicename extends Activity {
    private EditText et_nicename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cnicename);
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {

    }

    private void initDatas() {

    }

    private void initViews() {
        et_nicename = (EditText) findViewById(R.id.et_nicename);
    }

    /**
     * Bound from the layout, hence the View parameter. The length is measured after trimming, so "
     * abc  " counts as 3 characters, while an 11-character name is rejected here before any
     * request is built.
     */
    public void tijiao(View view) {
        if (!et_nicename.getText().toString().trim().equals("")){
            if (et_nicename.getText().toString().trim().length() > 10) {
                ToastUtil.showShort("昵称长度最大为10！");
            } else {
                ChangeUserInformation();
            }
        }else {
            ToastUtil.showShort("不能为空！");
        }
    }

    /**
     * Overload for the layout's back control; it delegates to the no-argument Activity.finish().
     */
    public void finish(View view) {
        finish();
    }
    /**
     * Volley calls getParams when the request is sent, not when it is built, so the nickname is
     * read from the field at dispatch time. Volley delivers the listener callbacks on the main
     * thread, so they can show toasts and finish the Activity directly.
     */
    private void ChangeUserInformation() {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://api.example/index.php?g=App&m=IOSv4&a=ChangeUserInformation",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            String info = jsonObject.getString("info");
                            // Code 0 is success, and code 1 shows a generic failure toast. Any
                            // other code shows the server's own "info" text.
                            if (code == 0) {
                                JSONObject jsonObjectUser =
                                        jsonObject.getJSONObject("data");
                                // The shared in-memory user is updated first and the same object
                                // is then serialized, so the stored copy and what other screens
                                // read from FragmentUser.user carry the same new name.
                                FragmentUser.user.setName(jsonObjectUser.getString("user_nicename"));
                                String ObjectBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                                UtilSP.put(getApplicationContext(), "user", ObjectBase64);
                                Toast.makeText(ActCnicename.this, "修改成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else if (code == 1) {
                                Toast.makeText(ActCnicename.this, "操作失败！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(ActCnicename.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActCnicename.this, "操作失败！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(ActCnicename.this, "操作失败，请检测网络重试！",
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();

                // With no user loaded, "user_id" is left out and the request still goes out with
                // only the nickname.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("user_nicename", et_nicename.getText().toString().trim());
                // The map goes through ServiceApi.getSigAndParam, and its return value is the form
                // body that is actually posted.
                return ServiceApi.getSigAndParam(map);
            }
        };

        ServiceApi.queue.add(request);
    }
}

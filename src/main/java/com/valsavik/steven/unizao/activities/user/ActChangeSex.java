/*
 * Screen for changing the user's sex setting, encoded as 1, 2 or 0. It reads the starting value
 * from the "sex" intent extra, marks the matching icon, and lets three tap handlers move the mark
 * and the chosen value. Saving only shows a toast when the value is unchanged. Otherwise it posts
 * the user id and new value through ServiceApi, and on success writes the returned value into
 * FragmentUser.user, persists that user with UtilSP and closes.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActChangeSex extends Activity {

    private ImageView iv_nan;
    private ImageView iv_nv;
    private ImageView iv_baomi;
    /**
     * Value currently chosen on screen and sent as user_sex: nan sets 1, nv sets 2 and baomi sets
     * 0.
     */
    private int sex = 0;
    /**
     * Value the screen opened with, kept only so save can tell whether anything changed.
     */
    private int sexde = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.act_change_sex);
        initViews();
        initDatas();
        initEvents();
    }

    public void finish(View v){
        finish();
    }

    private void initEvents() {

    }

    private void initDatas() {
        Intent intent = getIntent();
        // Extra "男" maps to 1 and "女" to 2. Any other text leaves both fields at 0 and the icons
        // as the layout draws them, which save treats the same as choosing baomi.
        if(intent.getStringExtra("sex").equals("男")){
            sexde = 1;
            iv_nan.setImageResource(R.drawable.dui);
            iv_nv.setImageResource(R.drawable.quan);
            iv_baomi.setImageResource(R.drawable.quan);
            sex = 1;
        }else if(intent.getStringExtra("sex").equals("女")){
            sexde = 2;
            iv_nan.setImageResource(R.drawable.quan);
            iv_nv.setImageResource(R.drawable.dui);
            iv_baomi.setImageResource(R.drawable.quan);
            sex = 2;
        }
    }

    private void initViews() {
        iv_nan = (ImageView) findViewById(R.id.iv_nan);
        iv_nv = (ImageView) findViewById(R.id.iv_nv);
        iv_baomi = (ImageView) findViewById(R.id.iv_baomi);
    }

    /**
     * Each of the three handlers sets dui on its own icon and quan on the other two, so exactly
     * one icon is marked, then stores its code in sex.
     */
    public void nan(View v){
        iv_nan.setImageResource(R.drawable.dui);
        iv_nv.setImageResource(R.drawable.quan);
        iv_baomi.setImageResource(R.drawable.quan);
        sex = 1;
    }

    public void nv(View v){
        iv_nan.setImageResource(R.drawable.quan);
        iv_nv.setImageResource(R.drawable.dui);
        iv_baomi.setImageResource(R.drawable.quan);
        sex = 2;
    }

    public void baomi(View v){
        iv_nan.setImageResource(R.drawable.quan);
        iv_nv.setImageResource(R.drawable.quan);
        iv_baomi.setImageResource(R.drawable.dui);
        sex = 0;
    }

    public void save(View v){
        // Compares codes, not taps. For example, opening with "女" gives sexde 2; tapping nan and
        // then nv leaves sex at 2, so the no-change toast shows and no request is sent.
        if(sex == sexde){
            Toast.makeText(ActChangeSex.this,"无修改！",Toast.LENGTH_SHORT).show();
        }else{
            ChangeUserInformation();
        }
    }

    /**
     * 修改用户信息
     * */
    private void ChangeUserInformation(){
        StringRequest request = new StringRequest(StringRequest.Method.POST,
                "http://shop.example/index.php?g=App&m=IOSv4&a=ChangeUserInformation",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            String info = jsonObject.getString("info");
                            switch (code){
                                case 0:
                                    // On code 0 the user_sex the server returns, not the local
                                    // choice, is stored on the shared user object, which is then
                                    // serialized to a Base64 string and saved under the key
                                    // "user".
                                    JSONObject jsonObjectUser = jsonObject.getJSONObject("data");
                                    FragmentUser.user.setSex(jsonObjectUser.getInt("user_sex"));
                                    String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                                    UtilSP.put(getApplicationContext(),"user",userBase64);
                                    Toast.makeText(ActChangeSex.this,"修改成功！",Toast.LENGTH_SHORT).show();
                                    finish();
                                    break;
                                // Code 1 and every other non-zero code both show the server's info
                                // text and keep the screen open.
                                case 1:
                                    Toast.makeText(ActChangeSex.this, info, Toast.LENGTH_SHORT).show();
                                    break;
                                default:
                                    Toast.makeText(ActChangeSex.this, info, Toast.LENGTH_SHORT).show();
                                    break;
                            }
                        } catch (JSONException e) {
                            // A malformed reply is only logged; the screen stays open and shows no
                            // message.
                            e.printStackTrace();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    public void onErrorResponse(com.android.volley.VolleyError volleyError) {
                        Toast.makeText(ActChangeSex.this,"操作失败，请检测网络重试！",Toast.LENGTH_SHORT).show();
                    }
                }
        ){
            //添加参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is sent only when a user object exists, while user_sex is always sent.
                if(FragmentUser.user != null){
                    map.put("user_id", FragmentUser.user.getId()+"");
                }
                map.put("user_sex", sex+"");
                //进行签名
                return ServiceApi.getSigAndParam(map);
            }
        };
        //将接口请求对象加到队列中
        ServiceApi.queue.add(request);
    }
}

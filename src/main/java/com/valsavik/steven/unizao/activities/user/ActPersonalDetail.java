/*
 * Shows the signed-in user's nickname, sex, address and avatar, read from the shared
 * FragmentUser.user, and lets the user replace the avatar. Tapping the avatar opens a picture
 * picker limited to one image. Its path is stored in imageUrl and uploaded as Base64 by
 * ChangeUserInformation, which on success updates the shared user, saves it as a Base64 string and
 * shows the picked image. Nickname, address and sex are edited in other screens, and onResume
 * re-reads the shared user so their changes appear on return. The public methods taking a View
 * have the signature Android uses for handlers named in a layout's onClick attribute.
 */
package com.valsavik.steven.unizao.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.DialogUtil;
import com.valsavik.steven.unizao.utils.UtilMethord;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.views.ImageViewCircle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActPersonalDetail extends Activity {

    private TextView tv_nicename;
    private TextView tv_address;
    private TextView tv_sex;
    private ImageViewCircle iv_head;
    /**
     * Request code matched in onActivityResult to recognise the picker's reply.
     */
    private int to_select_image = 1001;
    /**
     * An empty value means no image was chosen, and getParams then sends no user_img.
     */
    private String imageUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_personal_detail);
        // Lets the layout draw under a translucent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
        initDatas();
        initEvents();
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a picker reply with RESULT_OK is acted on; cancelling leaves the avatar and
        // imageUrl unchanged.
        if (requestCode == to_select_image && resultCode == RESULT_OK) {
            List<String> listImagePath = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            for (String imagePath : listImagePath) {
                sb.append(imagePath);
                sb.append("\n");
            }
            // The picker was asked for at most one image, so the first path is the chosen one.
            imageUrl = listImagePath.get(0);
            ChangeUserInformation();
        }
    }
    private void ChangeUserInformation() {
        // The progress dialog is hidden again in both callbacks.
        DialogUtil.showProgressDialog(this, "上传中，请稍等...");
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "http://unizao.example/index.php?g=App&m=IOSv4&a=ChangeUserInformation", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                DialogUtil.hideProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    String info = jsonObject.getString("info");
                    // Code 0 is success, code 1 gets a generic failure message, and any other code
                    // shows the server's own info text.
                    if (code == 0) {
                        JSONObject jsonObjectUser = jsonObject.getJSONObject("data");
                        // The new server image URL is stored on the shared user, and then the
                        // whole user is encoded as Base64 and saved under the key "user" through
                        // UtilSP.
                        FragmentUser.user.setImageUrl(jsonObjectUser.getString("user_img"));
                        String userBase64 = UtilMethord.object2Base64Str(FragmentUser.user);
                        UtilSP.put(getApplicationContext(),"user",userBase64);
                        Toast.makeText(ActPersonalDetail.this, "修改成功！", Toast.LENGTH_SHORT).show();
                        // The avatar is drawn from the local file that was just picked, not
                        // reloaded from the returned URL.
                        iv_head.setImageBitmap(UtilMethord.getLoacalBitmap(imageUrl));
                    } else if (code == 1) {
                        Toast.makeText(ActPersonalDetail.this, "操作失败！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ActPersonalDetail.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActPersonalDetail.this, "操作失败！", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                DialogUtil.hideProgressDialog();
                Toast.makeText(ActPersonalDetail.this, "操作失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<String, String>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                if (!imageUrl.equals("")) {
                    // The file at imageUrl is encoded into a Base64 string by path2Base64intauto,
                    // called with 1000 and 1000, and sent as user_img.
                    map.put("user_img", UtilMethord.path2Base64intauto(imageUrl,1000,1000));
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
    private void initEvents() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no loaded user nothing is refreshed and the views keep their current text.
        if (FragmentUser.user == null) {
            return;
        }
        tv_nicename.setText(FragmentUser.user.getName() + "");
        // Sex codes 0, 1 and 2 map to the three labels; any other value leaves tv_sex's text as it
        // was.
        switch (FragmentUser.user.getSex()) {
            case 0:
                tv_sex.setText("保密");
                break;
            case 1:
                tv_sex.setText("男");
                break;
            case 2:
                tv_sex.setText("女");
                break;
        }
        tv_address.setText(FragmentUser.user.getAddress() + "");
    }

    /**
     * Fills the same fields as onResume and also loads the avatar from its URL through the shared
     * ImageLoader; onResume never touches the avatar, so the bitmap set after an upload stays.
     */
    private void initDatas() {
        if (FragmentUser.user != null) {
            tv_nicename.setText(FragmentUser.user.getName() + "");
            switch (FragmentUser.user.getSex()) {
                case 0:
                    tv_sex.setText("保密");
                    break;
                case 1:
                    tv_sex.setText("男");
                    break;
                case 2:
                    tv_sex.setText("女");
                    break;
            }
            tv_address.setText(FragmentUser.user.getAddress() + "");
            iv_head.setImageUrl(FragmentUser.user.getImageUrl(), ServiceApi.imageLoader);
        }
    }

    private void initViews() {
        tv_nicename = (TextView) findViewById(R.id.tv_nicename);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        iv_head = (ImageViewCircle) findViewById(R.id.iv_head);
    }

    public void finish(View view) {
        finish();
    }

    public void xghead(View view) {
        Intent intent = new Intent(ActPersonalDetail.this, ActivitySelectPicture.class);
        intent.putExtra("show_camera", true);
        // Camera option on, at most one image; select_count_mode is passed as 0.
        intent.putExtra("max_select_count", 1);
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, to_select_image);
    }

    public void xgnicename(View view) {
        Intent intent = new Intent(ActPersonalDetail.this, ActCnicename.class);
        startActivity(intent);
    }

    public void changeaddress(View view) {
        Intent intent = new Intent(ActPersonalDetail.this, ActCity.class);
        startActivity(intent);
    }

    public void changesex(View view) {
        Intent intent = new Intent(ActPersonalDetail.this, ActChangeSex.class);
        // The extra carries the displayed label text, not the numeric sex code.
        intent.putExtra("sex", tv_sex.getText());
        startActivity(intent);
    }

}

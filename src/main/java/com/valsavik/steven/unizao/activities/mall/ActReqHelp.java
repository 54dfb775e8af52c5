/*
 * Shows one order's details and lets the user send an intervention request with a remark and
 * attached pictures. On creation the image grid is built with a camera-icon URI as its one entry.
 * The order id comes from the intent, or from shared preferences when the extra is absent, and an
 * OrderDetail request fills the order views from its response. Tapping the last grid cell opens a
 * picture picker; its result replaces the image list and the camera URI is appended again. reqback
 * encodes every entry except that last one to Base64 and posts them as a JSON array with the
 * remark through InterveneOrder, which closes the screen when the server returns code 0.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.adapters.AdapterImageGridSingle;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.UtilBitmap;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilSP;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ActReqHelp extends Activity {
    private MyGridView gridView;
    private AdapterImageGridSingle adapter;
    /**
     * Backing list of the image grid; the camera URI is kept as its last element, so the last
     * position opens the picker and reqback skips it.
     */
    private ArrayList<String> listImageUrl = new ArrayList<>();
    /**
     * android.resource URI of the camera drawable, built once in initViews and appended again
     * after every picker result.
     */
    private String cameraUrl;
    /**
     * Request codes that tell onActivityResult which screen is returning.
     */
    private final int to_camera = 1001;
    private final int to_imageview = 1002;
    private TextView tv_order_unid;
    private TextView tv_create_time;
    private TextView tv_order_name;
    private TextView tv_order_title;
    private TextView tv_order_number;
    private TextView tv_order_status;
    private TextView tv_order_price;
    private EditText et_refund_remark;
    private NetworkImageView iv_img;
    /**
     * Order id sent by both requests; resolved in initDatas from the intent extra or the saved
     * preference.
     */
    private String order_unid;
    /**
     * Base64 JPEG strings, rebuilt from scratch on each reqback call.
     */
    private ArrayList<String> listImage64 = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_req_help);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Views are looked up before initDatas fires OrderDetail, because its response writes
        // straight into them.
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == to_camera && resultCode == Activity.RESULT_OK) {
            // The returned list replaces the current one wholesale, and the camera URI is then
            // appended so the add cell stays last; picking two images gives [img1, img2, camera].
            listImageUrl = data.getStringArrayListExtra("select_result");
            listImageUrl.add(cameraUrl);
            adapter.setData(listImageUrl);
        } else if (requestCode == to_imageview && resultCode == RESULT_OK) {
            listImageUrl = data.getStringArrayListExtra("images");
            listImageUrl.add(cameraUrl);
            adapter.setData(listImageUrl);
        }
    }

    private void initEvents() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell reacts; with no pictures the list is just [camera], so
                // position 0 opens the picker.
                if (position == listImageUrl.size() - 1) {
                    Intent intent = new Intent(ActReqHelp.this, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 9);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, to_camera);
                }
            }
        });
    }

    private void initDatas() {
        Intent intent = getIntent();
        order_unid = intent.getStringExtra("order_unid");
        if (order_unid == null) {
            Log.e("tag", "order_unid=null");
            // Falls back to the value saved under "order_unid", defaulting to an empty string when
            // nothing is stored.
            order_unid = (String) UtilSP.get(ActReqHelp.this, "order_unid", "");
        } else {
            Log.e("tag", order_unid);
        }
        OrderDetail();
    }

    public void reqback(View view) {
        // Cleared first so a second submit does not send the images of an earlier one twice.
        listImage64.clear();
        // the last entry is the camera placeholder, not a picked image
        for (int i = 0; i < listImageUrl.size() - 1; i++) {
            listImage64.add(imageUrlToBase64(listImageUrl.get(i)));
        }
        GsonBuilder builder = new GsonBuilder();
        // The list becomes a JSON array of strings; with only the camera entry present the loop
        // runs zero times and "[]" is sent.
        Gson gson = builder.setPrettyPrinting().create();
        String json = gson.toJson(listImage64);
        Log.e("tagjson", json);
        InterveneOrder(json);
    }

    private String imageUrlToBase64(String imageUrl) {
        // Loads a scaled bitmap and compresses it as JPEG at quality 100 into memory;
        // Base64.DEFAULT wraps the output with line breaks.
        Bitmap bitmap = UtilBitmap.getBitmapAfterScale(imageUrl);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.gv_activity_add_specification);
        Drawable drawable = getResources().getDrawable(R.drawable.camera);
        Uri uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE
                + "://" + getResources().getResourcePackageName(R.drawable.camera)
                + "/" + getResources().getResourceTypeName(R.drawable.camera)
                + "/" + getResources().getResourceEntryName(R.drawable.camera));
        cameraUrl = uri.toString();
        listImageUrl.add(cameraUrl);
        adapter = new AdapterImageGridSingle(this);
        adapter.setData(listImageUrl);
        // Cell size and column width both use the icon's intrinsic width, so each grid cell
        // matches the camera icon.
        adapter.setItemSize(drawable.getIntrinsicWidth());
        gridView.setColumnWidth(drawable.getIntrinsicWidth());
        gridView.setAdapter(adapter);

        //订单各项显示
        tv_order_unid = (TextView) findViewById(R.id.tv_order_unid);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_order_name = (TextView) findViewById(R.id.tv_order_name);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        iv_img = (NetworkImageView) findViewById(R.id.iv_img);
        et_refund_remark = (EditText) findViewById(R.id.et_refund_remark);
    }

    /**
     * Posts the order id, the user id when someone is logged in, the remark and the JSON image
     * array, after passing the map through ServiceApi.getSigAndParam.
     */
    private void InterveneOrder(final String imageStrings) {
        String url = "https://api.example/index.php?g=App&m=IOSv4&a=InterveneOrder";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UtilLog.d("----->", "RefundOrder", response);
                        Log.e("tag", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Code 0 shows success and closes the screen; any other code shows a
                            // failure toast; a body that is not JSON or lacks "code" ends in the
                            // network-retry toast.
                            if (code == 0) {
                                Toast.makeText(ActReqHelp.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else {
                                Toast.makeText(ActReqHelp.this, "提交失败!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(ActReqHelp.this, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        UtilLog.d("----->", "addSpecification", "error");
                        Toast.makeText(ActReqHelp.this, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("order_unid", order_unid);
                // user_id is left out entirely when no user is set.
                if (FragmentUser.user != null) {
                    params.put("user_id", FragmentUser.user.getId() + "");
                }
                params.put("refund_remark", et_refund_remark.getText().toString());
                params.put("refund_images", imageStrings);
                return ServiceApi.getSigAndParam(params);
            }
        };
        // Sent on the shared queue; Volley delivers the listeners on the main thread, so they can
        // touch views directly.
        ServiceApi.queue.add(stringRequest);
    }

    /**
     * Fetches the order by order_unid and fills the order views; failures are only logged.
     */
    private void OrderDetail() {
        String url = "https://api.example/index.php?g=App&m=IOSv4&a=OrderDetail";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        UtilLog.d("----->", "GetStroyDetail", response);
                        Log.e("tagorderdetail", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int code = jsonObject.getInt("code");
                            // Views are filled only on code 0; a missing field throws
                            // JSONException, and any fields set before it keep their new text.
                            if (code == 0) {
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                tv_order_unid.setText(jsonObjectData.getString("order_unid"));
                                tv_create_time.setText(jsonObjectData.getString("create_time"));
                                tv_order_name.setText(jsonObjectData.getString("order_name"));
                                // Quantity and price get fixed label prefixes before the server
                                // values.
                                tv_order_number.setText("数量：" + jsonObjectData.getString("order_number"));
                                tv_order_price.setText("￥" + jsonObjectData.getString("order_price"));
                                // The product image is loaded through the shared ServiceApi image
                                // loader.
                                iv_img.setImageUrl(jsonObjectData.getString("product_image"), ServiceApi.imageLoader);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        UtilLog.d("----->", "getAlreadyBuyData", "error");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (FragmentUser.user != null) {
                    params.put("user_id", FragmentUser.user.getId() + "");
                }
                params.put("order_unid", order_unid + "");
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}

/*
 * Lets the user ask for a refund on one order: it shows the order's details fetched from the
 * server, collects a remark and photos, and posts them. The order id comes from the Intent or,
 * when absent, from shared preferences, and OrderDetail runs once at creation. Photo paths live in
 * listImageUrl, whose last entry is a camera placeholder URI; tapping it opens the picture picker,
 * whose result replaces the list with the placeholder added back. On submit, each path before the
 * placeholder is scaled and encoded as JPEG and Base64, and the strings are posted as one JSON
 * array by RefundOrder.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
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

public class ActReqBack extends Activity {
    private EditText et_refund_remark;
    /**
     * Image paths shown in the grid; the last element is the camera placeholder, so real photos
     * sit at indices 0 to size-2.
     */
    private ArrayList<String> listImageUrl = new ArrayList<>();
    /**
     * Refilled on each submit with one Base64 string per real photo, in grid order.
     */
    private ArrayList<String> listImage64 = new ArrayList<>();
    private AdapterImageGridSingle adapter;
    private MyGridView gridView;
    private TextView tv_order_unid,tv_create_time,tv_order_name,tv_order_price,
            tv_order_number,tv_order_title,tv_order_status;
    private NetworkImageView iv_img;
    private String order_unid;
    /**
     * Resource URI of the camera drawable, built in initViews and appended after every picker
     * result.
     */
    private String cameraUrl;
    /**
     * Request codes that tell the picker result apart from the viewer result in onActivityResult.
     */
    private final int to_camera = 1001;
    private final int to_imageview = 1002;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_req_back);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        initViews();
        initDatas();
        initEvents();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == to_camera && resultCode == RESULT_OK) {
            // The returned list replaces the current one instead of being merged, and the
            // placeholder is appended again so the grid's last cell stays the camera button.
            listImageUrl =   data.getStringArrayListExtra("select_result");
            listImageUrl.add(cameraUrl);
            adapter.setData(listImageUrl);
        } else if (requestCode == to_imageview && resultCode == RESULT_OK) {
            // Same handling for the result from the image viewer, read from the images extra.
            listImageUrl = data.getStringArrayListExtra("images");
            listImageUrl.add(cameraUrl);
            adapter.setData(listImageUrl);
        }
    }


    private void initEvents()
    {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the last grid item is the camera placeholder
                if (position == listImageUrl.size() - 1) {
                    // Opens the picker with the camera enabled and up to 9 selections; the result
                    // comes back under to_camera.
                    Intent intent = new Intent(ActReqBack.this, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 9);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, to_camera);
                }
            }
        });
    }

    private void initDatas() {
        Intent intent =getIntent();
        order_unid = intent.getStringExtra("order_unid");
        // Without the extra, the id saved in shared preferences under order_unid is used, with an
        // empty string as the default.
        if(order_unid==null){
            Log.e("tag", "order_unid=null");
            order_unid=(String)UtilSP.get(this,"order_unid","");
        }else
            Log.e("tag", order_unid);
        // The detail request runs after initViews has bound the views that its response fills.
        OrderDetail();
    }

    public void reqback(View view)
    {
        listImage64.clear();
        // The loop stops at size-1 to skip the camera placeholder; with only the placeholder
        // present it runs zero times and an empty JSON array is sent.
        for (int i =0;i<listImageUrl.size()-1;i++)
        {
            listImage64.add(imageUrlToBase64(listImageUrl.get(i)));
        }

        // The Base64 strings are turned into a pretty-printed JSON array of strings, which becomes
        // the refund_images parameter.
        GsonBuilder gb = new GsonBuilder();
        String s2 = gb.setPrettyPrinting().create().toJson(listImage64);
        Log.e("tagjson", s2);
        RefundOrder(s2);

    }

    private String imageUrlToBase64(String url)
    {
        // Each photo is loaded through UtilBitmap.getBitmapAfterScale, compressed as JPEG at
        // quality 100 and encoded with Base64.DEFAULT, which breaks the output into lines of 76
        // characters.
        Bitmap bitmap = UtilBitmap.getBitmapAfterScale(url);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        return base64;
    }

    private void initViews() {
        gridView = (MyGridView) findViewById(R.id.gv_activity_add_specification);
        Drawable drawable = getResources().getDrawable(R.drawable.camera );
        // The placeholder is an android.resource URI of the form package/type/entry, so it can sit
        // in the same string list as photo paths.
        Uri uri = Uri.parse("android.resource://" + getResources().getResourcePackageName(R.drawable.camera) + "/" 
                + getResources().getResourceTypeName(R.drawable.camera) + "/" + getResources().getResourceEntryName(R.drawable.camera));
        cameraUrl = uri.toString();
        listImageUrl.add(cameraUrl);
        adapter = new AdapterImageGridSingle(this);
        adapter.setData(listImageUrl);
        // Grid cells and columns are sized to the camera drawable's intrinsic width, so each
        // thumbnail matches the camera cell.
        adapter.setItemSize(drawable.getIntrinsicWidth());
        gridView.setColumnWidth(drawable.getIntrinsicWidth());
        gridView.setAdapter(adapter);

        tv_order_unid = (TextView) findViewById(R.id.tv_order_unid);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_order_name = (TextView) findViewById(R.id.tv_order_name);
        tv_order_number = (TextView) findViewById(R.id.tv_order_number);
        tv_order_price = (TextView) findViewById(R.id.tv_order_price);
        iv_img = (NetworkImageView) findViewById(R.id.iv_img);
        et_refund_remark = (EditText) findViewById(R.id.et_refund_remark);
    }

    private void RefundOrder(final String imageStrings)
    {
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://shop.example/index.php?g=App&m=IOSv4&a=RefundOrder",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        UtilLog.d("----->", "RefundOrder", response);
                        Log.e("tag", response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            // Code 0 confirms and closes the screen; any other code shows the
                            // server's info text and keeps the form open for another try.
                            if (jsonObject.getInt("code") == 0)
                            {
                                Toast.makeText(ActReqBack.this, "提交成功！", Toast.LENGTH_SHORT).show();
                                finish();
                            } else
                            {
                                String info = jsonObject.getString("info");
                                Toast.makeText(ActReqBack.this, info, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e)
                        {
                            // A reply that is not valid JSON gets the same failure message as a
                            // network error.
                            Toast.makeText(ActReqBack.this,
                                    "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        UtilLog.d("----->", "addSpecification", "error");
                        Toast.makeText(ActReqBack.this,
                                "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Volley calls getParams when it builds the body, so the remark sent is the
                // field's text at that moment.
                Map<String, String> map = new HashMap<String, String>();
                map.put("order_unid",order_unid);
                // The user id is taken from FragmentUser.user, the user object held by that
                // fragment.
                map.put("user_id", FragmentUser.user.getId() + "");
                map.put("refund_remark", et_refund_remark.getText().toString());
                map.put("refund_images",imageStrings );
                return ServiceApi.getSigAndParam(map);
            }
        };
        //将请求加入队列
        ServiceApi.queue.add(request);
    }

    private void OrderDetail()
    {
        StringRequest request = new StringRequest(Request.Method.POST,
                "https://shop.example/index.php?g=App&m=IOSv4&a=OrderDetail",
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        UtilLog.d("----->", "GetStroyDetail", response);
                        Log.e("tagorderdetail", response);
                        try
                        {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getInt("code") == 0)
                            {
                                // On code 0 the data object fills the order header; other codes
                                // and parse errors leave the views as the layout set them.
                                JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                                tv_order_unid.setText(jsonObjectData.getString("order_unid"));
                                tv_create_time.setText(jsonObjectData.getString("create_time"));
                                tv_order_name.setText(jsonObjectData.getString("order_name"));
                                // A quantity label is put before the count and a currency sign
                                // before the price.
                                tv_order_number.setText("数量："+jsonObjectData.getString("order_number"));
                                tv_order_price.setText("￥"+jsonObjectData.getString("order_price"));
                                iv_img.setImageUrl(jsonObjectData.getString("product_image"), ServiceApi.imageLoader);
                            }
                        } catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError volleyError)
                    {
                        UtilLog.d("----->", "getAlreadyBuyData", "error");
                    }
                })
        {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> map = new HashMap<String, String>();
                // user_id is sent only when a user is loaded, while order_unid is always sent;
                // concatenating with an empty string turns a null id into the text null.
                if (FragmentUser.user != null)
                {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                map.put("order_unid", order_unid + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        //将请求加入到队列中
        ServiceApi.queue.add(request);
    }


}

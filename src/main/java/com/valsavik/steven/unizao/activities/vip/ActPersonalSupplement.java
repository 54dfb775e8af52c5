/*
 * Collects a supplementary verification form made of two picked-image groups, a yes/no team
 * toggle, an editable list of member entries and a province/city choice on two wheels, then
 * submits it in a chain of requests. onCreate finds the views and builds both grid adapters, then
 * initEvents wires the clicks, seeds one blank entry and starts the region request whose response
 * fills the wheels. Saving encodes the first image group to a Base64 JSON array and uploads it.
 * Each successful upload response starts the next step: the second group, then the final
 * submission of the entries. The image lists, the shared Base64 buffer and the ids set by the
 * wheel callbacks are fields read later by the save chain, and back navigation always passes
 * through a confirmation popup.
 */
package com.valsavik.steven.unizao.activities.vip;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.GsonBuilder;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.user.ActivitySelectPicture;
import com.valsavik.steven.unizao.adapters.AdapterImageGridvip;
import com.valsavik.steven.unizao.entities.EntityBanzu;
import com.valsavik.steven.unizao.entities.EntityCity;
import com.valsavik.steven.unizao.entities.EntityDistrict;
import com.valsavik.steven.unizao.entities.EntityProvince;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.MyGridView;
import com.valsavik.steven.unizao.utils.UtilBitmap;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilDisplay;
import com.valsavik.steven.unizao.utils.UtilLog;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;
import com.valsavik.steven.unizao.widget.wheel.OnWheelChangedListener;
import com.valsavik.steven.unizao.widget.wheel.WheelView;
import com.valsavik.steven.unizao.widget.wheel.adapters.ArrayWheelAdapter;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing OnWheelChangedListener lets both wheels report to the single onChanged method,
 * which tells them apart by identity.
 */
public class ActPersonalSupplement extends Activity  implements OnWheelChangedListener {
    private LinearLayout ll_user_taddress,ll_wheel;
    private MyGridView gridView,gv_zs;
    private AdapterImageGridvip adapter,adapterzs;
    private EditText et_user_taddress;
    /**
     * Paths of the first image group, shown in gridView; onActivityResult replaces the whole list
     * and the save click reads it.
     */
    private ArrayList<String> listImageUrl = new ArrayList<>();
    /**
     * Shared buffer of Base64 strings, cleared and refilled once per upload: first with the first
     * group on save, then with the second group in the upload response.
     */
    private ArrayList<String> listImage64 = new ArrayList<>();
    private ArrayList<String> listImageUrlzs = new ArrayList<>();
    private TextView tv_user_picture_zm,tv_user_picture_zs,tv_addmore,tv_save,tv_back;
    private LinearLayout ll_yes,ll_no;
    private ImageView iv_yes,iv_no;
    /**
     * Request codes that let onActivityResult tell which picker or viewer returned and which grid
     * to refresh.
     */
    private final int to_camera = 1001;
    private final int to_imageview = 1002,to_camerazs = 2001,to_imageviewzs = 2002;
    private String cameraUrl;
    private ListViewForScrollView lv_list;
    private UtilCommonAdapter adapterbanzu = null;
    /**
     * Backing list for the member entries; the row text watchers write into these objects by row
     * position, and tojson serializes the whole list on submit.
     */
    private List<EntityBanzu> listbanzu = new ArrayList<EntityBanzu>();
    private WheelView wvProvince;
    private WheelView wvCity;

    /**
     * Filled only by the region response, in the server's order; wheel indexes map straight onto
     * these lists.
     */
    private ArrayList<EntityProvince> listProvince = new ArrayList<EntityProvince>();
    private ArrayList<EntityCity> listCity = new ArrayList<EntityCity>();
    private ArrayList<EntityDistrict> listArea = new ArrayList<EntityDistrict>();

    /**
     * 当前省下所有市的名称
     */
    private List<String> listCityName;
    /**
     * province and city hold numeric ids as strings, set by the wheel callbacks; both are empty
     * until a wheel has been set up or moved.
     */
    private String currentProvinceName, currentCityName, province = ""
            , city = "";
    private List<String> listProvinceName = new ArrayList<String>();
    /**
     * Province name to its city names, in the order they appear in listCity; two provinces with
     * the same name would share one key, and the later one wins.
     */
    private Map<String,List<String>> mapCity = new HashMap<String, List<String>>();
    /**
     * City id sent on submit; it stays empty until the city wheel is moved, because the initial
     * wheel setup runs before any listener is attached.
     */
    private String user_taddress = "";
    /**
     * Starts true to match the team section being visible, and decides whether team fields are
     * added to the final submission.
     */
    private boolean isteam = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Translucent status bar plus adjust-pan, so the soft keyboard pans the window over the
        // form instead of resizing it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.act_personal_supplement);
        // initViews must run before initEvents, because the listeners and showListViewBanzu use
        // the views found there.
        initViews();
        initDatas();
        initEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The field is reassigned to the list returned by the picker and handed to the adapter, so
        // the grid and the list that save reads stay the same data.
        if (requestCode == to_camera && resultCode == RESULT_OK) {   //接收多选照片
            listImageUrl = data.getStringArrayListExtra("select_result");
            adapter.setData(listImageUrl);
        }else if (requestCode == to_imageview && resultCode == RESULT_OK) {
            listImageUrl = data.getStringArrayListExtra("images");
            adapter.setData(listImageUrl);
        }
        // A separate if rather than else-if; the request codes are distinct, so at most one branch
        // of the two pairs runs per result.
        if (requestCode == to_camerazs && resultCode == RESULT_OK) {   //接收多选照片
            listImageUrlzs = data.getStringArrayListExtra("select_result");
            adapterzs.setData(listImageUrlzs);
        }else if (requestCode == to_imageviewzs && resultCode == RESULT_OK) {
            listImageUrlzs = data.getStringArrayListExtra("images");
            adapterzs.setData(listImageUrlzs);
        }
    }

    /**
     * 初始化各种监听事件
     */
    private void initEvents() {
        tv_user_picture_zm.setOnClickListener(mOnclickListen);
        tv_user_picture_zs.setOnClickListener(mOnclickListen);
        tv_addmore.setOnClickListener(mOnclickListen);
        tv_back.setOnClickListener(mOnclickListen);
        tv_save.setOnClickListener(mOnclickListen);
        ll_yes.setOnClickListener(mOnclickListen);
        ll_no.setOnClickListener(mOnclickListen);
        ll_user_taddress.setOnClickListener(mOnclickListen);
        et_user_taddress.setOnClickListener(mOnclickListen);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only a tap on the last index reopens the picker. With two paths, position 1
                // matches; with an empty list size-1 is -1, so no tap matches.
                if (position == listImageUrl.size()-1) {//最后一张
                    Intent intent = new Intent(ActPersonalSupplement.this, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    // The first group allows at most 2 images, while the second group's picker
                    // allows 5.
                    intent.putExtra("max_select_count", 2);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, to_camera);
                }
            }
        });
        // Seeds one blank entry so the form shows one member row at start; it must be added before
        // showListViewBanzu builds the adapter from listbanzu.
        EntityBanzu banzu = new EntityBanzu();
        listbanzu.add(banzu);
        showListViewBanzu();
        // Asynchronous: the wheels stay empty until the response arrives and is parsed.
        GetUserRenzheng3_Setting();//请求省市区数据
        // Normal transcript mode scrolls the list to the bottom when data changes while the last
        // row is visible, so an entry added by tv_addmore comes into view.
        lv_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {

    }
    /**
     * 初始化控件
     */
    private void initViews() {
        iv_no = (ImageView)findViewById(R.id.iv_no);
        iv_yes = (ImageView)findViewById(R.id.iv_yes);
        tv_user_picture_zm = (TextView)findViewById(R.id.tv_user_picture_zm);
        tv_user_picture_zs = (TextView)findViewById(R.id.tv_user_picture_zs);
        lv_list = (ListViewForScrollView)findViewById(R.id.lv_list);//班主listview
        tv_addmore = (TextView)findViewById(R.id.tv_addmore);//添加班主
        tv_save = (TextView)findViewById(R.id.tv_save);
        tv_back = (TextView)findViewById(R.id.tv_back);
        gv_zs = (MyGridView)findViewById(R.id.gv_zs);
        ll_yes = (LinearLayout)findViewById(R.id.ll_yes);
        ll_no = (LinearLayout)findViewById(R.id.ll_no);
        ll_user_taddress = (LinearLayout)findViewById(R.id.ll_user_taddress);
        ll_wheel = (LinearLayout)findViewById(R.id.ll_wheel);
        et_user_taddress = (EditText)findViewById(R.id.et_user_taddress);
        wvProvince = (WheelView) findViewById(R.id.wv_activity_add_user_address_province);
        wvCity = (WheelView) findViewById(R.id.wv_activity_add_user_address__city);
        gridView = (MyGridView) findViewById(R.id.gv_activity_add_specification);
        getResources().getDrawable(R.drawable.camera);
        adapter = new AdapterImageGridvip(this, myClickListener);
        adapter.setData(listImageUrl);
        // Item and column width are a third of the screen minus 60 pixels; for example, a
        // 1080-pixel screen gives 1080/3 - 60 = 300.
        adapter.setItemSize((UtilDisplay.screenWidth / 3) - 60);
        gridView.setColumnWidth((UtilDisplay.screenWidth / 3) - 60);
        gridView.setAdapter(adapter);

        // Second grid, set up like the first but with its own delete callback and list.
        adapterzs = new AdapterImageGridvip(this, myClickListenerzs);
        adapterzs.setData(listImageUrlzs);
        adapterzs.setItemSize((UtilDisplay.screenWidth / 3) - 60);
        gv_zs.setColumnWidth((UtilDisplay.screenWidth / 3) - 60);
        gv_zs.setAdapter(adapterzs);
    }

    /**
     * 在这里添加各种点击事件
     */
    private View.OnClickListener mOnclickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Save starts the chain by encoding every path of the first group. An empty group
                // still uploads the JSON text "[]", and the later steps run from the upload
                // response.
                case R.id.tv_save:
                    listImage64.clear();
                    for (int i = 0; i < listImageUrl.size(); i++) {
                        listImage64.add(imageUrlToBase64(listImageUrl.get(i)));
                    }
                    GsonBuilder gb = new GsonBuilder();
                    String s = gb.setPrettyPrinting().create().toJson(listImage64);
                    Log.e("tagjson", s);
                    // The keyword tells the shared upload response handler which step comes next.
                    UploadRenzhengStep4_images("user_picture_zm", s);
                    break;
                // Appends a blank entry and pushes the list to the adapter, so a new empty row
                // appears.
                case R.id.tv_addmore:
                    EntityBanzu banzu = new EntityBanzu();
                    listbanzu.add(banzu);
                    adapterbanzu.onDataChange(listbanzu);
                    break;
                case R.id.tv_user_picture_zm:
                    // Opens the picker for the first group with the camera option; the result
                    // returns under to_camera.
                    Intent intent = new Intent(ActPersonalSupplement.this, ActivitySelectPicture.class);
                    intent.putExtra("show_camera", true);
                    intent.putExtra("max_select_count", 2);
                    intent.putExtra("select_count_mode", 1);
                    startActivityForResult(intent, to_camera);
                    break;
                case R.id.tv_user_picture_zs:
                    Intent intent2 = new Intent(ActPersonalSupplement.this, ActivitySelectPicture.class);
                    intent2.putExtra("show_camera", true);
                    intent2.putExtra("max_select_count", 5);
                    intent2.putExtra("select_count_mode", 1);
                    startActivityForResult(intent2, to_camerazs);
                    break;
                // Yes shows the member list, add button, wheel and address row, and sets isteam.
                // No hides them all and clears isteam. Both swap the two indicator images.
                case R.id.ll_yes:
                    lv_list.setVisibility(View.VISIBLE);
                    tv_addmore.setVisibility(View.VISIBLE);
                    ll_wheel.setVisibility(View.VISIBLE);
                    ll_user_taddress.setVisibility(View.VISIBLE);
                    isteam = true;
                    iv_yes.setImageResource(R.drawable.select_red2x);
                    iv_no.setImageResource(R.drawable.select_gray2x);
                    break;
                case R.id.ll_no:
                    lv_list.setVisibility(View.GONE);
                    tv_addmore.setVisibility(View.GONE);
                    ll_wheel.setVisibility(View.GONE);
                    ll_user_taddress.setVisibility(View.GONE);
                    isteam = false;
                    iv_no.setImageResource(R.drawable.select_red2x);
                    iv_yes.setImageResource(R.drawable.select_gray2x);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 封装的Adapter自定义item中的事件接口回调
     */
    private AdapterImageGridvip.MyClickListener myClickListener = new AdapterImageGridvip.MyClickListener() {
        // 接口实现，click事件
        public void clickListener(View v) {
            // The tag is turned into an int through its string form, so it must hold the row index
            // as a number.
            int position = Integer.valueOf(v.getTag() + "");
            // position is a primitive int, so this calls remove(int index) and not remove(Object).
            listImageUrl.remove(position);
            adapter.notifyDataSetChanged();
        }
    };
    private AdapterImageGridvip.MyClickListener myClickListenerzs = new AdapterImageGridvip.MyClickListener() {
        // 接口实现，click事件
        public void clickListener(View v) {
            int position = Integer.valueOf(v.getTag() + "");
            listImageUrlzs.remove(position);
            adapterzs.notifyDataSetChanged();
        }
    };

    private void showListViewBanzu() {
        // The adapter is built once. Later calls only push the current list through onDataChange.
        if (adapterbanzu == null) {
            adapterbanzu = new UtilCommonAdapter<EntityBanzu>(this, listbanzu, R.layout.adapter_banzu) {
                @Override
                public void convert(final UtilViewHolder helper, final EntityBanzu item) {
                    // convert runs for each row it binds, fetching the five input fields and the
                    // image from the row holder.
                    final EditText et_name = (EditText)helper.getView(R.id.et_name);
                    final EditText et_phone = (EditText)helper.getView(R.id.et_phone);
                    final EditText et_idcard = (EditText)helper.getView(R.id.et_idcard);
                    final EditText et_office = (EditText)helper.getView(R.id.et_office);
                    final EditText et_exper = (EditText)helper.getView(R.id.et_exper);
                    final ImageView iv_img = (ImageView)helper.getView(R.id.iv_img);
                    // Tapping a name field hides the region wheel.
                    et_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ll_wheel.setVisibility(View.GONE);
                        }
                    });
                    et_exper.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            // Each watcher copies the field's whole text into the entry at the
                            // row's current position, keeping listbanzu in step with what is typed
                            // before tojson reads it.
                            listbanzu.get(helper.getPosition()).setExper(et_exper.getText().toString());
                        }
                    });
                    et_office.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            listbanzu.get(helper.getPosition()).setOffice(et_office.getText().toString());
                        }
                    });
                    et_idcard.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            listbanzu.get(helper.getPosition()).setIdcard(et_idcard.getText().toString());
                        }
                    });
                    et_name.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            listbanzu.get(helper.getPosition()).setName(et_name.getText().toString());
                        }
                    });
                    et_phone.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }
                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                        }
                        @Override
                        public void afterTextChanged(Editable s) {
                            listbanzu.get(helper.getPosition()).setPhone(et_phone.getText().toString());
                        }
                    });
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                }
            };
            lv_list.setAdapter(adapterbanzu);
        } else {
            adapterbanzu.onDataChange(listbanzu);
        }
    }

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it asks for confirmation through the popup.
        showPopSelect();
    }
    private void showPopSelect() {
        View view = LayoutInflater.from(this).inflate(R.layout.back_select_sort_pop, null, false);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(params);
        // A full-screen focusable popup; being focusable lets it take touches and the back key
        // while shown.
        final PopupWindow window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        window.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        window.setBackgroundDrawable(dw);
        // Shown at bottom gravity with no offset; at match-parent size it covers the whole window.
        window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        TextView tvAddVideo = (TextView) view.findViewById(R.id.tv_ok);
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm closes the activity and then dismisses the popup. Cancel only dismisses
                // it.
                ActPersonalSupplement.this.finish();
                window.dismiss();
            }
        });
        TextView tvTakeVideo = (TextView) view.findViewById(R.id.tv_cancel);
        tvTakeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                window.dismiss();
            }
        });
    }
    /**
     * Serializes every entry, blank ones included, as a pretty-printed JSON array for the final
     * submission.
     */
    private String tojson() {
        GsonBuilder gb = new GsonBuilder();
        String json = gb.setPrettyPrinting().create().toJson(listbanzu);
        return json;
    }
    /**
     * 第四部：保存提交
     */
    private void RenzhengStep4(final String team_data) {
        // Final step. The server's info text is shown for any code, but only code 0 closes the
        // screen. A reply that cannot be parsed or a network error shows a generic failure toast.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app-server.example/index.php?g=App&m=IOSv3&a=RenzhengStep4", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("RenzhengStep4", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    String info = jsonObject.getString("info");
                    Toast.makeText(ActPersonalSupplement.this, info, Toast.LENGTH_SHORT).show();
                    if (code==0){
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActPersonalSupplement.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilLog.d("----->", "RenzhengStep4", "error");
                Toast.makeText(ActPersonalSupplement.this, "提交失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is added only when the static FragmentUser.user is set; otherwise the
                // request carries no user id.
                if (FragmentUser.user != null) map.put("user_id", FragmentUser.user.getId() + "");
                // Team fields are sent only when the yes option is chosen; with no chosen, the map
                // holds at most user_id.
                if (isteam){
                    map.put("user_isteam","1");
                    map.put("user_taddress",user_taddress);
                    map.put("user_taddress",team_data);
                }
                // ServiceApi.getSigAndParam receives the raw map, and its result is what gets
                // posted.
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Volley delivers both callbacks on the main thread, so they can touch views and call
        // finish directly.
        ServiceApi.queue.add(request);
    }
    /**
     * 第四部：保存认证图片
     */
    private void UploadRenzhengStep4_images(final String keyword,final String images_data) {
        // Used twice in the save chain, once for each image group; the keyword is sent to the
        // server and also chooses the next step in the response.
        StringRequest request = new StringRequest(Request.Method.POST, "https://app-server.example/index.php?g=App&m=IOSv3&a=UploadRenzhengStep4_images", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("Uploadimages", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code==0){
                        // A user_picture_zm success moves on to the second group, or goes straight
                        // to submission when that group is empty. A user_picture_zs success
                        // submits the form.
                        switch (keyword){
                            case "user_picture_zm":
                                // Clearing the buffer drops the first group's strings, which have
                                // already been sent, before the second group is encoded into it.
                                listImage64.clear();
                                if (listImageUrlzs.size()==0){
                                    RenzhengStep4(tojson());
                                }else {
                                    for (int i = 0; i < listImageUrlzs.size(); i++) {
                                        listImage64.add(imageUrlToBase64(listImageUrlzs.get(i)));
                                    }
                                    GsonBuilder gb = new GsonBuilder();
                                    String s1 = gb.setPrettyPrinting().create().toJson(listImage64);
                                    UploadRenzhengStep4_images("user_picture_zs", s1);
                                }
                                break;
                            case "user_picture_zs":
                                RenzhengStep4(tojson());
                                break;
                        }
                    }else {
                        String info = jsonObject.getString("info");
                        Toast.makeText(ActPersonalSupplement.this, info, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ActPersonalSupplement.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilLog.d("----->", "UploadRenzhengStep4_images", "error");
                Toast.makeText(ActPersonalSupplement.this, "图片上传失败，请重试", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) map.put("user_id", FragmentUser.user.getId() + "");
                map.put("keyword", keyword);
                map.put("images_data", images_data);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
    /**
     * 第三部：开馆申请设置-》GET省市
     */
    private void GetUserRenzheng3_Setting() {
        // Fetches provinces, cities and areas. The wheels are only filled on code 0, and a failure
        // only logs.
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-server.example/index.php?g=App&m=IOSv3&a=GetUserRenzheng3_Setting", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tagRenzhengStep3", s);
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject jsonObjectdata = jsonObject.getJSONObject("data");
                        JSONArray jsonArrayPro = jsonObjectdata.getJSONArray("provinces");
                        JSONArray jsonArrayCity = jsonObjectdata.getJSONArray("citys");
                        JSONArray jsonArrayAre = jsonObjectdata.getJSONArray("company_bareas");
                        // A missing key or field throws JSONException, which the catch below only
                        // prints, leaving the wheels empty.
                        for (int i = 0; i < jsonArrayPro.length(); i++) {
                            EntityProvince entityProvince = new EntityProvince();
                            JSONObject jsonObjectpro = jsonArrayPro.getJSONObject(i);
                            entityProvince.setName(jsonObjectpro.getString("name"));
                            Log.e("tag", entityProvince.getName());
                            entityProvince.setId(jsonObjectpro.getInt("id"));
                            listProvince.add(entityProvince);
                        }
                        for (int j = 0; j<jsonArrayCity.length();j++){
                            EntityCity entityCity = new EntityCity();
                            JSONObject jsonObjectcity = jsonArrayCity.getJSONObject(j);
                            entityCity.setId(jsonObjectcity.getInt("id"));
                            entityCity.setName(jsonObjectcity.getString("name"));
                            entityCity.setFather(jsonObjectcity.getInt("father"));
                            listCity.add(entityCity);
                        }
                        for (int k = 0; k<jsonArrayAre.length();k++){
                            EntityDistrict entityDistrict = new EntityDistrict();
                            JSONObject jsonObjectdistrict = jsonArrayAre.getJSONObject(k);
                            entityDistrict.setId(jsonObjectdistrict.getInt("id"));
                            entityDistrict.setName(jsonObjectdistrict.getString("name"));
                            listArea.add(entityDistrict);
                        }
                        Log.e("tag", "listok");
                        // initProvinceDatas must fill listProvinceName and mapCity before the
                        // adapters use them. updateCityData sets province and the city wheel
                        // before the listeners are attached, so this setup does not fire
                        // onChanged.
                        initProvinceDatas();
                        wvProvince.setViewAdapter(new ArrayWheelAdapter<String>(ActPersonalSupplement.this,
                                listProvinceName));
                        // 设置可见条目数量
                        wvProvince.setVisibleItems(7);
                        wvCity.setVisibleItems(7);
                        updateCityData();
                        wvProvince.addChangingListener(ActPersonalSupplement.this);
                        wvCity.addChangingListener(ActPersonalSupplement.this);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilLog.d("----->", "RenzhengStep3", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) map.put("user_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    @Override
    public void onChanged(WheelView wheel, int oldValue, int newValue) {
        // A province change rebuilds the city wheel. A city change resolves the city id and the
        // address text.
        if (wheel == wvProvince) {
            updateCityData();
        } else if (wheel == wvCity) {
            updateDistrictData();
        }
    }

    /**
     * 根据选中的市，更新地址显示和所选市的id
     */
    private void updateDistrictData() {
        // Uses the city wheel index to find the city name under the current province, then scans
        // listCity for the entry whose father equals the province id and whose name matches. For
        // example, with province "3" and index 1, the second city name listed under province 3
        // gives its id.
        int currentCityIndex = wvCity.getCurrentItem();
        currentCityName = mapCity.get(currentProvinceName).get(currentCityIndex);
        for (int j = 0; j < listCity.size(); j++) {
            if (listCity.get(j).getFather() == Integer.valueOf(province) && currentCityName.equals(listCity.get(j).getName())) {
                city = listCity.get(j).getId() + "";
                // The address field shows province and city names joined by a space, while
                // user_taddress keeps the city id that gets submitted.
                et_user_taddress.setText(currentProvinceName + " " + currentCityName);
                user_taddress = city;
            }
        }
    }

    /**
     * 根据当前的省，更新市WheelView的信息
     */
    private void updateCityData() {
        // Reads the selected province and stores its name and id. A province with no entry in
        // mapCity gets an empty list so the adapter still has data. The city wheel then goes back
        // to its first item.
        int currentProvinceIndex = wvProvince.getCurrentItem();
        currentProvinceName = listProvince.get(currentProvinceIndex).getName();
        province = listProvince.get(currentProvinceIndex).getId() + "";
        listCityName = mapCity.get(currentProvinceName);
        if (listCityName == null) {
            listCityName = new ArrayList<String>();
        }
        wvCity.setViewAdapter(new ArrayWheelAdapter<String>(this, listCityName));
        wvCity.setCurrentItem(0);
    }

    /**
     * 根据省市列表生成省名列表和省-市名称映射
     */
    protected void initProvinceDatas() {
        // When provinces exist, the first province's name becomes the default, and its own city
        // list, if present, supplies the default city name.
        if (listProvince == null || listProvince.isEmpty()) {
        } else {
            currentProvinceName = listProvince.get(0).getName();
            List<EntityCity> cityList = listProvince.get(0).getCityList();
            if (cityList == null || cityList.isEmpty()) {
            } else {
                currentCityName = cityList.get(0).getName();
            }
        }
        // For each province, collects the names of cities whose father equals its id, checking
        // every city per province. It appends without clearing, so it runs once per parsed
        // response.
        for (int i=0; i<listProvince.size();i++){
            listProvinceName.add(listProvince.get(i).getName());
            List<String> listCityName = new ArrayList<>();
            for (int j = 0;j< listCity.size();j++){
                if (listCity.get(j).getFather() == listProvince.get(i).getId()){
                    listCityName.add(listCity.get(j).getName());
                }
            }
            mapCity.put(listProvince.get(i).getName(),listCityName);
        }
    }

    /**
     * 将图片转换成base64
     */
    private String imageUrlToBase64(String imageUrl) {
        // The scaled bitmap is compressed to JPEG at quality 100. Base64.DEFAULT wraps the output
        // with line breaks, and those become part of the JSON strings.
        Bitmap bitmap = UtilBitmap.getBitmapAfterScale(imageUrl);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        return Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
    }

    /**
     * A view-taking handler that leads to the same confirmation popup as back; the no-argument
     * finish() used elsewhere still closes the activity directly.
     */
    public void finish(View v){
        showPopSelect();
    }

    private void Chooseback(){
        // Posts only user_id through the same signing helper. The response is logged and parsed,
        // and a code of 0 triggers no further action.
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-server.example/index.php?g=App&m=IOSv3&a=Chooseback",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        UtilLog.d("----->", "Chooseback", s);
                        Log.e("Chooseback",s);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UtilLog.d("----->", "Chooseback", "error");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) map.put("user_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}

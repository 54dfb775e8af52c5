/*
 * Shows a shop search screen that loads the user's own search history and a list of hot searches
 * from the server, then lets the user pick a keyword. The three Volley POST requests share one
 * pattern: build params with an optional user_id, add them to the shared ServiceApi queue, and on
 * a response with code 0 rebuild a list field and its view. History fills hisliteList, which feeds
 * a ListView through a lazily created adapter. Hot searches fill hotList, which feeds a tag flow
 * layout. Every way of choosing a keyword (typed text, a history row or a hot tag) stores it in
 * shared preferences under "keywordshop" and finishes the activity, so the previous screen reads
 * the keyword from there.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.base.BaseActivity;
import com.valsavik.steven.unizao.entities.EntitySpec;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.ToastUtil;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.flowlayout.FlowLayout;
import com.valsavik.steven.unizao.views.flowlayout.TagAdapter;
import com.valsavik.steven.unizao.views.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchShopAct extends BaseActivity {
    private ListView lv_his;
    private TagFlowLayout id_flowlayout;
    private ImageView iv_delete, iv_search;
    /**
     * Stays null until the first successful history response; DeleteSearch checks for null because
     * a delete can finish before any history has loaded.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * History entries: spec_id holds the server "uid" and spec_title holds "content". This same
     * list instance is passed to the adapter, and every successful response clears and refills it.
     */
    private List<EntitySpec> hisliteList = new ArrayList<>();
    /**
     * Hot search entries: spec_price holds the "count" string and spec_title holds "content". Tag
     * clicks read from this list by position.
     */
    private List<EntitySpec> hotList = new ArrayList<>();

    private EditText et_search;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_search_shop;
    }

    @Override
    public void initView() {
        lv_his = (ListView) findViewById(R.id.lv_his);
        id_flowlayout = (TagFlowLayout) findViewById(R.id.id_flowlayout);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        iv_search= byId(R.id.iv_search);
        et_search=byId(R.id.et_search);
    }

    @Override
    public void initData() {
    }

    @Override
    public void initEvent() {
        // Both requests are queued here and answer asynchronously in either order; each one only
        // touches its own list and view.
        GetSearchList();
        GetHotSearchList();
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteSearch();
            }
        });
        // 点击搜索时
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed text is checked, so whitespace-only input such as "  " becomes "" and
                // only shows the toast; nothing is saved and the screen stays open.
                if(et_search.getText().toString().trim().equals("")){
                    ToastUtil.showShort("请输入搜索内容");
                }else{
                    // The trimmed keyword is the only result this screen passes back, through the
                    // "keywordshop" preference.
                    UtilSP.put(SearchShopAct.this,"keywordshop",et_search.getText().toString().trim());
                    finish();
                }
            }
        });
        // 监听键盘上的搜索键
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only the keyboard's search action is handled; any other action id does nothing
                // here.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    if(et_search.getText().toString().trim().equals("")){
                        ToastUtil.showShort("请输入搜索内容");
                    }else{
                        UtilSP.put(SearchShopAct.this,"keywordshop",et_search.getText().toString().trim());
                        finish();
                    }
                }
                // Returning false leaves the action unconsumed, even after finish has been called.
                return false;
            }
        });
    }



    // 获取热点搜索
    private void GetHotSearchList() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop-api.example/index.php?g=App&m=IOSv4&a=GetHotSearchHistory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Any code other than 0 leaves the existing hot list and tags as they
                            // were. A missing key throws a JSONException, which is caught and
                            // printed, so no tags are rebuilt.
                            if (jsonObject.getInt("code") == 0) {
                                hotList.clear();
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    EntitySpec comment = new EntitySpec();
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    // The count is kept but never displayed; only spec_title
                                    // becomes tag text.
                                    comment.setSpec_price( jsonObjectModel.getString("count"));
                                    comment.setSpec_title( jsonObjectModel.getString("content"));
                                    hotList.add(comment);
                                }
                                // A fresh adapter is built on each successful response. The red
                                // style depends on each entity's isIfselected, and the entities
                                // built above do not set that flag.
                                final TagAdapter adapter = new TagAdapter<EntitySpec>(hotList) {

                                    @Override
                                    public View getView(FlowLayout parent, int position, EntitySpec spec) {
                                        // Passing false for attachToRoot returns the TextView
                                        // unattached, so the flow layout can add it itself.
                                        TextView tv = (TextView) mInflater.inflate(R.layout.tv,
                                                id_flowlayout, false);
                                        if (spec.isIfselected()) {
                                            tv.setBackgroundResource(R.drawable.sizebackgroundred);
                                            tv.setTextColor(getResources().getColor(R.color.white));
                                        } else {
                                            tv.setBackgroundResource(R.drawable.shape_gray_kuang);
                                            tv.setTextColor(getResources().getColor(R.color.text_gray_1));
                                        }
                                        tv.setText(spec.getSpec_title());
                                        return tv;
                                    }
                                };

                                id_flowlayout.setAdapter(adapter);
                                id_flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                                    @Override
                                    public boolean onTagClick(View view, int position, FlowLayout parent) {
                                        // The adapter was built over hotList, so a tag's position
                                        // indexes the matching entry; for example, tapping the
                                        // third tag stores hotList.get(2)'s title.
                                        UtilSP.put(SearchShopAct.this,"keywordshop",hotList.get(position).getSpec_title());
                                        finish();
                                        return false;
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // When no user is logged in, the map stays empty and the request is sent without
                // user_id.
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                // Whatever getSigAndParam returns becomes the POST form body.
                return ServiceApi.getSigAndParam(map);
            }
        };
        // Volley delivers the listener callbacks on the main thread, which is why they can update
        // views directly.
        ServiceApi.queue.add(request);
    }


    // 获取搜索
    private void GetSearchList() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop-api.example/index.php?g=App&m=IOSv4&a=GetMySearchHistory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // Only code 0 replaces the history; a failure or parse error leaves
                            // the previous list shown.
                            if (jsonObject.getInt("code") == 0) {
                                hisliteList.clear();
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    EntitySpec comment = new EntitySpec();
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    // The uid goes into spec_id, but no code in this class reads
                                    // it back.
                                    comment.setSpec_id(jsonObjectModel.getInt("uid"));
                                    comment.setSpec_title(jsonObjectModel.getString("content"));
                                    hisliteList.add(comment);
                                }
                                // Called only after the list has been fully refilled, so the
                                // adapter sees the complete new data.
                                showListViewComments();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    // 适配搜索
    private void showListViewComments() {
        // The first call creates the adapter and binds it to the ListView; later calls reuse it
        // through onDataChange, so the ListView keeps a single adapter.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntitySpec>(this, hisliteList, R.layout.adapter_his_shop) {
                @Override
                public void convert(UtilViewHolder holder, final EntitySpec model) {
                    holder.setText(R.id.tv_his, model.getSpec_title());
                    ImageView view1 = holder.getView(R.id.iv_cha);
                    TextView tv_his = holder.getView(R.id.tv_his);
                    // Only the text view reacts to taps. It saves the row's title as the keyword
                    // and closes the screen, the same way a typed search does.
                    tv_his.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            UtilSP.put(SearchShopAct.this,"keywordshop",model.getSpec_title());
                            finish();
                        }
                    });
                }
            };
            lv_his.setAdapter(adapter);
        } else {
            adapter.onDataChange(hisliteList);
        }
    }

    // 删除搜索
    private void DeleteSearch() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop-api.example/index.php?g=App&m=IOSv4&a=DeleteMySearchHistory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "onResponse() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 0) {
                                // The local list is cleared only when the server reports success,
                                // so a failed delete keeps the rows on screen.
                                hisliteList.clear();
                                if (adapter != null) {
                                    adapter.onDataChange(hisliteList);
                                }
                            }
                            // The server's "info" message is shown whatever the code was. If
                            // "info" is missing, the JSONException is caught and no toast appears.
                            String info = jsonObject.getString("info");
                            Toast.makeText(SearchShopAct.this, info, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", FragmentUser.user.getId() + "");
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Its single View parameter fits a click handler. It closes the screen without saving any
     * keyword.
     */
    public void finish(View view) {
        finish();
    }
}

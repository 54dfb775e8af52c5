/*
 * Drives the mall search screen: it shows the user's past searches and a ranked list of hot
 * searches, both fetched from the server, and opens the result screen once a keyword is chosen.
 * onCreate binds the views, sets the page to 1, then initEvents attaches listeners and sends two
 * POST requests through the shared ServiceApi.queue. Each response refills list fields and either
 * builds or refreshes an adapter. History is held twice: commentList has every entry, hisliteList
 * only the first three, and the down flag records which of the two the history list shows. A
 * chosen keyword is stored via UtilSP under "keyword" before ActSearchResult starts, and this
 * screen then closes.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.entities.EntitySpec;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.views.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSearchForGood extends Activity {

    private EditText et_search;
    private ImageView iv_search;
    private ListViewForScrollView lv_his;
    private ListViewForScrollView lv_hot;
    /**
     * Full search history in server order, filled by GetSearchList and shown when the list is
     * expanded.
     */
    private List<EntitySpec> commentList = new ArrayList<>();
    /**
     * First three entries of commentList, sharing the same objects, shown when the list is
     * collapsed.
     */
    private List<EntitySpec> hisliteList = new ArrayList<>();
    /**
     * Hot keywords in server order; a row's position is its rank.
     */
    private List<EntitySpec> hotList = new ArrayList<>();
    private LinearLayout ll_more;
    private View v_more;
    private UtilCommonAdapter adapter = null;
    private UtilCommonAdapter adapter2 = null;
    private ImageView iv_down;
    /**
     * False while the history adapter shows hisliteList, true while it shows commentList;
     * DeleteSearch reads it to decide which lists to trim.
     */
    private boolean down = false;
    /**
     * Sent as the page parameter of GetSearchList; in this class it is only ever set to 1, in
     * initDatas.
     */
    private int mPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.act_search_for_good);
        // initViews has to run first, since initEvents attaches listeners to the view fields and
        // the request code hides views.
        initViews();
        initDatas();
        initEvents();
    }

    /**
     * 添加点击监听
     */
    private void initEvents() {
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon beside the field clears the typed text rather than starting a search.
                et_search.setText("");
            }
        });
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; other editor actions are
                // ignored.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    gotosearch(et_search.getText().toString());
                }
                // Returning false leaves the event unconsumed, so the editor's default handling
                // still runs.
                return false;
            }
        });
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Animation animation = AnimationUtils.loadAnimation(ActSearchForGood.this, R.anim.rotate);
                LinearInterpolator lin = new LinearInterpolator();
                animation.setInterpolator(lin);
                animation.setFillAfter(!animation.getFillAfter());
                if (!down) {
                    // With fewer than four entries the full list adds nothing beyond the three
                    // already shown, so a toast is shown instead. For example, 3 entries give the
                    // toast, while 5 entries expand the list to all five and switch the arrow to
                    // the up icon.
                    if (commentList.size() < 4)
                        Toast.makeText(ActSearchForGood.this, "无更多历史记录", Toast.LENGTH_SHORT).show();
                    else {
                        adapter.onDataChange(commentList);
                        down = true;
                        iv_down.setImageResource(R.drawable.up22x);
                    }

                } else {
                    // Collapsing goes back to the first three entries and restores the down arrow.
                    adapter.onDataChange(hisliteList);
                    down = false;
                    iv_down.setImageResource(R.drawable.down22x);
                }

            }
        });
        // The two requests go out together and their responses can arrive in either order; each
        // response only touches its own list and adapter.
        GetSearchList();
        GetHotSearchList();
        lv_hot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a hot row searches for its keyword, looked up in hotList by the row
                // position.
                gotosearch(hotList.get(position).getSpec_title());
            }
        });
    }

    /**
     * 搜索
     *
     * @param keyword
     */
    private void gotosearch(String keyword) {
        // An empty keyword does nothing, so pressing search on a blank field keeps the screen
        // open.
        if (!keyword.equals("")) {
            UtilSP.put(this, "keyword", keyword);
            Intent intent = new Intent(this, ActSearchResult.class);
            startActivity(intent);
            // Closing this screen means going back from the results skips the search page.
            finish();
        }

    }

    /**
     * 初始化参数
     */
    private void initDatas() {
        mPage = 1;
    }

    /**
     * 初始化视图
     */
    private void initViews() {
        et_search = (EditText) findViewById(R.id.et_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        lv_his = (ListViewForScrollView) findViewById(R.id.lv_his);
        lv_hot = (ListViewForScrollView) findViewById(R.id.lv_hot);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        v_more = findViewById(R.id.v_more);
        iv_down = (ImageView) findViewById(R.id.iv_down);
    }

    /**
     * 点击返回
     *
     * @param view
     */
    public void finish(View view) {
        finish();
    }

    /**
     * 显示热搜列表
     */
    private void showListViewhots() {
        // The adapter is built once, on the first hot-list response; later responses only hand the
        // refilled list to it.
        if (adapter2 == null) {
            adapter2 = new UtilCommonAdapter<EntitySpec>(this, hotList, R.layout.adapter_hot) {
                @Override
                public void convert(UtilViewHolder holder, EntitySpec model) {
                    holder.setText(R.id.tv_his, model.getSpec_title());
                    TextView tv_hot = (TextView) holder.getView(R.id.tv_hot);
                    // Rows 0, 1 and 2 get red, yellow and green badges and every later row a gray
                    // one.
                    if (holder.getPosition() < 3) {
                        switch (holder.getPosition()) {
                            case 0:
                                tv_hot.setBackgroundResource(R.drawable.red2x);
                                break;
                            case 1:
                                tv_hot.setBackgroundResource(R.drawable.yellow2x);
                                break;
                            case 2:
                                tv_hot.setBackgroundResource(R.drawable.green2x);
                                break;
                        }
                    } else {
                        tv_hot.setBackgroundResource(R.drawable.gray2x);

                    }

                    // The badge shows a one-based rank, so row 0 reads "1".
                    tv_hot.setText("" + (holder.getPosition() + 1));
                }
            };
            lv_hot.setAdapter(adapter2);
        } else {
            adapter2.onDataChange(hotList);
        }
    }

    /**
     * listview获取数据
     */
    private void showListViewComments() {
        // Fewer than four entries hides the expand row and its divider; nothing in this class
        // shows them again.
        if (commentList.size() < 4) {
            v_more.setVisibility(View.GONE);
            ll_more.setVisibility(View.GONE);
        }
        if (adapter == null) {
            // The adapter starts on hisliteList, so the history first appears collapsed to at most
            // three entries.
            adapter = new UtilCommonAdapter<EntitySpec>(this, hisliteList, R.layout.adapter_his) {
                @Override
                public void convert(final UtilViewHolder holder, final EntitySpec model) {
                    holder.setText(R.id.tv_his, model.getSpec_title());
                    ImageView iv_cha = (ImageView) holder.getView(R.id.iv_cha);
                    iv_cha.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position passed on indexes whichever list the adapter shows at
                            // that moment, and DeleteSearch applies it to that list.
                            DeleteSearch("" + model.getSpec_id(), holder.getPosition());
                        }
                    });
                    TextView tv_his = (TextView) holder.getView(R.id.tv_his);
                    tv_his.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            gotosearch(model.getSpec_title());
                        }
                    });

                }
            };
            lv_his.setAdapter(adapter);
        } else {
            adapter.onDataChange(hisliteList);
        }
    }

    /**
     * 删除
     *
     * @param id
     * @param position
     */
    private void DeleteSearch(final String id, final int position) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/index.php?g=App&m=IOSv4&a=DeleteSearch", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // When expanded, the position refers to commentList, and only positions 0
                        // to 2 also exist in hisliteList, so those are removed there as well. For
                        // example, deleting row 1 removes index 1 from both lists, while deleting
                        // row 5 removes it from commentList only.
                        if (down) {
                            commentList.remove(position);
                            if (position < 3)
                                hisliteList.remove(position);
                            adapter.onDataChange(commentList);
                        } else {
                            // When collapsed, the position is at most 2 and indexes the same entry
                            // in both lists, so it is removed from both.
                            hisliteList.remove(position);
                            commentList.remove(position);
                            adapter.onDataChange(hisliteList);
                        }


                    }
                    // The server's info message is toasted whatever the code. A response without
                    // "code" or "info" throws JSONException and ends in the catch, with no list
                    // change or toast after that point.
                    String info = jsonObject.getString("info");
                    Toast.makeText(ActSearchForGood.this, info, Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<>();
                // user_id is sent only for a logged-in user; search_id is always sent.
                if (FragmentUser.user != null)
                    params.put("user_id", FragmentUser.user.getId() + "");
                params.put("search_id", id);
                // Every request builds its parameters through ServiceApi.getSigAndParam, which
                // supplies the map Volley posts.
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * 获取热搜
     */
    private void GetHotSearchList() {
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/index.php?g=App&m=IOSv4&a=GetHotSearchList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The old list is cleared only on success (code 0), so a failed response
                        // leaves the previous hot list shown.
                        hotList.clear();
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntitySpec comment = new EntitySpec();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            // search_count is kept in the price field; the hot adapter only shows
                            // the title.
                            comment.setSpec_price(jsonObjectModel.getString("search_count"));
                            comment.setSpec_title(jsonObjectModel.getString("search_keyword"));
                            hotList.add(comment);
                        }
                        // Runs after the loop, so the adapter sees the full new list at once.
                        showListViewhots();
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
                Map<String, String> params = new HashMap<>();
                if (FragmentUser.user != null)
                    params.put("user_id", FragmentUser.user.getId() + "");
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * 查找
     */
    private void GetSearchList() {
        // Without a logged-in user the expand row is hidden before the request goes out; the
        // history is still requested, just without user_id.
        if (FragmentUser.user == null) {
            v_more.setVisibility(View.GONE);
            ll_more.setVisibility(View.GONE);
        }
        StringRequest request = new StringRequest(Request.Method.POST, "http://shop.example/index.php?g=App&m=IOSv4&a=GetSearchList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag", "onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // Both history lists are cleared together so they stay in step:
                        // hisliteList must keep mirroring the first three of commentList.
                        commentList.clear();
                        hisliteList.clear();
                        JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayData.length(); i++) {
                            EntitySpec comment = new EntitySpec();
                            JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                            comment.setSpec_id(jsonObjectModel.getInt("search_id"));
                            comment.setSpec_title(jsonObjectModel.getString("search_keyword"));
                            commentList.add(comment);
                            // Only indexes 0, 1 and 2 go into hisliteList, so it holds the same
                            // objects as the head of commentList.
                            if (i < 3)
                                hisliteList.add(comment);
                        }
                        // Runs after the loop, so showListViewComments sees the final size when
                        // deciding whether to hide the expand row.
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
                Map<String, String> params = new HashMap<>();
                if (FragmentUser.user != null)
                    params.put("user_id", FragmentUser.user.getId() + "");
                // mPage is read only when Volley builds the request body, not when the request is
                // created.
                params.put("page", mPage + "");
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(request);
    }

}

/*
 * Lets the user pick a search keyword, either typed or taken from a server-side search history,
 * and hands it back by saving it in shared preferences under "keywordbid" and finishing. initEvent
 * wires the search button and requests the history list. The response refills hisliteList, using
 * EntitySpec as a holder with search_id as its spec id and the keyword as its spec title. The list
 * adapter is created on the first load and refreshed on later loads. Each row's delete icon asks
 * the server to delete that entry and removes it locally when the server reports success.
 */
package com.valsavik.steven.unizao.activities.mall;

import android.util.Log;
import android.view.View;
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
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilSP;
import com.valsavik.steven.unizao.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActSearchForBid extends BaseActivity {
    private EditText et_search;
    private ImageView iv_search;
    private ListView lv_his;
    /**
     * Created lazily by the first showListViewComments call; stays null until a history response
     * with code 0 arrives.
     */
    private UtilCommonAdapter adapter = null;
    /**
     * History entries, with search_id stored as the spec id and search_keyword as the spec title.
     */
    private List<EntitySpec> hisliteList = new ArrayList<>();


    @Override
    protected int getContentViewId() {
        return R.layout.activity_act_search_for_bid;
    }

    @Override
    public void initView() {
        et_search = (EditText) findViewById(R.id.et_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        lv_his = (ListView) findViewById(R.id.lv_his);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an exactly empty field is ignored; text of just spaces passes, since it is
                // not trimmed.
                if (!et_search.getText().toString().equals("")) {
                    // The keyword goes back through shared preferences, not an Intent result, and
                    // the screen closes right after storing it.
                    UtilSP.put(ActSearchForBid.this, "keywordbid", et_search.getText().toString());
                    finish();
                }
            }
        });
        // History is requested once, when events are wired.
        GetSearchList();
    }

    private void GetSearchList() {
        String url = "http://api.example/index.php?g=App&m=IOSv4&a=GetSearchList";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("tag", "onResponse() called with: s = [" + response + "]");
                        try {
                            JSONObject jb = new JSONObject(response);
                            int code = jb.getInt("code");
                            if (code == 0) {
                                // Cleared before the refill so the list mirrors the latest
                                // response; on a non-zero code the old entries stay.
                                hisliteList.clear();
                                JSONArray ar = jb.getJSONArray("data");
                                for (int i = 0; i < ar.length(); i++) {
                                    EntitySpec model = new EntitySpec();
                                    JSONObject modelObj = ar.getJSONObject(i);
                                    model.setSpec_id(modelObj.getInt("search_id"));
                                    model.setSpec_title(modelObj.getString("search_keyword"));
                                    hisliteList.add(model);
                                }
                                showListViewComments();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (FragmentUser.user != null) {
                    params.put("user_id", FragmentUser.user.getId() + "");
                }
                params.put("type", "2");
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }

    private void showListViewComments() {
        // The first call binds a new adapter to hisliteList; later calls hand the same list to
        // onDataChange.
        if (adapter == null) {
            adapter = new UtilCommonAdapter<EntitySpec>(this, hisliteList, R.layout.adapter_his) {
                @Override
                public void convert(final UtilViewHolder holder, final EntitySpec model) {
                    holder.setText(R.id.tv_his, model.getSpec_title());
                    ImageView iv_cha = holder.getView(R.id.iv_cha);
                    iv_cha.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Passes the entry's id as a string together with the row position
                            // captured when the row was bound.
                            DeleteSearch(model.getSpec_id() + "", holder.getPosition());
                        }
                    });
                    TextView tv_his = holder.getView(R.id.tv_his);
                    tv_his.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Choosing a history row stores its keyword under the same key as the
                            // search button does, then closes.
                            UtilSP.put(ActSearchForBid.this, "keywordbid", model.getSpec_title());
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

    /**
     * Asks the server to delete one history entry and updates the list and a toast from the reply.
     */
    private void DeleteSearch(final String search_id, final int position) {
        String url = "http://api.example/index.php?g=App&m=IOSv4&a=DeleteSearch";
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e("tag", "onResponse() called with: s = [" + response + "]");
                        try {
                            JSONObject jb = new JSONObject(response);
                            int code = jb.getInt("code");
                            if (code == 0) {
                                // The row is removed by position only on code 0; the server's
                                // "info" text is shown whatever the code, and a missing "info"
                                // throws after any removal.
                                hisliteList.remove(position);
                                adapter.onDataChange(hisliteList);
                            }
                            String info = jb.getString("info");
                            Toast.makeText(ActSearchForBid.this, info, Toast.LENGTH_SHORT).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Log.e("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                if (FragmentUser.user != null) {
                    params.put("user_id", FragmentUser.user.getId() + "");
                }
                // The id arrives already as a string, built from the entry's int spec id.
                params.put("search_id", search_id);
                return ServiceApi.getSigAndParam(params);
            }
        };
        ServiceApi.queue.add(stringRequest);
    }
}

/*
 * Shows the users the current user follows and lets them unfollow. CollectStroyList posts to the
 * server, rebuilds storyList from the reply and creates a new adapter through showListViewModel.
 * Each row's unfollow button calls collect, which posts that user's id; on code 0 it removes the
 * entry from storyList and refreshes the adapter. Tapping a row opens BidPersonalAct for that
 * user. Both requests carry the current user's id only when FragmentUser.user is set, and the list
 * reloads on each resume once the views exist.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.bid.BidPersonalAct;
import com.valsavik.steven.unizao.entities.EntityStory;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：关注的用户列表
 */

public class FragmentFollow extends Fragment {

    private View rootView;
    private ListView lv_fragment_col;
    /**
     * Shared by the adapter, the row click handler and the unfollow handler, so a list position
     * maps directly to an entry here.
     */
    private List<EntityStory> storyList = new ArrayList<>();
    private UtilCommonAdapter adapter = null;
    /**
     * Scratch holder reused for each entry while a reply is parsed.
     */
    private EntityStory story;

    //恢复界面数据更新
    @Override
    public void onResume() {
        super.onResume();
        // Until onCreateView has run the list view is null and no request is sent; after that,
        // every resume reloads the list.
        if (lv_fragment_col != null) {
            CollectStroyList();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are inflated and initialised only once; later calls reuse the cached view together
        // with its listeners.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_col_story, container, false);
            initViews();
            initDatas();
            initEvents();
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A reused view may still be attached to its previous container, and a view can have only
        // one parent, so it is detached before being returned.
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
    /**
     * 通过ID初始化控件
     */
    private void initViews() {
        lv_fragment_col = (ListView) rootView.findViewById(R.id.lv_fragment_col);
    }
    /**
     * 加载数据
     */
    private void initDatas() {
        CollectStroyList();
    }
    /**
     * 添加监听器
     */
    private void initEvents() {
        lv_fragment_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // position indexes storyList directly; the id is sent as a string extra named
                // user_id.
                startActivity(new Intent(getActivity(), BidPersonalAct.class).
                        putExtra("user_id", "" + storyList.get(position).getId()));
            }
        });
    }

    /**
     * 关注用户列表数据请求
     */
    private void CollectStroyList() {
        final StringRequest request = new StringRequest(Request.Method.POST, "http://app-server.example/index.php?g=App&m=IOSv4&a=GetMyPersonFocus", new Response.Listener<String>() {

            @Override
            public void onResponse(String s) {
                Log.e("tag_GetMyPersonFocus", "GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    // Only code 0 replaces the list; any other code leaves the current list and
                    // adapter untouched.
                    if (jsonObject.getInt("code") == 0) {
                        jsonObject.getString("info");
                        // The list is cleared before parsing, so a reply replaces the list rather
                        // than extending it.
                        storyList.clear();
                        JSONArray jsonArrayStory = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayStory.length(); i++) {
                            story = new EntityStory();
                            JSONObject jsonObjectModel = jsonArrayStory.getJSONObject(i);
                            // A missing key or wrong type throws JSONException, which ends the
                            // loop: storyList keeps the entries parsed so far, and
                            // showListViewModel is not called.
                            story.setId(jsonObjectModel.getInt("user_id"));
                            story.setImageUrl(jsonObjectModel.getString("user_img"));
                            story.setTitle(jsonObjectModel.getString("user_name"));
                            story.setCollect(jsonObjectModel.getInt("collect"));
                            story.setTime(jsonObjectModel.getString("create_time"));
                            story.setCount(jsonObjectModel.getInt("count"));

                            storyList.add(story);
                        }
                        // Builds a new adapter on each successful load.
                        showListViewModel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.d("tag", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Anonymous calls omit user_id; the map then goes to ServiceApi.getSigAndParam,
                // and the map it returns becomes the POST form body.
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                return ServiceApi.getSigAndParam(map);
            }
        };
        // 请求添加到队列中
        ServiceApi.queue.add(request);
    }

    /**
     * 显示关注列表
     */
    private void showListViewModel(){

        // Each call replaces the adapter attached to the list view, whereas collect only refreshes
        // the existing one.
        adapter = new UtilCommonAdapter<EntityStory>(getActivity(), storyList, R.layout.adapter_follow) {
            @Override
            public void convert(final UtilViewHolder holder, final EntityStory model) {
                 // tv_lookshop shows the create_time string, and the button text is fixed to the
                 // unfollow label.
                 holder.setText(R.id.tv_lookshop,""+model.getTime());
                 holder.setText(R.id.tv_shop_name,model.getTitle());
                 holder.setText(R.id.tv_collect,"取消关注");
                ImageView shopImg=holder.getView(R.id.iv_shop_img);
                Glide.with(mContext).load(model.getImageUrl()).into(shopImg);
                final TextView collect=holder.getView(R.id.tv_collect);
                collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      // The row's model id identifies the user to unfollow; the later removal also
                      // matches on this id.
                      collect(""+model.getId(), holder.getPosition());
                    }
                });
            }
        };
        lv_fragment_col.setAdapter(adapter);
    }

    private void collect(final String id, final int position) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-server.example/index.php?g=App&m=IOSv4&a=Focus", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                // The reply can arrive after the fragment has left its activity; without a context
                // there is nothing to toast or refresh, so the handler returns.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(s);

                    Log.e("tag_focus", "onResponse() called with: s = [" + s + "]");
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        String info = jsonObject.getString("info");
                        Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                        // Removes only the first entry with a matching id; if none matches, the
                        // list is unchanged but is still refreshed.
                        for (int i = 0; i < storyList.size(); i++) {
                            if (id.equals("" + storyList.get(i).getId())) {
                                storyList.remove(i);
                                break;
                            }
                        }
                        // The adapter exists at this point because the button that started this
                        // request belongs to one of its rows.
                        adapter.onDataChange(storyList);

                    } else {
                        // A non-zero code keeps the row and shows a generic failure message.
                        Toast.makeText(getActivity(), "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(), "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                // The target is given as the table name user plus the row's id.
                map.put("post_table", "user");
                map.put("post_id", id);
                return ServiceApi.getSigAndParam(map);
            }
        };
        // 请求添加到队列中
        ServiceApi.queue.add(request);
    }
}

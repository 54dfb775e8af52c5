/*
 * Shows the signed-in user's collected shops in a list and lets the user open a shop or remove it
 * from the collection. On the first onCreateView the layout is inflated and kept, and a POST is
 * queued on the shared Volley queue. Its JSON reply fills storyList, after which an adapter is
 * built over that same list. Tapping a row starts ShopDetailAct for that shop, while tapping a
 * row's collect label sends a second POST. When that reply has code 0, the shop is dropped from
 * storyList and the adapter is refreshed. Both requests take the user id from FragmentUser.user
 * and build their parameters through ServiceApi.getSigAndParam.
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
import com.valsavik.steven.unizao.activities.mall.ShopDetailAct;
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

public class FragmentColShop extends Fragment{
    /**
     * Cached across onCreateView calls, so views, the list request and listeners are set up once
     * per fragment instance.
     */
    private View rootView;

    private ListView lv_fragment_col;

    /**
     * Holds the entry being filled while a reply is parsed; every parsed item is a new object
     * appended to storyList.
     */
    private EntityStory story;
    /**
     * Shared by parsing, the adapter, the row click listener and collect removal, so positions and
     * contents must stay in step across all four.
     */
    private List<EntityStory> storyList = new ArrayList<>();

    /**
     * Null until the first successful list reply, which builds the adapter; collect replies
     * refresh it through onDataChange.
     */
    private UtilCommonAdapter adapter = null;

    public FragmentColShop() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and initialises, so recreating the view does not request
        // the list again.
        if (rootView==null){
            rootView = inflater.inflate(R.layout.fragment_col_story,container,false);
            initViews();
            initDatas();
            initEvents();
        }
        // The cached view may still be attached to the container from an earlier call; Android
        // throws if a view that already has a parent is added again, so it is detached first.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null){
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        lv_fragment_col = (ListView) rootView.findViewById(R.id.lv_fragment_col);
    }

    private void initDatas() {
        CollectStroyList();
    }
    private void initEvents() {
        lv_fragment_col.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position i indexes storyList directly, which matches the rows because the
                // adapter is built over the same list; the shop id goes out as a string extra
                // under "user_id".
                startActivity(new Intent(getActivity(),ShopDetailAct.class).putExtra("user_id",""+storyList.get(i).getId()));
            }
        });
    }

    private void CollectStroyList()  {
        // The reply is expected as JSON with an int code and, for code 0, a data array of shop
        // objects.
        StringRequest request=new StringRequest(Request.Method.POST, "http://app-host.example/index.php?g=App&m=IOSv4&a=GetMyShopCollection", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag","GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int code=jsonObject.getInt("code");
                    // Any other code leaves the list and adapter unchanged and shows nothing to
                    // the user.
                    if (code==0){
                        String info=jsonObject.getString("info");
                        // Clearing first makes a successful reply replace the previous contents
                        // rather than append to them.
                        storyList.clear();
                        JSONArray jsonArrayStory = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArrayStory.length(); i++) {
                            story = new EntityStory();
                            JSONObject jsonObjectModel = jsonArrayStory.getJSONObject(i);
                            // Each getInt or getString throws JSONException on a missing or
                            // mistyped key; the loop then stops, items already added stay in
                            // storyList, and showListViewModel is not reached.
                            story.setId(jsonObjectModel.getInt("user_id"));
                            story.setImageUrl(jsonObjectModel.getString("user_img"));
                            story.setTitle(jsonObjectModel.getString("user_name"));
                            story.setCollect(jsonObjectModel.getInt("collect"));
                            story.setCollect_num(jsonObjectModel.getInt("collect_num"));
                            story.setCount(jsonObjectModel.getInt("count"));
                            storyList.add(story);
                        }
                        // A fresh adapter is created and attached on every successful reply.
                        showListViewModel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network and HTTP failures are only logged, so the list stays as it was, empty on
                // first load.
                Log.d("tag","onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // With no signed-in user, user_id is left out and only what getSigAndParam adds is
                // sent.
                if (FragmentUser.user!=null){
                    map.put("user_id",""+FragmentUser.user.getId());
                }
                return ServiceApi.getSigAndParam( map);
            }
        };
        ServiceApi.queue.add(request);
    }

    private void showListViewModel(){
        // convert runs each time a row is bound, filling the adapter_shop layout from one
        // EntityStory.
        adapter = new UtilCommonAdapter<EntityStory>(getActivity(),storyList,R.layout.adapter_shop) {
            @Override
            public void convert(final UtilViewHolder holder, final EntityStory model) {
                holder.setText(R.id.tv_lookshop,""+model.getCount());
                holder.setText(R.id.tv_shop_name,model.getTitle());
                ImageView shopImg=(ImageView)holder.getView(R.id.iv_shop_img);
                Glide.with(mContext).load(model.getImageUrl()).into(shopImg);
                TextView collect =(TextView)holder.getView(R.id.tv_collect);
                // The listener is set again on every bind, so a reused row acts on the shop it
                // currently shows, taken from the final model.
                collect.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The id is passed as a string so the reply handler can compare it with
                        // list entries built the same way.
                        collect(""+model.getId(),holder.getPosition());
                    }
                });
            }
        };
        lv_fragment_col.setAdapter(adapter);
    }

    // Sends a collect request for the shop; on success the shop is removed from the list.
    private void collect(final String id, final int position){
        // The reply is JSON with an int code; on code 0 its info string is shown as a toast.
        StringRequest request = new StringRequest(Request.Method.POST, "http://app-host.example/index.php?g=App&m=IOSv4&a=collect", new Response.Listener<String>() {
            @Override
            public void onResponse(final String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    Log.e("tag_focus", "onResponse() called with: s = [" + s+"]");
                    int code = jsonObject.getInt("code");
                    if (code==0){
                        String info=jsonObject.getString("info");
                        // getActivity() returns null once the fragment is detached, so the toast
                        // is skipped for replies arriving after the user has left.
                        if (getActivity()!=null) Toast.makeText(getActivity(),info,Toast.LENGTH_SHORT).show();
                        // Removal goes by id, not by the row position, so it still finds the shop
                        // if the list changed meanwhile: with ids [5, 9, 12] and id "9", index 1
                        // is removed and the loop stops at that first match.
                        for (int i = 0; i < storyList.size(); i++) {
                            if (id.equals(""+storyList.get(i).getId())) {
                                storyList.remove(i);
                                break;
                            }
                        }
                        // adapter is set here, since this request is only sent from a row the
                        // adapter has bound.
                        adapter.onDataChange(storyList);
                    }else {
                        // A non-zero code keeps the row in the list and shows a fixed failure
                        // message.
                        if (getActivity()!=null) Toast.makeText(getActivity(), "提交失败！", Toast.LENGTH_SHORT).show();
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failure also leaves the list unchanged, with a different fixed
                // message.
                if (getActivity()!=null) Toast.makeText(getActivity(), "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String,String> map=new HashMap<>();
                if (FragmentUser.user!=null){
                    map.put("user_id",""+FragmentUser.user.getId());
                }
                // Besides user_id, the target of the request is named by post_table "user" and
                // post_id, the shop id from the tapped row.
                map.put("post_table","user");
                map.put("post_id",id);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}

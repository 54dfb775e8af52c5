/*
 * Shows the signed-in user's collected stories in a list. As in the shop fragment, the view is
 * inflated once and cached, and a single POST on the shared Volley queue fetches the list. The
 * reply's data.stroys array is parsed into EntityStory objects in storyList, and an adapter is
 * then built whose convert fills each row. A row shows title, time, counts, a video marker when
 * the story has a flash value, a network image, and a like icon coloured by the zan flag. Tapping
 * the image opens ActStoryDetail, and tapping the like icon sends a signed-out user to ActLogin;
 * for a signed-in user that tap does nothing.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.story.ActStoryDetail;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.entities.EntityMall;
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

public class FragmentColStory extends Fragment{
    private View rootView;

    private ListView lv_fragment_col;

    /**
     * Filled only by the list reply and read by the adapter, which is built over this same list.
     */
    private List<EntityStory> storyList = new ArrayList<>();
    private List<EntityMall> listMall= new ArrayList<>();

    /**
     * Null until the first successful reply builds it.
     */
    private UtilCommonAdapter adapter = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and requests data; later calls reuse the cached view.
        if (rootView==null){
            rootView = inflater.inflate(R.layout.fragment_col_story,container,false);
            initViews();
            initDatas();
            initEvents();
        }
        // The cached view is detached from any old parent before being returned, as Android
        // rejects a view that already has one.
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

    /**
     * Row clicks are attached per row inside convert rather than here.
     */
    private void initEvents() {

    }

    private void CollectStroyList()  {
        // For code 0 the array is nested one level deeper than in the shop reply, under
        // data.stroys.
        StringRequest request=new StringRequest(Request.Method.POST, "http://app-host.example/index.php?g=App&m=IOSv4&a=CollectStroyList", new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                Log.e("tag_CollectStroyList","GetProductList onResponse() called with: s = [" + s + "]");
                try {
                    JSONObject jsonObject=new JSONObject(s);
                    int code=jsonObject.getInt("code");
                    if (code==0){
                        String info=jsonObject.getString("info");
                        JSONObject jsonObjectData = jsonObject.getJSONObject("data");
                        // Clearing before parsing makes a successful reply replace the earlier
                        // list.
                        storyList.clear();
                        JSONArray jsonArrayStory = jsonObjectData.getJSONArray("stroys");
                        for (int i = 0; i < jsonArrayStory.length(); i++) {
                            EntityStory story = new EntityStory();
                            JSONObject jsonObjectModel = jsonArrayStory.getJSONObject(i);
                            // Keys are read with the "stroy_" spelling the reply uses; counts are
                            // kept as strings and only zan is read as an int.
                            story.setId(jsonObjectModel.getInt("stroy_id"));
                            story.setImageUrl(jsonObjectModel.getString("stroy_image"));
                            story.setTitle(jsonObjectModel.getString("stroy_title"));
                            story.setSeen_num(jsonObjectModel.getString("stroy_browse"));
                            story.setTalk_num(jsonObjectModel.getString("comments"));
                            story.setTime(jsonObjectModel.getString("create_time"));
                            story.setZan_num(jsonObjectModel.getString("zans"));
                            story.setIsZan(jsonObjectModel.getInt("zan"));

                            // An empty stroy_flash marks a story without video; any other value
                            // sets ifflash, which later shows iv_video on the row.
                            if(jsonObjectModel.getString("stroy_flash").equals("")){
                                story.setIfflash(false);
                            }else {
                                story.setIfflash(true);
                            }
                            storyList.add(story);
                        }
                        // Reached only if every item parsed; a JSONException partway skips it,
                        // leaving earlier items in storyList but no new adapter.
                        showListViewModel();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Failures are only logged; the list is left as it was.
                Log.d("tag","onErrorResponse() called with: volleyError = [" + volleyError + "]");
            }
        }){
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is sent only when a user is signed in; getSigAndParam builds the final
                // parameter map.
                if (FragmentUser.user!=null){
                    map.put("user_id",""+FragmentUser.user.getId());
                }
                return ServiceApi.getSigAndParam( map);
            }
        };
        ServiceApi.queue.add(request);
    }

    private void showListViewModel(){
        // Each bound row fills the adapter_already_buy_model layout from one EntityStory.
        adapter = new UtilCommonAdapter<EntityStory>(getActivity(),storyList,R.layout.adapter_already_buy_model) {

            @Override
            public void convert(final UtilViewHolder holder, final EntityStory model) {
                // A new listener is made per bind and switches on the view id; only iv_zan is
                // handled.
                View.OnClickListener storyitemonClick=new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()){
                            case R.id.iv_zan:
                                // Only a signed-out user is sent to the login screen; otherwise
                                // the tap has no effect.
                                if (FragmentUser.user==null){
                                    Intent intent=new Intent(getActivity(), ActLogin.class);
                                    startActivity(intent);
                                }
                                break;
                        }
                    }
                };
                holder.setClick(R.id.iv_zan,storyitemonClick);
                holder.setText(R.id.tv_adapter_story_title,model.getTitle());
                holder.setText(R.id.tv_adapter_story_time,model.getTime());
                holder.setText(R.id.tv_adapter_story_seennum,model.getSeen_num());
                holder.setText(R.id.tv_adapter_story_comments,model.getTalk_num());
                holder.setText(R.id.tv_adapter_story_zan,model.getZan_num());
                ImageView iv_video=(ImageView)holder.getView(R.id.iv_video);
                // Visibility is set in both branches because rows are reused, so a row would
                // otherwise keep the previous story's state.
                if (model.isIfflash()){
                    iv_video.setVisibility(View.VISIBLE);
                }else {
                    iv_video.setVisibility(View.GONE);
                }
                NetworkImageView iv_img=(NetworkImageView)holder.getView(R.id.iv_img);
                Log.e("tag",model.getImageUrl());
                iv_img.setTag(model.getImageUrl());
                // The default image is shown until the image fetched through
                // ServiceApi.imageLoader arrives.
                iv_img.setDefaultImageResId(R.drawable.default_img);
                if (iv_img.getTag().equals(model.getImageUrl())){
                    iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
                }
                iv_img.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(getActivity(),ActStoryDetail.class);
                        // The story id is passed as an int extra under "story_id".
                        intent.putExtra("story_id",model.getId());
                        startActivity(intent);
                    }
                });
                ImageView iv_zan=(ImageView)holder.getView(R.id.iv_zan);
                TextView tv_zannum=(TextView)holder.getView(R.id.tv_adapter_story_zan);
                // zan 0 gives a gray icon and gray count text, any other value red; both are set
                // on every bind for reused rows.
                if (model.getIsZan()==0){
                    iv_zan.setImageResource(R.drawable.zangray);
                    tv_zannum.setTextColor(0xff777777);
                }else {
                    iv_zan.setImageResource(R.drawable.zan_red);
                    tv_zannum.setTextColor(0xffff0000);
                }
            }
        };
        lv_fragment_col.setAdapter(adapter);
    }
}

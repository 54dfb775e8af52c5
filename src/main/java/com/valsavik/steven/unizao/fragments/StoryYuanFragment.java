/*
 * Pages a story list of one type from the server and lets a logged-in user like or unlike each
 * story. initData fetches page 1, pull-to-refresh fetches page 1 again in REFRESH mode, and
 * pull-up asks for the next page in LOAD mode, all through GetStroyList. Its reply is parsed into
 * EntityStory objects in liststory, which showListViewModel binds through one adapter created on
 * first use. Zan posts a like for a tapped story and updates that story in place, and tapping a
 * row opens ActStoryDetail with the story id.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.story.ActStoryDetail;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.base.BaseFragment;
import com.valsavik.steven.unizao.entities.EntityStory;
import com.valsavik.steven.unizao.global.Configuration;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stories of the type given as argument "TypeId", listed and liked like StoryNewsFragment lists type 1
 * but without its banner header.
 */
public class StoryYuanFragment extends BaseFragment {

    private PullLayout mPullLayout;
    private ListView listviewstory;
    /**
     * Tells the reply handlers whether the request in flight replaces the list (REFRESH) or
     * appends to it (LOAD).
     */
    private int mDataStatus = PullLayout.REFRESH;
    /**
     * Page sent with the next list request; it is raised before a load and lowered again when that
     * load fails, so the next pull retries the same page.
     */
    private int mPage = 1;
    private int mTypeId;
    /**
     * Shared by the adapter and the item click handler, so row positions index straight into it.
     */
    private List<EntityStory> liststory = new ArrayList<>();
    /**
     * Null until the first successful list reply.
     */
    private UtilCommonAdapter<EntityStory> adapter;

    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_storynews;
    }

    @Override
    public void initView() {
        mPullLayout = byId(R.id.pl_fragment_friendcircle);
        listviewstory = byId(R.id.lv_fragment_friendcircle);
    }

    @Override
    public void initData() {
        // Needs initView to have run first, because mPullLayout is used below; a missing "TypeId"
        // reads as 0, which is then sent as the type id.
        mTypeId = getArguments().getInt("TypeId");
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        // Shows the spinner for the first fetch; both reply handlers turn it off.
        mPullLayout.setRefreshing(true);
        GetStroyList();
    }

    @Override
    public void initEvent() {
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts at page 1.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                GetStroyList();
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is stepped before the request, so getParams sends the new value.
                mDataStatus = PullLayout.LOAD;
                mPage++;
                GetStroyList();
            }
        });
        listviewstory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mActivity, ActStoryDetail.class);
                // No header view is added to this list, so position is a direct index into
                // liststory.
                intent.putExtra("story_id", liststory.get(position).getId());
                startActivity(intent);
            }
        });
    }

    /**
     * The first call builds and sets the adapter; later calls hand it the same list again so it
     * redraws.
     */
    private void showListViewModel() {
        if (adapter != null) {
            adapter.onDataChange(liststory);
            return;
        }
        adapter = new UtilCommonAdapter<EntityStory>(mActivity, liststory, R.layout.adapter_newsl) {
            @Override
            public void convert(UtilViewHolder holder, final EntityStory model) {
                // One listener serves both the heart and the count; with no user in
                // FragmentUser.user the tap opens the login screen instead.
                View.OnClickListener zan = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (FragmentUser.user != null) {
                            Zan(model);
                        } else {
                            startActivity(new Intent(mActivity, ActLogin.class));
                        }
                    }
                };
                holder.setClick(R.id.iv_zan, zan).setClick(R.id.tv_adapter_story_zan, zan);
                holder.setText(R.id.tv_adapter_story_title, model.getTitle());
                holder.setText(R.id.tv_adapter_story_time, model.getTime());
                holder.setText(R.id.tv_adapter_story_comments, model.getTalk_num());
                holder.setText(R.id.tv_adapter_story_zan, model.getZan_num());
                TextView tv_seennum = holder.getView(R.id.tv_adapter_story_seennum);
                // A seen count of exactly "0" hides the view; any other value shows it.
                tv_seennum.setVisibility(model.getSeen_num().equals("0") ? View.GONE : View.VISIBLE);
                tv_seennum.setText(model.getSeen_num());
                NetworkImageView iv_img = holder.getView(R.id.iv_img);
                iv_img.setDefaultImageResId(R.drawable.default_story_list);
                iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
                ImageView iv_zan = holder.getView(R.id.iv_zan);
                TextView tv_zannum = holder.getView(R.id.tv_adapter_story_zan);
                // isZan 0 draws a grey heart and a grey count; any other value draws them red.
                iv_zan.setImageResource(model.getIsZan() == 0 ? R.drawable.zangray : R.drawable.zan_red);
                tv_zannum.setTextColor(model.getIsZan() == 0 ? 0xffafafaf : 0xffff0000);
                // The video marker is shown only for type 2 lists, as in StoryNewsFragment.
                holder.getView(R.id.iv_video).setVisibility(mTypeId == 2 ? View.VISIBLE : View.GONE);
            }
        };
        listviewstory.setAdapter(adapter);
    }

    /**
     * Posts one like request for the story; the info text of the reply tells whether the story
     * ended up liked or unliked.
     */
    private void Zan(final EntityStory model) {
        StringRequest request = new StringRequest(Request.Method.POST, "http://api.example/index.php?g=App&m=IOSv4&a=Zan",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            // A non-zero code only shows a failure toast and leaves the story as
                            // it was.
                            if (jsonObject.getInt("code") != 0) {
                                Toast.makeText(mActivity, "提交失败！", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String info = jsonObject.getString("info");
                            Toast.makeText(mActivity, info, Toast.LENGTH_SHORT).show();
                            // Only that exact info text counts as liked; any other info that comes
                            // with code 0 is taken as an unlike.
                            int liked = info.equals("点赞成功") ? 1 : 0;
                            model.setIsZan(liked);
                            // The count moves by 2 * liked - 1, so "5" becomes "6" after a like
                            // and "4" after an unlike. It must hold a decimal integer, or
                            // Integer.valueOf throws.
                            model.setZan_num((Integer.valueOf(model.getZan_num()) + 2 * liked - 1) + "");
                            // Redraws the rows so the tapped one shows its new heart and count.
                            adapter.onDataChange(liststory);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(mActivity, "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // Read when Volley builds the body, after the tap has already checked that a user
                // is logged in.
                map.put("user_id", "" + FragmentUser.user.getId());
                map.put("post_table", "stroy");
                map.put("post_id", "" + model.getId());
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Requests page mPage of type mTypeId; the handlers read mDataStatus as it stands when the
     * reply arrives.
     */
    private void GetStroyList() {
        String url = "http://api.example/index.php?g=App&m=IOSv4&a=GetStroyList";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag_yuan", "onResponse() called with: s = [" + s + "]");
                        // Both indicators are stopped whatever the outcome, since either of them
                        // may be running.
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.getInt("code") == 0) {
                                // Old rows are dropped only once a good refresh reply is in, so a
                                // failed refresh keeps the previous list on screen.
                                if (mDataStatus == PullLayout.REFRESH) {
                                    liststory.clear();
                                }
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    EntityStory story = new EntityStory();
                                    // A missing key throws JSONException, which ends the loop with
                                    // the rows read so far already in liststory and skips
                                    // showListViewModel.
                                    story.setId(jsonObjectModel.getInt("stroy_id"));
                                    story.setImageUrl(jsonObjectModel.getString("stroy_image"));
                                    story.setTitle(jsonObjectModel.getString("stroy_title"));
                                    story.setSeen_num(jsonObjectModel.getString("biaoqian"));
                                    story.setTalk_num(jsonObjectModel.getString("comments"));
                                    story.setTime(jsonObjectModel.getString("create_time"));
                                    story.setZan_num(jsonObjectModel.getString("zans"));
                                    story.setIsZan(jsonObjectModel.getInt("zan"));
                                    liststory.add(story);
                                }
                                // Runs even when data is empty, so a refresh with no rows empties
                                // the shown list.
                                showListViewModel();
                            } else if (mDataStatus == PullLayout.LOAD) {
                                mPage--;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("tag_yuan", "onErrorResponse() called with: volleyError = [" + volleyError + "]");
                // A network error undoes the page step of a load in the same way.
                if (mDataStatus == PullLayout.LOAD) {
                    mPage--;
                }
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                // user_id is optional, so the list can also be fetched with no one logged in.
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                map.put("page", "" + mPage);
                map.put("type_id", "" + mTypeId);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }
}

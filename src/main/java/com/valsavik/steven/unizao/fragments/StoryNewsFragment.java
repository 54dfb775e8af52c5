/*
 * Shows a paged list of stories in a pull-to-refresh ListView, with the first story of each page-1
 * load moved into a banner header. Each fetch is a Volley POST sent by GetStroyList, and the
 * shared fields mDataStatus and mPage decide which page is asked for and whether the reply
 * replaces or extends liststory. The response handler then calls showListViewModel, which builds
 * the banner and adapter on the first successful reply and only swaps data in later. Rows let a
 * logged-in user toggle Zan through a second POST, and the row's count is updated locally from the
 * reply. The EventBus registration made in initData is undone in onDestroy.
 */
package com.valsavik.steven.unizao.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.activities.story.ActStoryDetail;
import com.valsavik.steven.unizao.activities.user.ActLogin;
import com.valsavik.steven.unizao.base.BaseFragment;
import com.valsavik.steven.unizao.bean.FriendCircleBean;
import com.valsavik.steven.unizao.entities.EntityStory;
import com.valsavik.steven.unizao.event.UpdateCirleListEvent;
import com.valsavik.steven.unizao.global.Configuration;
import com.valsavik.steven.unizao.service.ServiceApi;
import com.valsavik.steven.unizao.utils.UtilCommonAdapter;
import com.valsavik.steven.unizao.utils.UtilViewHolder;
import com.valsavik.steven.unizao.widget.PullLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoryNewsFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Gives both the swipe-to-refresh gesture and the load-more trigger. Its spinners are turned
     * off in both response paths of GetStroyList.
     */
    private PullLayout mPullLayout;
    // PullLayout.REFRESH: refresh (list is replaced), PullLayout.LOAD: load more (list is appended)
    private int mDataStatus = PullLayout.REFRESH;
    private ListView listviewBit;
    /**
     * One-based page number, sent as the "page" parameter. It is reset to 1 on refresh and raised
     * by one on load-more.
     */
    private int mPage = 1;
    private int mType = 0;
    /**
     * Only its size is read, in onResume, and it is cleared by the event handler. Story data lives
     * in liststory instead.
     */
    private List<FriendCircleBean> listbit = new ArrayList<>();
    private String userid;
    private int fromtype = -1;
    /**
     * Sent as "type_id" on every list request. The row binder compares its integer value with 2 to
     * decide whether the video icon shows.
     */
    private String Bids_type = "1";
    /**
     * Backing list for the adapter. After the first reply it holds every loaded story except the
     * one moved into the banner.
     */
    private List<EntityStory> liststory = new ArrayList<>();
    /**
     * Stays null until the first successful reply. That null check is how showListViewModel tells
     * a first build from an update.
     */
    private UtilCommonAdapter<EntityStory> adapter;
    private ImageView iv_top;
    private TextView tv_top;
    /**
     * Id of the story now shown in the banner, used when the header row (position 0) is tapped.
     */
    private int topid = 0;
    private String user_id;
    @Override
    protected int getInflateViewId() {
        return R.layout.fragment_storynews;
    }

    @Override
    public void initView() {
        mPullLayout = byId(R.id.pl_fragment_friendcircle);
        listviewBit = byId(R.id.lv_fragment_friendcircle);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("tag_onresume","out");
        if(listbit.size()!=0){
            Log.e("tag_onresume","in");
            GetStroyList(Bids_type);
        }
    }

    @Override
    public void initData() {

        // The spinner is turned on before the first request so the user sees loading. Both
        // response listeners turn it off again.
        mPullLayout.setColorSchemeResources(Configuration.PROGRESS_COLORS);
        mPullLayout.setRefreshing(true);
        // Registers for UpdateCirleListEvent. This pairs with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        Bundle b = getArguments();
        // getArguments() is null when the fragment was created without a bundle, so the
        // NullPointerException falls back to -1, the same as the field default.
        try {
            fromtype = b.getInt("fromtype");
        }catch (NullPointerException e){
            fromtype = -1;
        }
        GetStroyList(Bids_type);
    }

    @Override
    public void initEvent() {
        mPullLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh mode plus page 1 makes the response clear liststory and rebuild the
                // banner from the new first story.
                mDataStatus = PullLayout.REFRESH;
                mPage = 1;
                GetStroyList(Bids_type);
            }
        });
        mPullLayout.setOnLoadListener(new PullLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // The page is raised before the request, so getParams sends the new number. If the
                // request fails, the error listener lowers it again.
                mDataStatus = PullLayout.LOAD;
                mPage = mPage +1;
                GetStroyList(Bids_type);
            }
        });

        listviewBit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ActStoryDetail.class);
                // The banner header occupies ListView position 0, so row positions are shifted by
                // one. Tapping position 3, for example, opens liststory.get(2).
                if(position==0){
                    intent.putExtra("story_id", topid);
                }else {
                    intent.putExtra("story_id", liststory.get(position - 1).getId());
                }
                startActivity(intent);
            }
        });
    }

    private void showListViewModel() {
        if (adapter == null) {
            // Built only once, since a ListView header can't be added twice. Later reloads only
            // update iv_top and tv_top.
            LinearLayout ll_banner = (LinearLayout) View.inflate(getActivity(), R.layout.item_mall_topbanner, null);
            iv_top = ll_banner.findViewById(R.id.iv_img);
            tv_top = ll_banner.findViewById(R.id.tv_title);


            if(liststory.size()!=0) {
                Glide.with(getActivity()).load(liststory.get(0).getImageUrl()).into(iv_top);
                tv_top.setText(liststory.get(0).getTitle());
                topid = liststory.get(0).getId();
                // The banner story is removed from the list so it isn't also drawn as the first
                // row.
                liststory.remove(0);
            }

            listviewBit.addHeaderView(ll_banner);


            adapter = new UtilCommonAdapter<EntityStory>(getActivity(),liststory, R.layout.adapter_newsl) {
                @Override
                public void convert(final UtilViewHolder holder, final EntityStory model) {
                    View.OnClickListener storyitemonClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.iv_zan:
                                case R.id.tv_adapter_story_zan:
                                    // Zan needs a logged-in user, because user_id is only added to
                                    // the request when FragmentUser.user is set. Without one, the
                                    // login screen opens instead.
                                    if (FragmentUser.user != null) {
                                        Zan(model.getId(), holder.getPosition());
                                    } else {
                                        tologin();
                                    }
                                    break;
                                default:
                            }
                        }
                    };
                    holder.setClick(R.id.iv_zan, storyitemonClick);
                    holder.setClick(R.id.tv_adapter_story_zan, storyitemonClick);

                    holder.setText(R.id.tv_adapter_story_title, model.getTitle());
                    holder.setText(R.id.tv_adapter_story_time, model.getTime());
                    TextView tv_adapter_story_seennum = holder.getView(R.id.tv_adapter_story_seennum);
                    // A seen count of exactly "0" hides the label. Any other string, including an
                    // empty one, is shown as it is.
                    if (model.getSeen_num().equals("0")) {
                        tv_adapter_story_seennum.setVisibility(View.GONE);
                    } else {
                        tv_adapter_story_seennum.setVisibility(View.VISIBLE);
                        tv_adapter_story_seennum.setText(model.getSeen_num());
                    }
                    holder.setText(R.id.tv_adapter_story_comments, model.getTalk_num());
                    holder.setText(R.id.tv_adapter_story_zan, model.getZan_num());

                    final NetworkImageView iv_img = holder.getView(R.id.iv_img);
                    iv_img.setTag(model.getImageUrl());
                    // The placeholder is shown until ServiceApi.imageLoader delivers the image for
                    // this row.
                    iv_img.setDefaultImageResId(R.drawable.default_story_list);
                    if (iv_img.getTag().equals(model.getImageUrl())) {
                        iv_img.setImageUrl(model.getImageUrl(), ServiceApi.imageLoader);
                    }
                    iv_img.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), ActStoryDetail.class);
                            intent.putExtra("story_id", model.getId());
                            startActivity(intent);
                        }
                    });

                    ImageView iv_zan = holder.getView(R.id.iv_zan);
                    TextView tv_zannum = holder.getView(R.id.tv_adapter_story_zan);

                    // isZan is 0 when the user hasn't given Zan. Any other value draws the red
                    // icon and red count (ARGB 0xffff0000) instead of the gray ones.
                    if (model.getIsZan() == 0) {
                        iv_zan.setImageResource(R.drawable.zangray);
                        tv_zannum.setTextColor(0xffafafaf);
                    } else {
                        iv_zan.setImageResource(R.drawable.zan_red);
                        tv_zannum.setTextColor(0xffff0000);
                    }


                    ImageView iv_video = holder.getView(R.id.iv_video);
                    // Integer.valueOf parses Bids_type on each bind. Only type 2 shows the video
                    // marker.
                    if (Integer.valueOf(Bids_type) == 2) {
                        iv_video.setVisibility(View.VISIBLE);
                    } else {
                        iv_video.setVisibility(View.GONE);
                    }
                }
            };
            listviewBit.setAdapter(adapter);
        } else {
            // A page-1 reload brings the banner story back as its first entry, or a newer story. It
            // goes into the header again and is dropped here so it doesn't appear twice.
            if (mPage == 1) {
                if(liststory.size()!=0) {
                    Glide.with(getActivity()).load(liststory.get(0).getImageUrl()).into(iv_top);
                    tv_top.setText(liststory.get(0).getTitle());
                    topid = liststory.get(0).getId();
                    liststory.remove(0);
                }
            }
            // Hands the updated liststory to the adapter so the rows are redrawn.
            adapter.onDataChange(liststory);
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updateCirleListEvent(UpdateCirleListEvent event) {
        if (FragmentUser.user != null && mType == 1) {
            mPage = 1;
            listbit.clear();
            GetStroyList(Bids_type);
        }
    }

    /**
     * The position is the row index in liststory. After a reply, that entry's flag and count are
     * changed directly, rather than the list being reloaded.
     */
    private void Zan(final int id, final int position) {

        String url = "http://api.example/index.php?g=App&m=IOSv4&a=Zan";

        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // Code 0 means the server handled the toggle. The returned info text
                            // is shown as a toast either way.
                            if (code == 0) {
                                String info = jsonObject.getString("info");
                                Toast.makeText(getActivity(), info, Toast.LENGTH_SHORT).show();
                                // Only this exact info text counts as a Zan being added. Any other
                                // text with code 0 is treated as a removal.
                                if (info.equals("点赞成功")) {
                                    liststory.get(position).setIsZan(1);
                                    // The count is stored as a string, so it is parsed, changed by
                                    // one and turned back into text. For example, "12" becomes
                                    // "13" on an add, or "11" on a removal.
                                    liststory.get(position).setZan_num((Integer.valueOf(liststory.get(position).getZan_num()) + 1) + "");
                                    adapter.onDataChange(liststory);
                                } else {
                                    liststory.get(position).setIsZan(0);
                                    liststory.get(position).setZan_num((Integer.valueOf(liststory.get(position).getZan_num()) - 1) + "");
                                    adapter.onDataChange(liststory);
                                }
                            } else {
                                Toast.makeText(getActivity(), "提交失败！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getActivity(), "提交失败，请检测网络重试！", Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                // "stroy" is sent as the post_table value exactly as written.
                map.put("post_table", "stroy");
                map.put("post_id", "" + id);
                // The map returned by ServiceApi.getSigAndParam is what gets sent, not the map
                // built above it.
                map = ServiceApi.getSigAndParam(map);
                return map;
            }
        };
        ServiceApi.queue.add(request);
    }

    private void GetStroyList(final String type) {
        String url = "http://api.example/index.php?g=App&m=IOSv4&a=GetStroyList";
        StringRequest request = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag_news","onResponse() called with: s = [" + s + "]");
                        // The reply can arrive after the fragment is detached. Returning here
                        // avoids touching views and context that are no longer there.
                        if (getActivity() == null) {
                            return;
                        }
                        // Both spinners are stopped before parsing, so a non-zero code or bad JSON
                        // still ends the loading state.
                        mPullLayout.setRefreshing(false);
                        mPullLayout.setLoading(false);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            if (code == 0) {
                                // A refresh (PullLayout.REFRESH) replaces the list. A load-more (PullLayout.LOAD) appends
                                // the new page to it.
                                if (mDataStatus == PullLayout.REFRESH) {
                                    liststory.clear();
                                }
                                // Each element needs every key read below. One missing key throws
                                // JSONException, which skips the rest of the page, and
                                // showListViewModel is then not called.
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    EntityStory story = new EntityStory();
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    story.setId(jsonObjectModel.getInt("stroy_id"));
                                    story.setImageUrl(jsonObjectModel.getString("stroy_image"));
                                    story.setTitle(jsonObjectModel.getString("stroy_title"));
                                    // The "biaoqian" field fills the seen count that the row
                                    // binder shows or hides.
                                    story.setSeen_num(jsonObjectModel.getString("biaoqian"));
                                    story.setTalk_num(jsonObjectModel.getString("comments"));
                                    story.setTime(jsonObjectModel.getString("create_time"));
                                    story.setZan_num(jsonObjectModel.getString("zans"));
                                    story.setIsZan(jsonObjectModel.getInt("zan"));
                                    liststory.add(story);
                                }
                                showListViewModel();
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mPullLayout.setRefreshing(false);
                mPullLayout.setLoading(false);
                // Undoes the increment from onLoad so the same page is asked for next time. For
                // example, a failed load of page 3 puts mPage back to 2, and the next pull asks
                // for page 3 again.
                if (mDataStatus == PullLayout.LOAD) {
                    mPage--;
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> map = new HashMap<>();
                if (FragmentUser.user != null) {
                    map.put("user_id", "" + FragmentUser.user.getId());
                }
                // mPage is read here at send time, so a refresh or load-more that changes it takes
                // effect on this request.
                map.put("page", "" + mPage);
                map.put("type_id", "" + type);
                map = ServiceApi.getSigAndParam(map);
                Log.e("tag_news",map.toString());
                return map;
            }
        };
        ServiceApi.queue.add(request);
    }


    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, so no event reaches the handler after teardown
        // begins.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void tologin() {
        // Uses mActivity from BaseFragment as the context for the login screen.
        Intent intentl = new Intent(mActivity, ActLogin.class);
        startActivity(intentl);
    }

    @Override
    public void onClick(View view) {
        // The switch has no cases, so clicks passed to this listener do nothing.
        switch (view.getId()) {
            default:
        }
    }
}

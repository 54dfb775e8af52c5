/*
 * Shows the chat conversation list in the EaseUI list fragment and loads profile data so that rows
 * can show nicknames and avatars. onCreate queues the GetCustomers request first, but Volley
 * delivers the reply later on the main thread, after the fragment field has been assigned. A
 * successful reply fills hxcusList, appends to the static FragmentUser.hxproList, installs a
 * profile provider on the EaseUI singleton that looks users up in hxproList, and refreshes the
 * list. Tapping a row opens ChatActivity, passing the conversation's user name as "userId".
 */
package com.valsavik.steven.unizao.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.easeui.controller.EaseUI;
import com.hyphenate.easeui.domain.EaseUser;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseConversationListFragment;
import com.valsavik.steven.unizao.R;
import com.valsavik.steven.unizao.entities.EntityComment;
import com.valsavik.steven.unizao.fragments.FragmentUser;
import com.valsavik.steven.unizao.service.ServiceApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActConversationList extends EaseBaseActivity {
    private EaseConversationListFragment conversationListFragment;
    /**
     * Cleared and refilled on each successful GetCustomers reply; the shown code only writes to
     * it.
     */
    private List<EntityComment> hxcusList=new ArrayList<>();
    private EaseUI easeUI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_conversation_list);
        GetCustomers();
        //new出EaseConversationListFragment
       conversationListFragment = new EaseConversationListFragment();
        //设置item里面的点击事件
        conversationListFragment.setConversationListItemClickListener(new EaseConversationListFragment.EaseConversationListItemClickListener() {
            @Override
            public void onListItemClicked(EMConversation conversation) {
                //传入用户的id--》conversation.getUserName()
                //To 跳转到聊天界面
                startActivity(new Intent(ActConversationList.this, ChatActivity.class).putExtra("userId", conversation.getUserName()));
            }
        });
        //把会话列表添加到布局容器
        getSupportFragmentManager().beginTransaction().add(R.id.container, conversationListFragment).commit();
        // This first refresh shows conversations before any profile data arrives; the refresh in
        // the GetCustomers reply redraws them once the provider is in place.
        conversationListFragment.refresh();//刷新界面
    }
    private void GetCustomers() {
        // The map keys are the conversation ids, and these are the user names that the profile
        // provider later receives.
        Map<String, EMConversation> emConversationMap = EMClient.getInstance().chatManager().getAllConversations();
        // Set.toString gives a form like "[12, 34]". Stripping the brackets gives "12, 34", and
        // appending the current user id 7 gives "12, 34,7", with the spaces kept. With no
        // conversations, "[]" becomes "", so the result is ",7".
        String user_ids = emConversationMap.keySet().toString().replace("[", "").replace("]", "")+","+FragmentUser.user.getId();
        StringRequest request = new StringRequest(Request.Method.POST,
                "http://api.example/index.php?g=App&m=IOSv4&a=GetCustomers",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        Log.e("tag", "GetCustomers() called with: s = [" + s + "]");
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int code = jsonObject.getInt("code");
                            // A nonzero code leaves both lists, the provider and the list display
                            // unchanged.
                            if (code == 0) {
                                hxcusList.clear();
                                JSONArray jsonArrayData = jsonObject.getJSONArray("data");
                                for (int i = 0; i < jsonArrayData.length(); i++) {
                                    EntityComment entityComment = new EntityComment();
                                    JSONObject jsonObjectModel = jsonArrayData.getJSONObject(i);
                                    // id and user_id both take "user_id". The provider matches on
                                    // getId, so a conversation name must equal the numeric id
                                    // written as text.
                                    entityComment.setId(jsonObjectModel.getInt("user_id"));
                                    entityComment.setUser_img(jsonObjectModel.getString("user_img"));
                                    entityComment.setUser_id(jsonObjectModel.getInt("user_id"));
                                    entityComment.setUser_nicename(jsonObjectModel.getString("user_nicename"));
                                    // The phone number is kept in the content field.
                                    entityComment.setContent(jsonObjectModel.getString("user_phone"));
                                    hxcusList.add(entityComment);
                                    // The static list is appended to and never cleared here, so
                                    // each successful load adds the same users again.
                                    FragmentUser.hxproList.add(entityComment);
                                }
                                // The provider is installed before the refresh so that the redraw
                                // already resolves nicknames and avatars.
                                HxCus();
                                conversationListFragment.refresh();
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
                map.put("user_ids", user_ids);
                return ServiceApi.getSigAndParam(map);
            }
        };
        ServiceApi.queue.add(request);
    }

    /**
     * Replaces the profile provider on the EaseUI singleton, so it applies wherever EaseUI asks
     * for user profiles, not only in this list.
     */
    private void HxCus() {
        Log.e("tag", "get");
        easeUI = EaseUI.getInstance();

        easeUI.setUserProfileProvider(new EaseUI.EaseUserProfileProvider() {
            @Override
            public EaseUser getUser(String username) {
                Log.e("tagunizao", username);
                EaseUser easeUser = new EaseUser(username);
                // Scans every entry without stopping at a match, so when an id appears more than
                // once, the last entry's name and avatar win. An unmatched username returns an
                // EaseUser that carries only that username.
                for (int i = 0; i < FragmentUser.hxproList.size(); i++) {
                    // Compares as text, so id 34 matches username "34".
                    if (username.equals("" + FragmentUser.hxproList.get(i).getId())) {
                        easeUser.setNick(FragmentUser.hxproList.get(i).getUser_nicename());
                        Log.e("tagunizao", username + "-" + FragmentUser.hxproList.get(i).getUser_nicename());
                        easeUser.setAvatar(FragmentUser.hxproList.get(i).getUser_img());
                        easeUser.setNickname(FragmentUser.hxproList.get(i).getUser_nicename());
                    }
                }
                return easeUser;
            }
        });
    }
}

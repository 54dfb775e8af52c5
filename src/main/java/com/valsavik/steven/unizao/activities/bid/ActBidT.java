/*
 * Plays one on-demand video in a skinned player that fills the layout's container. initViews
 * creates the player, attaches the listener, adds it to the screen and hands it a Bundle of play
 * parameters. The player reports state changes through the listener, and handlePlayerEvent starts
 * playback once the prepared event arrives. The lifecycle and rotation callbacks forward to the
 * player so it pauses, resumes and releases with the activity.
 */
package com.valsavik.steven.unizao.activities.bid;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;
import com.lecloud.skin.videoview.vod.UIVodVideoView;
import com.valsavik.steven.unizao.R;

import java.util.LinkedHashMap;
import java.util.Map;

public class ActBidT extends Activity {
    private IMediaDataVideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // 设置播放时屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_act_bid_t);
        initViews();
        initDatas();
        initEvents();
    }

    private void initEvents() {

    }

    private void initDatas() {

    }

    private void initViews() {
        RelativeLayout videoContainer = (RelativeLayout) findViewById(R.id.videoContainer);
        //快速集成皮肤播放器
        videoView = new UIVodVideoView(this);
        // The listener field is set when the activity is constructed, so it is non-null here, and
        // it is attached before setDataSource so no loading events are missed.
        videoView.setVideoViewListener(videoViewListener);
        //设置播放窗口,会自动添加到该布局
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The cast is needed because the field is typed by the player interface, not by View.
        videoContainer.addView((View) videoView, param);
        String uuid = "YOUR_LECLOUD_UUID";
        String vuid = "a1f8e0d660";
        String pu = "0";
        //设置播放参数
        Bundle mBundle = new Bundle();
        mBundle.putInt("playMode", 10000);
        mBundle.putString("uuid", uuid);
        mBundle.putString("vuid", vuid);
        mBundle.putString("pu", pu);
        // Giving the player its data source starts loading; playback begins only after the
        // prepared event.
        videoView.setDataSource(mBundle);
    }

    /**
     * VideoView 事件
     */
    VideoViewListener videoViewListener = new VideoViewListener() {
        @Override
        public void onStateResult(int event, Bundle bundle) {
            handlePlayerEvent(event, bundle);
        }

        @Override
        public String onGetVideoRateList(LinkedHashMap<String, String> rateList) {
            for (Map.Entry<String, String> entry : rateList.entrySet()) {
                if (entry.getValue().equals("高清")) {
                    return entry.getKey();
                }
            }
            return "";
        }
    };

    /**
     * Only the prepared event has an action; every other event is ignored.
     */
    private void handlePlayerEvent(int event, Bundle bundle) {
        switch (event) {
            case 208:// 播放器准备完毕
                Log.e("tag", "PLAY_PREPARED");
                if (videoView != null) {
                    videoView.onStart();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 恢复时的动作
     */
    @Override
    protected void onResume() {
        super.onResume();
        // These null checks matter only if a callback runs before initViews has created the
        // player.
        if (videoView != null) {
            Log.e("tag", "onResume");
            videoView.onResume();
        }
    }


    /**
     * 暂停时的动作
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.onPause();
        }
    }

    /**
     * 销毁时的动作
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    /**
     * 横竖屏切换的动作
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.e("tag", "onConfigurationChanged");
        if (videoView != null) {
            videoView.onConfigurationChanged(newConfig);
        }

    }
}

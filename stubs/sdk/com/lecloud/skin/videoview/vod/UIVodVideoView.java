// Stand-in for the LeCloud player SDK's video view, which can't be had here: a plain empty view that plays nothing.
package com.lecloud.skin.videoview.vod;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.lecloud.sdk.videoview.IMediaDataVideoView;
import com.lecloud.sdk.videoview.VideoViewListener;

public class UIVodVideoView extends FrameLayout implements IMediaDataVideoView {
    public UIVodVideoView(Context context) {
        super(context);
    }

    @Override
    public void setVideoViewListener(VideoViewListener listener) {
    }

    @Override
    public void setDataSource(Bundle bundle) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

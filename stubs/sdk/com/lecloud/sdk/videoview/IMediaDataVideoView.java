// Stand-in for the LeCloud player SDK, which can't be had here: the video view's controls.
package com.lecloud.sdk.videoview;

import android.content.res.Configuration;
import android.os.Bundle;

public interface IMediaDataVideoView {
    void setVideoViewListener(VideoViewListener listener);

    void setDataSource(Bundle bundle);

    void onStart();

    void onResume();

    void onPause();

    void onDestroy();

    void onConfigurationChanged(Configuration newConfig);
}

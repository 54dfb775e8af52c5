// Stand-in for the AMap location SDK, which can't be had here: there is no location source, so starting reports
// a failed result (error code 13) to the listener.
package com.amap.api.location;

import android.content.Context;

public class AMapLocationClient {
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        listener.onLocationChanged(new AMapLocation(13, "定位失败，没有可用的定位来源"));
    }

    public void stopLocation() {
    }

    public void onDestroy() {
        listener = null;
    }
}

package com.valsavik.steven.unizao.widget.pickerview.utils;

import android.view.Gravity;

import com.valsavik.steven.unizao.R;

/**
 * pickerview_包含底部 禁用设置动画
 */
public class PickerViewAnimateUtil {
    private static final int INVALID = -1;

    /**
     * 获取动画id
     *
     * @param gravity          对齐方式
     * @param isInAnimation true 是进入动画,否则退出动画
     * @return 动画资源id，不支持的对齐方式返回 INVALID
     */
    public static int getAnimationResource(int gravity, boolean isInAnimation) {
        // Only an exact Gravity.BOTTOM matches. Combined flags return INVALID, so check the result
        // before using it.
        switch (gravity) {
            case Gravity.BOTTOM:
                return isInAnimation ? R.anim.slide_in_bottom : R.anim.slide_out_bottom;
            default:
                return INVALID;
        }
    }
}

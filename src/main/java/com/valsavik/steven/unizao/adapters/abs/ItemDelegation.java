package com.valsavik.steven.unizao.adapters.abs;

/**
 * The manager uses the first delegation, in ascending key order, whose isMatch returns true.
 */
public interface ItemDelegation<M> {
    /**
     * 获得item的布局
     *
     * @return 布局id
     */
    int getItemViewLayoutId();
    
    
    /**
     * 判断条目是否满足
     *
     * @param item
     *
     * @return 满足返回true
     */
    boolean isMatch(M item);
    
    
    /**
     * 适配器 和getView()类似
     *
     * @param holder
     * @param position
     * @param item
     */
    void convert(BaseHolder holder, int position, M item);
}

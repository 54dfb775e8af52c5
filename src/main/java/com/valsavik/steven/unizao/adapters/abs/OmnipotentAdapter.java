/*
 * Serves as the base for multi-layout list adapters. Each row's item is matched against the
 * registered ItemDelegations, whose layout is inflated and whose convert binds the data through a
 * cached BaseHolder. CommonAdapter builds on it with a single catch-all delegation. View types and
 * layouts come from the delegations, and getView throws if none is registered.
 */
package com.valsavik.steven.unizao.adapters.abs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class OmnipotentAdapter<M> extends BaseAdapter {
    
    protected List<M> mModelList;
    
    protected ItemDelegationManager<M> mManager;
    
    public OmnipotentAdapter(List<M> modelList) {
        mModelList = modelList;
        mManager = new ItemDelegationManager<>();
    }
    
    /**
     * 获取数据长度
     *
     * @return int
     */
    @Override
    public int getCount() {
        // A null list counts as empty, but getItem has no such check.
        return mModelList != null ? mModelList.size() : 0;
    }
    
    /**
     * 根据position获取条目
     *
     * @param position
     *
     * @return M
     */
    @Override
    public M getItem(int position) {
        return mModelList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Row ids are positions, so they shift when items are inserted or removed.
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemDelegation<M> itemDelegation = mManager.getItemDelegation(getItem(position));
        
        int layoutId = itemDelegation.getItemViewLayoutId();
        
        BaseHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new BaseHolder(convertView);
        } else {
            // Reuse works because ListView only hands back views of the same type, and
            // getItemViewType ties each type to a delegation.
            holder = (BaseHolder) convertView.getTag();
        }
        
        convert(holder, position, getItem(position));
        
        return convertView;
    }
    
    @Override
    public int getViewTypeCount() {
        return usedDelegation() ? mManager.getSize() : super.getViewTypeCount();
    }
    
    @Override
    public int getItemViewType(int position) {
        // Returns the index of the first matching delegation, so types run from 0 to getSize()
        // minus 1, as getViewTypeCount requires.
        return usedDelegation() ? mManager.getItemIndex(getItem(position)) : super.getItemViewType(position);
    }
    
    /**
     * This is an overridable hook, and by default it routes to the first matching delegation.
     */
    protected void convert(BaseHolder holder, int position, M item) {
        mManager.convert(holder, position, item);
    }
    
    private boolean usedDelegation() {
        return mManager.getSize() > 0;
    }
    
    /**
     * 添加自定义Item适配器
     *
     * @param itemDelegation 自定义适配器
     *
     * @return OmnipotentAdapter
     */
    public OmnipotentAdapter<M> put(ItemDelegation<M> itemDelegation) {
        mManager.put(itemDelegation);
        return this;
    }
    
    /**
     * 添加自定义Item适配器
     * 
     * @param viewType
     *            类型
     * @param itemDelegation
     *            自定义适配器
     * 
     * @return OmnipotentAdapter
     */
    public OmnipotentAdapter<M> put(int viewType, ItemDelegation<M> itemDelegation) {
        mManager.put(viewType, itemDelegation);
        return this;
    }
    
}

/*
 * Lets each list item pick the first registered ItemDelegation whose isMatch accepts it, then
 * inflates that delegation's layout and hands binding to it through a BaseHolder. The registered
 * delegations also define the view types, so ListView only recycles a view into a row of the same
 * delegation.
 */
package com.valsavik.steven.unizao.adapters.abs;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class GeneralAdapter<M> extends BaseAdapter {
    
    protected List<M> mModelList;
    
    protected ItemDelegationManager<M> mManager;
    
    public GeneralAdapter(List<M> modelList) {
        mModelList = modelList;
        mManager = new ItemDelegationManager<>();
    }
    
    @Override
    public int getCount() {
        return mModelList != null ? mModelList.size() : 0;
    }
    
    @Override
    public M getItem(int position) {
        return mModelList.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Throws IllegalArgumentException when no delegation matches, including when none has been
        // registered.
        ItemDelegation<M> itemDelegation = mManager.getItemDelegation(getItem(position));
        
        int layoutId = itemDelegation.getItemViewLayoutId();
        
        BaseHolder holder;
        if (convertView == null) {
            // The layout is inflated against the parent without attaching, so its own params are
            // kept. The new BaseHolder tags itself onto the view for later reuse.
            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
            holder = new BaseHolder(convertView);
        } else {
            holder = (BaseHolder) convertView.getTag();
        }
        
        convert(holder, position, getItem(position));
        
        return convertView;
    }
    
    @Override
    public int getViewTypeCount() {
        // There is one view type per delegation. With none registered, it falls back to the base
        // class's count.
        return usedDelegation() ? mManager.getSize() : super.getViewTypeCount();
    }
    
    @Override
    public int getItemViewType(int position) {
        // Returns the match's index in key order, which always stays below getViewTypeCount. For
        // example, keys 0 and 4 give types 0 and 1.
        return usedDelegation() ? mManager.getItemIndex(getItem(position)) : super.getItemViewType(position);
    }
    
    protected void convert(BaseHolder holder, int position, M item) {
        mManager.convert(holder, position, item);
    }
    
    private boolean usedDelegation() {
        return mManager.getSize() > 0;
    }
    
    /**
     * 添加适配器
     *
     * @param delegation
     *
     * @return
     */
    public GeneralAdapter<M> put(ItemDelegation<M> delegation) {
        mManager.put(delegation);
        return this;
    }
    
    /**
     * 添加适配器
     *
     * @param itemType
     * @param delegation
     *
     * @return
     */
    public GeneralAdapter<M> put(int itemType, ItemDelegation<M> delegation) {
        mManager.put(itemType, delegation);
        return this;
    }
    
}

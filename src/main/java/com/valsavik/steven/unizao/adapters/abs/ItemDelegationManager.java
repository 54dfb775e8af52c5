/*
 * Holds ItemDelegations in a SparseArray keyed by view type, which keeps them in ascending key
 * order. Each lookup walks that order and takes the first delegation whose isMatch accepts the
 * item. When several match, the registration keys decide which one wins.
 */
package com.valsavik.steven.unizao.adapters.abs;

import android.util.SparseArray;

public class ItemDelegationManager<M> {
    //item 适配器的  集合
    private SparseArray<ItemDelegation<M>> mItemDelegationArray;
    
    public ItemDelegationManager() {
        mItemDelegationArray = new SparseArray<>();
    }
    
    /**
     * 添加Item适配器
     * <p/>
     * viewType
     * 
     * @param itemDelegation
     *            Item适配器
     * 
     * @return ItemDelegationManager
     */
    public ItemDelegationManager<M> put(ItemDelegation<M> itemDelegation) {
        // The key is the current count. After put(1, a), a plain put(b) uses key 1 and replaces a,
        // while keys 0 and 5 would give b key 2.
        int viewType = getSize();
        put(viewType, itemDelegation);
        return this;
    }
    
    /**
     * @param viewType
     *            类型
     * @param itemDelegation
     *            Item适配器
     * 
     * @return ItemDelegationManager
     */
    public ItemDelegationManager<M> put(int viewType, ItemDelegation<M> itemDelegation) {
        // An existing key is overwritten, not duplicated.
        mItemDelegationArray.put(viewType, itemDelegation);
        return this;
    }
    
    /**
     * 移除指定的适配器
     * 
     * @param viewType
     *            类型
     * 
     * @return ItemDelegationManager
     */
    public ItemDelegationManager<M> remove(int viewType) {
        // Finds the slot by its key, because removeAt needs the SparseArray index.
        int index = mItemDelegationArray.indexOfKey(viewType);
        mItemDelegationArray.removeAt(index);
        return this;
    }
    
    /**
     * 移除指定的适配器
     * 
     * @param itemDelegation
     *            Item适配器
     * 
     * @return ItemDelegationManager
     */
    public ItemDelegationManager<M> remove(ItemDelegation<M> itemDelegation) {
        // Matches the delegation by reference, since SparseArray.indexOfValue compares with ==.
        int index = mItemDelegationArray.indexOfValue(itemDelegation);
        mItemDelegationArray.removeAt(index);
        return this;
    }
    
    /**
     * ItemDelegation集合大小
     * <p/>
     * return ItemDelegation集合大小
     */
    public int getSize() {
        return mItemDelegationArray.size();
    }
    
    /**
     * 获得集合下标
     * 
     * @param item
     *            M数据
     * 
     * @return 下标
     */
    public int getItemIndex(M item) {
        // Returns the position in key order, not the key. With keys 3 and 7, an item that only key
        // 7's delegation matches gives 1.
        for (int i = 0, count = getSize(); i < count; i++) {
            ItemDelegation<M> itemDelegation = mItemDelegationArray.valueAt(i);
            if (itemDelegation.isMatch(item)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemDelegation put");
    }
    
    /**
     * 获得ItemView类型id
     * 
     * @param item
     *            M的一条数据
     * 
     * @return ItemView类型id
     */
    public int getViewType(M item) {
        // Does the same walk as getItemIndex but returns the key, which gives 7 in the keys 3 and
        // 7 example.
        for (int i = 0, count = getSize(); i < count; i++) {
            ItemDelegation<M> itemDelegation = mItemDelegationArray.valueAt(i);
            if (itemDelegation.isMatch(item)) {
                return mItemDelegationArray.keyAt(i);
            }
        }
        throw new IllegalArgumentException("No ItemDelegation put");
    }
    
    /**
     * @param viewType
     *            类型
     * 
     * @return Item适配器
     */
    public ItemDelegation<M> getItemDelegation(int viewType) {
        // Looks up the key directly, and an unknown key yields null instead of an exception.
        return mItemDelegationArray.get(viewType);
    }
    
    /**
     * @param item
     *            M的一条数据
     * 
     * @return Item适配器
     */
    public ItemDelegation<M> getItemDelegation(M item) {
        // Throws when nothing matches, which is also what happens when the array is empty.
        for (int i = 0, count = getSize(); i < count; i++) {
            ItemDelegation<M> itemDelegation = mItemDelegationArray.valueAt(i);
            if (itemDelegation.isMatch(item)) {
                return itemDelegation;
            }
        }
        throw new IllegalArgumentException("No ItemDelegation put");
    }
    
    
    /**
     * 数据适配
     * 
     * @param holder
     * @param position
     * @param item
     */
    public void convert(BaseHolder holder, int position, M item) {
        // Binds with the first matching delegation only. If none matches, the item is left unbound
        // with no error, unlike the lookups above.
        for (int i = 0, count = getSize(); i < count; i++) {
            ItemDelegation<M> itemDelegation = mItemDelegationArray.valueAt(i);
    
            if (itemDelegation.isMatch(item)) {
                itemDelegation.convert(holder, position, item);
                break;
            }
        }
    }
}

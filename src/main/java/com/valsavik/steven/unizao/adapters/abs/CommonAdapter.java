/*
 * Builds a single-layout adapter by registering one delegation that uses the given layout and
 * matches every item. The view type count is therefore 1, and binding goes to the subclass's
 * convert.
 */
package com.valsavik.steven.unizao.adapters.abs;

import java.util.List;

public abstract class CommonAdapter<M> extends OmnipotentAdapter<M> {
    
    public CommonAdapter(List<M> modelList, final int itemViewLayoutId) {
        super(modelList);
        mManager.put(new ItemDelegation<M>() {
            @Override
            public int getItemViewLayoutId() {
                return itemViewLayoutId;
            }
            
            @Override
            public boolean isMatch(M item) {
                return true;
            }
            
            @Override
            public void convert(BaseHolder holder, int position, M item) {
                CommonAdapter.this.convert(holder, position, item);
            }
        });
    }
    
    /**
     * Redeclared as public and abstract so each subclass must bind its rows. getView calls it
     * directly.
     */
    @Override
    public abstract void convert(BaseHolder holder, int position, M item);
}

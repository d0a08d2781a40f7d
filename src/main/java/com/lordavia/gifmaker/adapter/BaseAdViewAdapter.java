/*
 * Base for adapters whose lists may contain ads; it only keeps the AdController passed in, for
 * subclasses to read.
 */
package com.lordavia.gifmaker.adapter;

import com.lordavia.ad.AdController;

/**
 * <p>通用Adapter,如果有广告，请继承该Adapter</p>
 */
public abstract class BaseAdViewAdapter extends BaseRecyclerViewAdapter {

    protected AdController adController;

    public void setAdController(AdController adController) {
        this.adController = adController;
    }
}

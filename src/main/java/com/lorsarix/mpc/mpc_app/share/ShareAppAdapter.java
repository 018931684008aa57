/*
 * Binds each ShareItem to a list row by putting its app name and icon resource into the row's text
 * and image views. The layout passed to the constructor must contain both view ids.
 */
package com.lorsarix.mpc.mpc_app.share;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dalsatix.hicoincloud.android.R;

import java.util.List;

public class ShareAppAdapter extends BaseQuickAdapter<ShareItem, BaseViewHolder> {

    public ShareAppAdapter(int layoutResId, List<ShareItem> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ShareItem item) {
        helper.setText(R.id.tv_app_name, item.getAppName());
        helper.setImageResource(R.id.img_app_icon, item.getAppIcon());
    }
}

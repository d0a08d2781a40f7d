package com.lordavia.gifmaker.component.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.adapter.PhotoAdapter;
import com.lordavia.gifmaker.provider.MediaItem;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class TemplateGridFragment extends BaseFragment {
    public PhotoAdapter adapter;
    public ArrayList<Photo> photos;
    int spanCount = 3;
    private RecyclerView recyclerView;

    /**
     * On IOException the stack trace is printed and the adapter gets no items.
     */
    private void loadTemplates() {
        try {
            String[] resources = getActivity().getAssets().list("templete");
            photos = new ArrayList<>();
            for (String file : resources) {
                // Built as a Photo but typed as MediaItem, so the cast back to Photo when adding
                // always holds.
                MediaItem mediaItem = new Photo();
                mediaItem.setSelected(true);
                mediaItem.setPath("file:///android_asset/templete" + File.separator + file);
                photos.add((Photo) mediaItem);
            }
            adapter.setItems(photos);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        // A third of the screen width per cell, matching the three columns set below.
        int itemSize = DisplayUtils.getScreenWidth(getActivity()) / spanCount;
        adapter = new PhotoAdapter(getContext(), itemSize);
        recyclerView = findView(R.id.list);
        loadTemplates();
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Negative positions and taps during check mode are ignored; otherwise the host
                // opens the pager at the tapped index.
                if (getCallback() != null && !adapter.isCheckMode() && position >= 0) {
                    getCallback().showGifPager(position);
                }
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recylce;
    }
}

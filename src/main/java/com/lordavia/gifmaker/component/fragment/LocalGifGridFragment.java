/*
 * Shows the device's GIFs in a three-column grid that the user can open or select. initContent
 * sizes a PhotoAdapter to the screen and wires the grid. It starts loading right away only when
 * storage permission is already held. loadGifs hands this fragment to a CallbackTask run through
 * AsyncTaskUtils, and compute and onResult are the two callbacks that fill the adapter. Taps
 * either toggle a photo in selectedPhotos, forward to the cell's delete checkbox while
 * PhotoFragment.deleteMode is set, or ask the host callback to open the GIF pager at the tapped
 * index.
 */
package com.lordavia.gifmaker.component.fragment;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.adapter.PhotoAdapter;
import com.lordavia.gifmaker.h.CallbackTask;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.utils.AsyncTaskUtils;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.MediaStoreUtils;
import com.lordavia.gifmaker.utils.PermissionUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of GIFs from the MediaStore. compute() supplies the list and onResult puts it into
 * the adapter.
 */
public class LocalGifGridFragment extends BaseFragment implements CallbackTask.TaskCallback<Object, List<Photo>> {
    /**
     * Click handlers read items back from this adapter by position, so positions always refer to
     * the list last passed in by onResult.
     */
    public PhotoAdapter adapter;
    public ArrayList<Photo> selectedPhotos;
    /**
     * Holds the list most recently returned by queryGifs in compute.
     */
    public List<Photo> photos;
    int spanCount = 3;
    private RecyclerView recyclerView;


    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Each cell is a third of the screen width, e.g. 1080 / 3 = 360 px, and the same spanCount
        // sets the grid's column count below, so three cells fill a row.
        int itemSize = DisplayUtils.getScreenWidth(getActivity()) / spanCount;
        adapter = new PhotoAdapter(getContext(), itemSize);
        recyclerView = findView(R.id.list);
        selectedPhotos = new ArrayList<>();
        // Stays true below JELLY_BEAN, where the permission check is not made at all.
        boolean passed = true;
        // Without storage permission on JELLY_BEAN and above, a request with code 10 is made and
        // nothing is loaded here. Loading then waits for a later call to loadGifs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (!PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                passed = false;
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
            }
        }
        if (passed) {
            loadGifs();
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnPhotoClickListener(new PhotoAdapter.OnPhotoClickListener() {
            @Override
            public void onPhotoClick(View v, int position) {
                // Looks the photo up in the adapter's current items rather than in photos, so the
                // index matches what is on screen.
                Photo photo = (Photo) adapter.getItems().get(position);
                // Selection is kept on the view itself and mirrored into selectedPhotos; a second
                // tap on the same cell removes the photo again, matched by Photo equality.
                if (!v.isSelected()) {
                    v.setSelected(true);
                    selectedPhotos.add(photo);
                } else {
                    v.setSelected(false);
                    selectedPhotos.remove(photo);
                }
            }
        });


        adapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {

                // In delete mode a tap anywhere on the cell is turned into a click on its
                // delete_checkbox, so ticking the box and tapping the cell run the same path.
                if (PhotoFragment.deleteMode) {
                    View view = v.findViewById(R.id.delete_checkbox);
                    view.performClick();
                } else {
                    // Negative positions are dropped, and so are taps while the adapter is in
                    // check mode.
                    if (getCallback() != null && !adapter.isCheckMode() && position >= 0) {
                        getCallback().showGifPager(position);
                    }
                }
            }
        });
    }

    @Override
    public void onResult(List<Photo> photos) {
        // Replaces the items wholesale and redraws every cell; a null result from compute is
        // handed on as it is.
        adapter.setItems(photos);
        adapter.notifyDataSetChanged();

    }

    @Override
    public List<Photo> compute() {
        // When the fragment is no longer attached, nothing is queried and null is returned.
        if (!isAdded()) {
            return null;
        }
        photos = MediaStoreUtils.queryGifs(null);
        return photos;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recylce;
    }

    /**
     * Each call starts a fresh task, so this can be called again once the permission request is
     * granted.
     */
    public void loadGifs() {
        AsyncTaskUtils.execute(new CallbackTask(this));
    }
}

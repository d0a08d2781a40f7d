/*
 * Grid of exported images with a check mode for deleting several at once. loadPhotos fills photos
 * before the adapter is built. The delete button acts as a three-way switch: it enters check mode,
 * leaves it when nothing is selected, or asks for confirmation when something is. A confirmed
 * delete removes each selected photo from the list and from MediaStore, resets the buttons and
 * shows the empty view if nothing remains. Taps routed through the check listener open the pager
 * through the host. removePhoto lets the host drop an index that the pager deleted.
 */
package com.lordavia.gifmaker.component.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.gifmaker.adapter.PictureAdapter;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.MediaStoreUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.util.ArrayList;
import java.util.List;

public class PictureFragment extends BaseFragment {
    public static String TAG = "PictureFragment";
    private RecyclerView recyclerView;
    private PictureAdapter adapter;
    /**
     * The list shown by the adapter and handed to showPicPager. Every change here is followed by
     * notifyDataSetChanged so the grid matches it.
     */
    private List<Photo> photos;
    private TextView emptyView;
    private int itemWidth;
    private TextView deleteButton;
    private TextView cancelButton;
    /**
     * Photos picked in check mode; they are added and removed by Photo equality.
     */
    private List<Photo> selectedPhotos;

    /**
     * Loops over selectedPhotos while changing only photos, so the loop itself is not disturbed.
     * Each photo is removed by equality and then its Uri is deleted; the caller clears
     * selectedPhotos afterwards.
     */
    private void deleteSelected() {
        for (Photo p : selectedPhotos) {
            photos.remove(p);
            MediaStoreUtils.deleteUri(p.getUri());
        }
        adapter.notifyDataSetChanged();

    }

    public static PictureFragment newInstance() {
        return new PictureFragment();
    }

    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.confirm_to_delete));
        builder.setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Puts the buttons back into the normal, non-check state before deleting.
                deleteButton.setText(getResources().getString(R.string.compile));
                cancelButton.setVisibility(View.GONE);
                adapter.setCheckMode(false);
                deleteSelected();
                selectedPhotos.clear();
                adapter.notifyDataSetChanged();
                // Once the last photo is gone, the empty view appears and the delete button is
                // hidden, since nothing is left to select.
                if (photos.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.GONE);
                }

            }
        });
        builder.setNegativeButton(getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        selectedPhotos = new ArrayList<>();
        recyclerView = findView(R.id.pictrueList);
        emptyView = findView(R.id.tv_nopic);
        deleteButton = findView(R.id.btn_delete);
        cancelButton = findView(R.id.cancel);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        photos = new ArrayList<>();
        loadPhotos();
        // Only the empty view and the delete button depend on this test; the grid setup below runs
        // either way.
        if (photos == null || photos.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            deleteButton.setVisibility(View.GONE);
        }
            // A third of the screen width for each of the 3 columns set above, e.g. 1080 / 3 = 360
            // px.
            itemWidth = DisplayUtils.getScreenWidth(getActivity()) / 3;
            adapter = new PictureAdapter(getContext(), photos, itemWidth);
            recyclerView.setAdapter(adapter);
            findView(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().onBackPressed();
                }
            });
            adapter.setOnPictureCheckListener(new PictureAdapter.OnPictureCheckListener() {
                @Override
                public void onPictureCheck(View v, int position) {
                    if (getCallback() != null) {
                        // The pager gets the whole list plus the tapped index.
                        getCallback().showPicPager(photos, position);
                    }
                }
            });
            adapter.setOnPictureClickListener(new PictureAdapter.OnPictureClickListener() {
                @Override
                public void onPictureClick(View view, int position) {
                    // A tap toggles the view's selected state and mirrors it into selectedPhotos.
                    if (view.isSelected()) {
                        view.setSelected(false);
                        selectedPhotos.remove(photos.get(position));
                    } else {
                        view.setSelected(true);
                        selectedPhotos.add(photos.get(position));
                    }
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // In check mode with an empty selection, check mode simply ends without a
                    // dialog. With a selection, deleting waits for confirmation.
                    if (adapter.isCheckMode()) {
                        if (selectedPhotos == null || selectedPhotos.size() <= 0) {
                            deleteButton.setText(getResources().getString(R.string.compile));
                            cancelButton.setVisibility(View.GONE);
                            adapter.setCheckMode(false);
                            adapter.notifyDataSetChanged();

                        } else {
                            showDeleteConfirm();
                        }
                    } else {
                        // Enters check mode: the button becomes the delete action and cancel
                        // appears.
                        deleteButton.setText(getResources().getString(R.string.delete));
                        cancelButton.setVisibility(View.VISIBLE);
                        adapter.setCheckMode(true);
                        adapter.notifyDataSetChanged();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Same reset as leaving check mode with an empty
                                                    // selection, except that any selections are also
                                                    // dropped.
                                                    deleteButton.setText(getResources().getString(R.string.compile));
                                                    cancelButton.setVisibility(View.GONE);
                                                    adapter.setCheckMode(false);
                                                    selectedPhotos.clear();
                                                    adapter.notifyDataSetChanged();
                                                }
                                            }
            );

    }

    /**
     * An index at or beyond the list size is ignored, e.g. position 3 with 3 photos, but the grid
     * is refreshed either way. Returns the same list object.
     */
    public List<Photo> removePhoto(int position) {
        if (position < photos.size())
            photos.remove(position);
        adapter.notifyDataSetChanged();
        return photos;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_picturelist;
    }

    public void loadPhotos() {
        // Replaces photos wholesale with the query result, so it must run before the adapter is
        // given the list.
        photos = MediaStoreUtils.queryImages("GifMaker_Export");
    }

}

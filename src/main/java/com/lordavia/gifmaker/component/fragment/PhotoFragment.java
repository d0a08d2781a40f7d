/*
 * Shows either a three-column grid of MediaStore images or, for request type 15, a ViewPager with
 * a template grid tab and a local GIF tab. Types 11 and 14 list GIFs, and the other grid types
 * list one album folder. For the grid modes, loadPhotosAsync hands the fragment to a CallbackTask,
 * which runs compute() to query MediaStore and passes the list to onResult(); onResult() then
 * calls showPhotos(), which fills the adapter and places ad slots in it. The static deleteMode and
 * currentPageSize tie the tab listener, the menu handlers and getPhotos together; when
 * currentPageSize equals largePageSize, these methods work on localGifFragment. A broadcast
 * receiver only sets needReload, and the reload runs the next time the fragment becomes visible.
 */
package com.lordavia.gifmaker.component.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordavia.ad.AdCloseListener;
import com.lordavia.ad.AdConfig;
import com.lordavia.ad.AdController;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.view.AdView;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.adapter.PhotoAdapter;
import com.lordavia.gifmaker.h.CallbackTask;
import com.lordavia.gifmaker.provider.ItemDetails;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.utils.AsyncTaskUtils;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.MediaStoreUtils;
import com.lordavia.gifmaker.utils.PermissionUtils;
import com.lordavia.gifmaker.widget.GridSpacingItemDecoration;
import com.lordavia.gifmaker.xiaomi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists device images or GIFs, or shows two GIF tabs, depending on requestType. It runs compute()
 * in the background and gets the result in onResult().
 */
public class PhotoFragment extends BaseFragment implements CallbackTask.TaskCallback<Object, List<Photo>> {
    private RecyclerView recyclerView;
    private PhotoAdapter photoAdapter;

    /**
     * Overwritten in initContent from the arguments, where a missing "request_type" key gives 14;
     * only an instance with no arguments keeps 11.
     */
    private int requestType = 11; // 请求类型
    private String albumName;
    private String albumPath;

    /**
     * Static, so initContent resets it. While it is true, a grid item click is forwarded to that
     * row's delete checkbox instead of opening the item.
     */
    public static boolean deleteMode = false;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private String[] tabTitles;
    /**
     * Index 0 is the template grid and index 1 the local GIF grid; tab positions, pager pages and
     * tabTitles all follow this order.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    private TemplateGridFragment sysGifFragment;
    public LocalGifGridFragment localGifFragment;
    public TabPagerAdapter pagerAdapter;

    /**
     * Filled and emptied by onPhotoClick as item views are toggled selected.
     */
    private ArrayList<Photo> selectedPhotos;

    private MenuItem deleteItem;
    private MenuItem cancelItem;
    private MenuItem downItem;

    /**
     * The two page sizes act as mode flags. currentPageSize equals largePageSize only while the
     * local GIF tab is current, and getPhotos, onCreateOptionsMenu and the delete handlers branch
     * on that.
     */
    public static int normalPageSize = 10;
    public static int largePageSize = 20;
    /**
     * Type 14 never assigns this static field, so it keeps whatever value an earlier instance
     * left.
     */
    public static int currentPageSize = 0; //当前列表显示的tab页条目数量

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    /**
     * Stores only the request type, so albumName reads as null and the title falls back to a fixed
     * string.
     */
    public static Fragment newInstance(int requestType) {
        Fragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", requestType);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The album folder path is the prefix compute() matches against each image's DATA column.
     */
    public static Fragment newAlbumInstance(ItemDetails albumDetails, int requestType) {
        Fragment fragment = new PhotoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("album_name", albumDetails.getName());
        bundle.putString("album_path", albumDetails.getFolderPath());
        bundle.putInt("request_type", requestType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    @Nullable
    protected void initContent(Bundle savedInstanceState) {
        // Reads the arguments, sets the action bar, then builds either the tab pager (type 15) or
        // the photo grid, and registers photoReceiver in both cases.
        selectedPhotos = new ArrayList<>();
        getActionBar().setDisplayHomeAsUpEnabled(true);
        if (getArguments() != null) {
            albumName = getArguments().getString("album_name");
            albumPath = getArguments().getString("album_path");
            requestType = getArguments().getInt("request_type", 14);
        } else {
            albumName = "";
        }
        // With album arguments and type 12, for example, the album name is the title. Types 11 and
        // 14 override it below. With no arguments, requestType stays 11, so the title is my_gif.
        String title = albumName != null ? albumName : getString(R.string.my_gif);

        if (requestType == 11) {
            title = getString(R.string.my_gif);
        } else if (requestType == 14) {
            title = getString(R.string.choose_gif);
        }

        getActionBar().setTitle(title);
        getActionBar().setSubtitle(requestType == 13 ? getString(R.string.choose_photo) : "");

        deleteMode = false;

        if (requestType != 14) {
            currentPageSize = normalPageSize;
        }

        if (requestType == 15) {

            tabLayout = findView(R.id.tab);
            tabLayout.setVisibility(View.VISIBLE);

            viewPager = findView(R.id.ViewPager);
            viewPager.setVisibility(View.VISIBLE);

            // Both tab fragments are created here and kept in fragments, so the pager shows these
            // exact instances and localGifFragment refers to the live local page.
            localGifFragment = new LocalGifGridFragment();
            sysGifFragment = new TemplateGridFragment();

            fragments.add(sysGifFragment);
            fragments.add(localGifFragment);

            tabTitles = new String[]{getActivity().getResources().getString(R.string.SysGif), getActivity().getResources().getString(R.string.LocalGif)};
            pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(pagerAdapter);

            tabLayout.setupWithViewPager(viewPager);

            // Tab 0 leaves delete mode and clears the local selection. deleteItem is assigned in
            // onCreateOptionsMenu, which must have run before a tab change.
            tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (tab.getPosition() == 0) {
                        deleteMode = false;
                        localGifFragment.selectedPhotos.clear();
                        localGifFragment.adapter.setCheckMode(false);
                        localGifFragment.adapter.notifyDataSetChanged();
                        if (cancelItem != null) {
                            cancelItem.setVisible(false);
                        }

                        deleteItem.setTitle(getResources().getString(R.string.compile));
                        if (requestType != 14) {
                            currentPageSize = normalPageSize;
                        } else {
                            return;
                        }
                    } else {
                        // Switching to tab 1 sets largePageSize, which marks the local GIF tab as
                        // current for the menu and delete handlers.
                        if (requestType != 14) {
                            currentPageSize = largePageSize;
                        } else {
                            return;
                        }
                    }

                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {

                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {

                }
            });
        } else {
            recyclerView = findView(R.id.list);

            // Each cell is a third of the screen width; a 1080 px wide screen gives 360 px cells.
            int photoSize = DisplayUtils.getScreenWidth(getActivity()) / 3;

            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
            //设置布局管理器
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int i) {
                    // Position 0 holds the first ad when ads are on with a nonzero interval, and
                    // the last position holds the trailing null item when ads are on. Both span
                    // the full width of three columns.
                    if (i == 0 && AdConfig.getInstance().isAdEnabled() && AdConfig.getInstance().getAdInterval() != 0) {
                        return 3;
                    } else if (i == photoAdapter.getItemCount() - 1 && photoAdapter.getItem(i) == null) {
                        return 3;
                    } else {
                        return 1;
                    }
                }
            });

            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoAdapter(getContext(), photoSize);
            recyclerView.setAdapter(photoAdapter);

            recyclerView.addItemDecoration(new GridSpacingItemDecoration(3, 2, false));

            // Mirrors the view's selected state in selectedPhotos: a first click adds the photo
            // and a second click removes it.
            photoAdapter.setOnPhotoClickListener(new PhotoAdapter.OnPhotoClickListener() {
                @Override
                public void onPhotoClick(View view, int position) {
                    final Photo photo = (Photo) photoAdapter.getItems().get(position);
                    if (view.isSelected() == false) {
                        view.setSelected(true);
                        selectedPhotos.add(photo);
                        return;
                    }
                    view.setSelected(false);
                    selectedPhotos.remove(photo);
                }
            });
            // Clicks are ignored while there is no callback or while the adapter is in check mode.
            // Otherwise type 11 opens the GIF pager, edit mode (type 13) toggles selection and
            // shows the count in the subtitle, and types 12 and 14 act on the photo's path.
            photoAdapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (deleteMode) {
                        view.findViewById(R.id.delete_checkbox).performClick();
                    } else {
                        if (getCallback() != null && !photoAdapter.isCheckMode()) {
                            if (requestType == 11) {
                                // Ad rows and the trailing placeholder are no photos: a photo's index
                                // counts only the photos before it, and a click on an ad gives -1
                                // and is ignored.
                                final Photo item = photoAdapter.getItem(position);
                                int photoIndex = item != null && !item.isChecked() ? getPhotos().indexOf(item) : -1;
                                if (photoIndex >= 0) {
                                    getCallback().showGifPager(photoIndex);
                                }
                            } else if (photoAdapter.isEditMode()) {
                                photoAdapter.toggleSelection(position);
                                getActionBar().setSubtitle(getString(R.string.item_selected, photoAdapter.getSelectedCount()));
                                photoAdapter.notifyItemChanged(position);
                            } else {
                                final Photo photo = photoAdapter.getItem(position);
                                if (photo.getPath() != null) {
                                    if (requestType == 12) {
                                        getCallback().addPhoto(photo);
                                    } else if (requestType == 14) {
                                        getCallback().openInEditor(Uri.parse(photo.getPath()));
                                    }
                                }
                            }
                        }
                    }
                }
            });

            // Only type 13 uses edit mode; the action_save2 menu item later reads the adapter's
            // selected items.
            photoAdapter.setEditMode(requestType == 13);
            // Below Jelly Bean the permission is treated as granted. When it is missing, the
            // request (code 10) is sent and no load starts here.
            boolean isGranted = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                isGranted = PermissionUtils.hasPermission(getContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (!isGranted) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 10);
                }
            }

            if (isGranted) {
                loadPhotosAsync();
            }

        }

        // Three actions are registered, but onReceive reacts only to the removed and redelete
        // actions. onDestroy unregisters the receiver.
        IntentFilter filter = new IntentFilter("com.lordavia.gifmaker.action.photomarked");
        filter.addAction("com.lordavia.gifmaker.action.photoremoved");
        filter.addAction("com.lordavia.gifmaker.action.photoredelete");
        getContext().registerReceiver(photoReceiver, filter);

    }

    //=============================================================
    final class TabPagerAdapter extends FragmentStatePagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * POSITION_NONE makes the pager drop and re-add its pages whenever notifyDataSetChanged is
         * called on this adapter.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }

        @Override
        public Fragment getItem(int arg0) {
            // Returns the held instances rather than new ones, so the fields pointing at them stay
            // valid.
            return fragments.get(arg0);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // tabTitles runs parallel to fragments, so both must have the same length.
            return tabTitles[position];
        }
    }

    //==============================================

    private void loadPhotosAsync() {
        // Type 15 has no grid of its own; its data is loaded by localGifFragment through
        // reloadLocal.
        if (requestType != 15) {
            AsyncTaskUtils.execute(new CallbackTask<>(this));
        }
    }

    /**
     * Only sets a flag; the actual reload is deferred to setUserVisibleHint.
     */
    private BroadcastReceiver photoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.lordavia.gifmaker.action.photoremoved".equals(intent.getAction()) ||
                    "com.lordavia.gifmaker.action.photoredelete".equals(intent.getAction())) {
                needReload = true;
            }
        }
    };

    /**
     * Without a shown "item_list" ad strategy, the list is displayed as is. With one, the
     * controller is kept for pause, resume and destroy. A null ad view still appends the trailing
     * null item, which spans all three columns, but no ad slots.
     */
    private void showPhotos(List<Photo> photos) {
        photoAdapter.setItems(photos);
        final AdStrategy adStrategy = AdConfig.getInstance().getStrategy("item_list");
        if (adStrategy != null && adStrategy.isShow()) {
            adController = AdControllerFactory.create(adStrategy);
            photoAdapter.setAdController(adController);
            AdView adView = adController.createAdView(recyclerView);
            if (adView == null) {
                photoAdapter.addItem(null);
                photoAdapter.notifyDataSetChanged();
                return;
            }
            adView.setAdCloseListener(new AdCloseListener() {
                @Override
                public void onAdClosed() {
                    photoAdapter.notifyDataSetChanged();
                }
            });
            final List<Integer> adIndices = new ArrayList<>();
            boolean singleAd = adView.isSingleAd();
            // Each ad takes one slot, so ads are spaced interval + 1 apart. For example, with an
            // interval of 10 and 25 items, adCount is 1 + 25 / 10 = 3 and the ads go at 0, 11 and
            // 22. A single ad goes only at 0; an interval of 0 puts no ad in the list.
            int adInterval = singleAd ? 0 : AdConfig.getInstance().getAdInterval();
            int adCount = singleAd ? 1 : (adInterval == 0 ? 0 : 1 + photoAdapter.getItemCount() / adInterval);
            for (int i = 0; i < adCount; i++) {
                adIndices.add(adInterval * i + i);
            }
            // Ad slot positions are computed from the item count before the trailing null is
            // appended, so that placeholder never shifts them.
            photoAdapter.addAdItems(adIndices);
            photoAdapter.addItem(null);
            photoAdapter.notifyDataSetChanged();
            adView.loadAd(recyclerView);
        } else {
            photoAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onResult(List<Photo> photos) {
        // The task can finish after the fragment is detached, and compute() returns null in that
        // case; both cases are skipped.
        if (isAdded() && photos != null) {
            showPhotos(photos);
        }
    }

    @Override
    public List<Photo> compute() {
        if (!isAdded()) {
            return null;
        }
        List<Photo> photos = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Selects rows whose DATA matches "%.gif" for types 11 and 14, or starts with
            // albumPath otherwise, newest DATE_TAKEN first.
            cursor = getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION}, MediaStore.Images.ImageColumns.DATA + " like ?"
                    , new String[]{(requestType == 11 || requestType == 14) ? "%.gif" : (albumPath + "%")}, MediaStore.Images.ImageColumns.DATE_TAKEN + " desc");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

                // 所以，因为like匹配，需要做一下验证
                if (requestType == 11 || requestType == 14 || path.substring(0, path.lastIndexOf("/")).equals(albumPath)) {
                    long photoId = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    int orientation = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.ImageColumns.ORIENTATION));

                    Photo photo = new Photo();
                    photo.setGif(requestType == 11 || requestType == 14);
                    photo.setId(photoId);
                    // The display name is the row's content URI. For id 42 it is the external
                    // images URI followed by "/42".
                    photo.setDisplayName(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + photoId);
                    photo.setPath("file://" + path);
                    // The orientation field carries the ORIENTATION column value.
                    photo.setOrientation(orientation);
                    photos.add(photo);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return photos;
    }

    /**
     * Reads the local tab's list when it is current and the grid's list otherwise. Nulls (ad slots
     * and the trailing placeholder) and checked items are dropped, so the indices match what the
     * type-11 click handler passes to showGifPager. Despite its local name, the returned list
     * holds unchecked photos.
     */
    public List<Photo> getPhotos() {
        List<Photo> photos = currentPageSize == largePageSize ? localGifFragment.adapter.getItems() : photoAdapter.getItems();
        List<Photo> selectedPhotos = new ArrayList<>();
        if (photos != null) {
            for (Photo photo : photos) {
                if (photo != null && !photo.isChecked()) {
                    selectedPhotos.add(photo);
                }
            }
        }
        return selectedPhotos;
    }

    /**
     * Public entry point for reloading: grid types re-run the query, and type 15 delegates to the
     * local GIF tab.
     */
    public void reload() {
        if (requestType != 15) {
            AsyncTaskUtils.execute(new CallbackTask<>(this));
        } else {
            reloadLocal();
        }
    }

    public void reloadLocal() {
        // Does nothing until the local tab fragment is attached.
        if (localGifFragment == null || !localGifFragment.isAdded()) {
            return;
        }
        localGifFragment.loadGifs();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items added by others. Album instances other than type 13 and 15
        // get no menu, so deleteItem and cancelItem stay null for them.
        menu.clear();
        if (requestType == 13) {
            inflater.inflate(R.menu.photo_select_confirm_menu, menu);
        } else if (TextUtils.isEmpty(albumName) || requestType == 15) {
            inflater.inflate(R.menu.photo_select_confirm_menu1, menu);
            deleteItem = menu.findItem(R.id.btn_delete);
            cancelItem = menu.findItem(R.id.btn_cancel);
            downItem = menu.findItem(R.id.btn_down);
            cancelItem.setVisible(false);
            downItem.setVisible(requestType == 15);
            // The delete item is hidden while the first page is current, which is the case for
            // every grid type except 14.
            if (currentPageSize == normalPageSize) {
                deleteItem.setVisible(false);
            }

        }
    }

    @Override
    public void onDestroy() {
        // Pairs with the registerReceiver call in initContent.
        if (getContext() != null) {
            getContext().unregisterReceiver(photoReceiver);
        }
        if (adController != null) {
            adController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An empty selection falls through to super instead of being passed on.
        if (item.getItemId() == R.id.action_save2) {
            List<Photo> selectedPhotos = photoAdapter.getSelectedItems();
            if (selectedPhotos.size() > 0) {
                getCallback().setPhotos(selectedPhotos);
                return true;
            }
        } else if (item.getItemId() == R.id.btn_delete) {
            if (localGifFragment == null || !localGifFragment.isAdded() || localGifFragment.adapter == null)
                return true;
            // The first press enters check mode and shows cancel. The second press asks for
            // confirmation when anything is selected, then leaves check mode right away, before
            // the dialog is answered.
            if (!localGifFragment.adapter.isCheckMode()) {
                deleteItem.setTitle(getResources().getString(R.string.delete));
                cancelItem.setVisible(true);
                if (currentPageSize == largePageSize) {
                    localGifFragment.adapter.setCheckMode(true);
                    localGifFragment.adapter.notifyDataSetChanged();
                }
                deleteMode = true;
            } else {
                if (localGifFragment.selectedPhotos != null && localGifFragment.selectedPhotos.size() > 0) {
                    showDeleteConfirm();
                }

                deleteMode = false;
                localGifFragment.adapter.setCheckMode(false);
                if (currentPageSize == largePageSize) {
                    localGifFragment.adapter.setCheckMode(false);
                    localGifFragment.adapter.notifyDataSetChanged();
                }

                cancelItem.setVisible(false);
                deleteItem.setTitle(getResources().getString(R.string.compile));
            }
        } else if (item.getItemId() == R.id.btn_cancel) {
            if (localGifFragment == null || !localGifFragment.isAdded() || localGifFragment.adapter == null)
                return true;
            // Cancel leaves delete mode and drops the whole local selection without deleting
            // anything.
            deleteMode = false;
            localGifFragment.selectedPhotos.clear();
            localGifFragment.adapter.setCheckMode(false);
            localGifFragment.adapter.notifyDataSetChanged();
            cancelItem.setVisible(false);
            deleteItem.setTitle(getResources().getString(R.string.compile));
        } else if (item.getItemId() == R.id.btn_down) {
            getCallback().showNetworkPics(1);
        }

        // Every branch except the early returns and a non-empty save ends here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Created in showPhotos only when an ad strategy is shown; it stays null otherwise.
     */
    private AdController adController;

    @Override
    public void onPause() {
        super.onPause();
        if (adController != null) {
            adController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adController != null) {
            adController.resume();
        }
    }

    private void showDeleteConfirm() {
        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

        builder.setMessage(getContext().getString(R.string.confirm_to_delete));
        // The button listener runs before the dismiss listener, so deleteSelectedPhotos reads the
        // selection before onDismiss clears it.
        builder.setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                deleteSelectedPhotos();
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {

            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface arg0) {
                // Check mode has ended, so a selection left by Cancel or Back goes too.
                localGifFragment.selectedPhotos.clear();
            }
        });
        builder.show();
    }

    private void deleteSelectedPhotos() {
        // Each photo is deleted through MediaStore. The local list is pruned and redrawn only
        // while the local tab is current.
        for (Photo photo : localGifFragment.selectedPhotos) {
            MediaStoreUtils.deleteUri(photo.getUri());
            if (currentPageSize == largePageSize) {
                localGifFragment.adapter.getItems().remove(photo);
                localGifFragment.adapter.notifyDataSetChanged();
            }
        }
        localGifFragment.selectedPhotos.clear();
    }

    /**
     * Set by photoReceiver and consumed by setUserVisibleHint.
     */
    private boolean needReload = false;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // For type 15, loadPhotosAsync does nothing, so reloadLocal does the reload; other types
        // re-run the MediaStore query.
        if (isVisibleToUser && needReload) {
            needReload = false;
            loadPhotosAsync();
            if (requestType == 15) {
                reloadLocal();
            }
        }
    }
}

/*
 * Shows GIFs one per page in a ViewPager, with buttons that act on the current page: edit, share,
 * info, delete, speed and frame count. When PhotoFragment.currentPageSize equals normalPageSize,
 * the pages are templates read from the assets folder and every action button except edit is
 * hidden. Otherwise the list comes from the callback's getAllPhotos, or from a background
 * MediaStore query when that returns null. The position field holds the page to select after each
 * reload. A broadcast receiver, registered in initContent and unregistered in onDestroy, marks a
 * reload as pending, and setUserVisibleHint runs it once the fragment becomes visible.
 */
package com.lordavia.gifmaker.component.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lordavia.ad.AdConfig;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.gifmaker.provider.IndexHolder;
import com.lordavia.gifmaker.provider.MediaItem;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.utils.AsyncTaskUtils;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.MediaStoreUtils;
import com.lordavia.gifmaker.utils.PreferenceUtils;
import com.lordavia.gifmaker.utils.ToastUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GifViewPagerFragment extends BaseFragment {
    /**
     * Argument key that initContent reads to choose the first page shown.
     */
    public static String startPositionKey="start_position";

    private ViewPager pager;
    private GifPagerAdapter adapter;
    /**
     * Rebuilt on each click of the speed button; index 0 is normal, 1 slow and 2 fast, which is
     * the index saved as "checkitem" and posted as IndexHolder.
     */
    private String[] speedOptions = null;
    /**
     * Page to show after the next reload. It starts from the arguments, is updated when a page is
     * deleted and goes back to 0 for a pending reload.
     */
    private int position = 0;
    /**
     * Set by markReceiver and consumed in setUserVisibleHint in large page size mode, which then
     * reloads from page 0.
     */
    private boolean reloadPending = false;

    /**
     * The start page goes into the arguments because initContent reads it from there, not from a
     * field.
     */
    public static Fragment newInstance(int startPosition) {
        Bundle args = new Bundle();
        args.putInt(startPositionKey, startPosition);

        Fragment fragment = new GifViewPagerFragment();
        fragment.setArguments(args );
        return fragment;
    }

    @Override
    protected int getBackgroundColor() {
        return R.color.gif_background;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_gif_pager;
    }

    /**
     * 删除当前位置
     */
    private void deleteCurrent() {
        // The media store entry is deleted and the removal broadcast is sent before the adapter
        // changes, so the current page still points at the deleted item.
        MediaStoreUtils.deleteUri(adapter.getPhoto(pager.getCurrentItem()).getUri());
        getContext().sendBroadcast(new Intent("com.lordavia.gifmaker.action.photoremoved"));
        int anchor = pager.getCurrentItem();
        // With a single page left and a callback present, the screen is closed instead of removing
        // the page, so the pager is not left empty while visible.
        if(adapter.getCount() == 1 && getCallback() != null) {
            getCallback().goBack();
        } else {
            adapter.removePhoto(anchor);
            // The page before the deleted one is selected. Deleting page 3 selects 2, while
            // deleting page 0 gives -1, which is clamped to 0 and so shows what was page 1.
            if (--anchor == -1) {
                anchor = 0;
            }
            // Saved so that a later reloadPhotos reselects the same page.
            position = anchor;
            pager.setCurrentItem(anchor);
            // The photo list fragment is asked to reload through reloadLocal only while it is
            // attached, so it drops the deleted GIF.
            PhotoFragment photoFragment = getCallback().getPhotoFragment();
            if(photoFragment != null && photoFragment.isAdded()) {
                photoFragment.reloadLocal();
            }
        }
    }

    /**
     * Runs the MediaStore GIF query with a null argument; reloadPhotos calls it only from its
     * background task.
     */
    private List<Photo> loadPhotos() {
        return MediaStoreUtils.queryGifs(null);
    }

    /**
     * GIF页数据发生变化，刷新数据
     */
    private void reloadPhotos() {
        // Template mode loads the assets synchronously. Large mode uses the callback's list when
        // it has one. With no callback nothing is reloaded.
        if (PhotoFragment.currentPageSize == PhotoFragment.normalPageSize) {
            adapter.setPhotos(loadTemplates());
            pager.setCurrentItem(position);
        } else if (getCallback() != null) {
            List<Photo> photos = getCallback().getAllPhotos();
            if (photos != null) {
                adapter.setPhotos(photos);
                pager.setCurrentItem(position);
            } else {
                // With no list from the callback, the query runs in doInBackground, and
                // onPostExecute fills the adapter and selects the page on the main thread.
                AsyncTask<Object, Object, List<Photo>> photosLoader = new AsyncTask<Object, Object, List<Photo>>() {
                    @Override protected void onPostExecute(List<Photo> photos) {
                        adapter.setPhotos(photos);
                        // position is read when the task finishes, so any change made while the
                        // query ran is the one selected.
                        pager.setCurrentItem(position);
                    }

                    @Override protected List<Photo> doInBackground(Object... params) {
                        return loadPhotos();
                    }
                };
                AsyncTaskUtils.execute(photosLoader);
            }
        }
    }

    // 将模版作为照片处理
    private ArrayList loadTemplates() {
        // Stays null if listing the assets throws IOException, and that null is returned.
        ArrayList templatephotos = null;


        try {
            String[] files = getActivity().getAssets().list("templete");
            templatephotos = new ArrayList();
            for (String file : files) {
                MediaItem photo = new Photo();
                photo.setSelected(true);
                photo.setPath("file:///android_asset/templete" + File.separator + file);
                templatephotos.add(photo);
            }
            // The adapter is filled here as well, so the setPhotos call in reloadPhotos sets the
            // same list a second time.
            adapter.setPhotos(templatephotos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return templatephotos;
    }

    @Override
    @Nullable
    protected void initContent(Bundle savedInstanceState) {
        pager = findView(R.id.pager);
        // Keeps one page alive on each side of the current one, so only those pages have entries
        // in the adapter's fragments map.
        pager.setOffscreenPageLimit(1);
        pager.setPageMargin(DisplayUtils.dpToPx(getContext(), 4.0F));
        // The child fragment manager makes the page fragments belong to this fragment rather than
        // to the activity.
        adapter = new GifPagerAdapter(getChildFragmentManager());
        pager.setAdapter(adapter);

        // 点击标题回到主页
        findView(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (getCallback() != null) {
                    getCallback().goBack();
                }
            }
        });

        // In template mode the info, delete, speed, share and frame count buttons are hidden,
        // leaving edit and the title.
        if (PhotoFragment.currentPageSize == PhotoFragment.normalPageSize) {
            findView(R.id.btn_info).setVisibility(View.GONE);
            findView(R.id.btn_delete).setVisibility(View.GONE);
            findView(R.id.btn_speed).setVisibility(View.GONE);
            findView(R.id.btn_share).setVisibility(View.GONE);
            findView(R.id.btn_framecount).setVisibility(View.GONE);
        }

        findView(R.id.btn_edit).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (getCallback() != null) {
                    // In large mode the path is parsed into a Uri. The edit is refused with a
                    // toast when the page fragment exists but has no GIF drawable. A page with no
                    // tracked fragment counts as valid. Template mode passes the asset path string
                    // as it is.
                    if (PhotoFragment.currentPageSize == PhotoFragment.largePageSize) {
                        GifFragment gifFragment = adapter.getFragment(pager.getCurrentItem());
                        boolean isValid = gifFragment == null ? true : gifFragment.hasGifDrawable();

                        if (isValid) {
                            MediaItem mediaItem = adapter.getPhoto(pager.getCurrentItem());
                            getCallback().editGif(Uri.parse(mediaItem.getPath()));
                        } else {
                            ToastUtils.showToastResId(getContext(), R.string.invalid_gif, Toast.LENGTH_LONG);
                        }
                    } else {
                        MediaItem mediaItem = adapter.getPhoto(pager.getCurrentItem());
                        getCallback().editGif(mediaItem.getPath());
                    }
                }
            }
        });

        findView(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                // Sends the item's Uri with a read grant so the receiving app can open the GIF.
                Photo photo = adapter.getPhoto(pager.getCurrentItem());
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/gif");
                shareIntent.putExtra(Intent.EXTRA_STREAM, photo.getUri());
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(shareIntent, getString(R.string.share)));
            }
        });

        findView(R.id.btn_info).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                GifFragment gifFragment = adapter.getFragment(pager.getCurrentItem());
                // The dialog takes its GIF info from the page fragment, so it opens only
                // while that fragment is attached.
                if (gifFragment != null && gifFragment.isAdded()) {
                    GifInfoDialogFragment.newInstance(gifFragment.getGifInfo())
                            .show(getFragmentManager(), "GifInfoDialogFragment");

                }
            }
        });

        // deleteCurrent runs only from the dialog's OK button, after the user confirms.
        findView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setMessage(R.string.confirm_to_delete)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override public void onClick(DialogInterface dialogInterface, int i) {
                                deleteCurrent();
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });

        findView(R.id.btn_speed).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                speedOptions = new String[3];
                speedOptions[0] = getActivity().getResources().getString(R.string.normal_speed);
                speedOptions[1] = getActivity().getResources().getString(R.string.slow_speed);
                speedOptions[2] = getActivity().getResources().getString(R.string.fast_speed);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getActivity().getResources().getString(R.string.adjust_current_speed));
                // The preselected entry is the stored "checkitem" value, defaulting to 0, the
                // normal speed.
                int checkitem = PreferenceUtils.readInt(getContext(), "checkitem", 0);
                builder.setSingleChoiceItems(speedOptions, checkitem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The choice is saved first and then posted on the default EventBus as an
                        // IndexHolder carrying the chosen index.
                        PreferenceUtils.writeInt(getActivity(), "checkitem", which);
                        EventBus.getDefault().post(new IndexHolder(which));
                        dialog.dismiss();
                    }
                });

                builder.create().show();
            }
        });

        findView(R.id.btn_framecount).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (getCallback() != null) {
                    GifFragment gifFragment = adapter.getFragment(pager.getCurrentItem());
                    // Same check as the edit button: an untracked page passes, and a tracked page
                    // without a GIF drawable gets a toast.
                    boolean isValid = gifFragment == null ? true : gifFragment.hasGifDrawable();
                    if (isValid) {
                        MediaItem mediaItem = adapter.getPhoto(pager.getCurrentItem());
                        getCallback().showFrameCount(Uri.parse(mediaItem.getPath()));
                    } else {
                        ToastUtils.showToastResId(getContext(), R.string.invalid_gif, Toast.LENGTH_LONG);
                    }
                }
            }
        });


        // The start page must be in position before the first reloadPhotos, which selects it.
        position = getArguments().getInt(startPositionKey);
        reloadPhotos();

        IntentFilter intentFilter = new IntentFilter("com.lordavia.gifmaker.action.photomarked");
        // Paired with the unregisterReceiver in onDestroy; without that call the receiver would
        // stay registered on the context.
        getContext().registerReceiver(markReceiver, intentFilter);

        showFloatAd();
    }



    @Override public void onDestroy() {
        getContext().unregisterReceiver(markReceiver);
        super.onDestroy();
    }

    /**
     * Only sets the flag; the reload waits until setUserVisibleHint reports the fragment as
     * visible.
     */
    private BroadcastReceiver markReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            reloadPending = true;
        }
    };

    /**
     * In large mode, becoming visible with a pending reload reloads from page 0 and does not
     * forward the hint. Any other call forwards the hint to the current page's attached
     * GifFragment. The adapter null check covers calls made before initContent.
     */
    @Override public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (PhotoFragment.currentPageSize == PhotoFragment.largePageSize) {
            if (isVisibleToUser && reloadPending) {
                reloadPending = false;
                position = 0;
                reloadPhotos();
            } else if (adapter != null) {
                GifFragment fragment = adapter.getFragment(pager.getCurrentItem());
                if (fragment != null && fragment.isAdded()) {
                    fragment.setUserVisibleHint(isVisibleToUser);
                }
            }
        }
    }

    /**
     * Shows the "float_button" ad strategy in the ad_float container, or nothing when no such
     * strategy is configured.
     */
    private void showFloatAd() {
        AdStrategy adStrategy = AdConfig.getInstance().getStrategy("float_button");
        if (adStrategy == null) return;
        AdControllerFactory.create(adStrategy).showIn((ViewGroup) findView(R.id.ad_float));
    }

    /**
     * GifPager的数据Adapter
     */
    final class GifPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Backing list of the pages; setPhotos replaces its contents instead of keeping the
         * caller's list.
         */
        private List<Photo> photos = new ArrayList<>();
        /**
         * Maps a position to the live GifFragment there. It is filled in instantiateItem and
         * cleared in destroyItem and removePhoto, so getFragment returns null for pages that are
         * not alive.
         */
        private SparseArray<GifFragment> fragments = new SparseArray<>();

        public GifPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public Photo getPhoto(int pos) {
            return photos.get(pos);
        }

        /**
         * Copies the given items into the held list and notifies. Because getItemPosition returns
         * POSITION_NONE, every page is rebuilt.
         */
        public void setPhotos(List<Photo> photos) {
            this.photos.clear();
            this.photos.addAll(photos);
            notifyDataSetChanged();
        }

        public GifFragment getFragment(int pos) {
            return fragments.get(pos);
        }

        /**
         * Keys in fragments after pos are not shifted here. The notify that follows rebuilds the
         * pages, and instantiateItem stores them again under their new positions.
         */
        public void removePhoto(int pos) {
            photos.remove(pos);
            fragments.remove(pos);
            notifyDataSetChanged();
        }

        /**
         * Removing the entry keeps getFragment from returning a fragment that is being torn down.
         */
        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override public int getCount() {
            return photos.size();
        }

        /**
         * Each page is a new GifFragment built from the photo's path parsed as a Uri.
         */
        @Override public Fragment getItem(int position) {
            return GifFragment.newInstance(Uri.parse(photos.get(position).getPath()));
        }

        @Override
        public int getItemPosition(Object object) {
            // 重写此方法实现结果：无论什么情况，都重新instantiateItem
            return POSITION_NONE;
        }

        @NonNull @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either the fragment already held for this position or a new one from
            // getItem; recording it lets the buttons reach the current page.
            GifFragment fragment = (GifFragment)super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }
}

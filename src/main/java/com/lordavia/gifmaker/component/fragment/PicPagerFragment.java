/*
 * Full-screen pager over a list of photos, with delete and share for the page being shown.
 * newInstance packs the list and start index into arguments, and initContent unpacks them and
 * fills a PhotoPagerAdapter that builds one PicFragment per photo. A confirmed delete removes the
 * file through MediaStore and drops it from both the fragment's list and the adapter's copy. It
 * then reports the index to the host through removePicture, so the fragment's photos and the
 * adapter's photos must stay index-aligned.
 */
package com.lordavia.gifmaker.component.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.MediaStoreUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.util.ArrayList;
import java.util.List;

public class PicPagerFragment extends BaseFragment {
    public static String TAG = "PicPagerFragment";
    /**
     * Starts as the index from the arguments and later holds the index of the page being deleted.
     */
    private int currentPosition;
    private ViewPager viewPager;
    private PhotoPagerAdapter adapter;
    private ArrayList<Photo> photos;

    /**
     * The list is copied into an ArrayList because putParcelableArrayList needs one; the keys
     * "CurrentPosition" and "pathList" must match those read in initContent.
     */
    public static PicPagerFragment newInstance(List<Photo> photoList, int currentPosition) {
        PicPagerFragment fragment = new PicPagerFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("CurrentPosition", currentPosition);
        bundle.putParcelableArrayList("pathList", new ArrayList<Photo>(photoList));
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Lets the host drop the same index from its own list; nothing happens when no callback is
     * attached.
     */
    private void dispatchPosition(int position) {
        if (getCallback() != null) {
            getCallback().removePicture(position);
        }
    }

    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                currentPosition = viewPager.getCurrentItem();
                // Moves the pager off the page before deleting it: on the last page it steps back,
                // otherwise forward. With 5 photos, deleting index 4 shows 3 and deleting index 1
                // shows 2.
                if (currentPosition == photos.size() - 1) {
                    viewPager.setCurrentItem(currentPosition - 1);
                } else {
                    viewPager.setCurrentItem(currentPosition + 1);
                }
                // currentPosition was read before the move above, so it still names the page being
                // deleted.
                MediaStoreUtils.deleteUri(photos.get(currentPosition).getUri());
                photos.remove(currentPosition);
                // Both lists must lose the same index, since share looks photos up in this
                // fragment's list while pages come from the adapter's copy.
                adapter.removeItem(currentPosition);
                adapter.notifyDataSetChanged();
                // The photo that followed now stands at the removed index (past the end: the last).
                viewPager.setCurrentItem(currentPosition, false);
                // The host receives the index the photo had before removal.
                dispatchPosition(currentPosition);
            }
        });

        builder.setNegativeButton(getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setMessage(getContext().getString(R.string.confirm_to_delete));
        builder.show();
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        // Assumes the fragment was built through newInstance, since getArguments is used without a
        // null check.
        currentPosition = getArguments().getInt("CurrentPosition");
        photos = getArguments().getParcelableArrayList("pathList");
        viewPager = findView(R.id.pic_pager);
        adapter = new PhotoPagerAdapter(getChildFragmentManager());
        // The adapter copies this list into its own list, so a delete removes the photo from both.
        adapter.setPhotos(photos);
        // Gap of 4 dp between pages, converted to pixels for the current display.
        viewPager.setPageMargin(DisplayUtils.dpToPx(getContext(), 4.0F));
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(currentPosition);
        findView(R.id.tv_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        findView(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirm();
            }
        });
        findView(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares the photo of the page now on screen, read from the list that deletes keep
                // in step with the pager. The read-grant flag lets the receiving app open the
                // content Uri.
                Intent share_intent = new Intent(Intent.ACTION_SEND);
                share_intent.setType("image/jpg");
                share_intent.putExtra(Intent.EXTRA_STREAM, photos.get(viewPager.getCurrentItem()).getUri());
                share_intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(share_intent, getString(R.string.share)));
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_pic_pager;
    }

    /**
     * FragmentStatePagerAdapter that makes pages from its own photo list through getItem.
     * instantiateItem and destroyItem keep the fragments map in step with the pages the pager
     * holds.
     */
    final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Live PicFragment pages keyed by page position.
         */
        private SparseArray<PicFragment> fragments = new SparseArray<>();
        private List<Photo> photos = new ArrayList<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Drops the cached fragment and the photo.
         */
        public void removeItem(int position) {
            fragments.remove(position);
            photos.remove(position);
            notifyDataSetChanged();
        }

        void setPhotos(List<Photo> photoList) {
            // Clears before adding, so calling this again replaces the list instead of appending
            // to it.
            photos.clear();
            photos.addAll(photoList);
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            fragments.remove(position);
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public Fragment getItem(int position) {
            return PicFragment.newInstance(photos.get(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes ViewPager treat every page as gone on
            // notifyDataSetChanged and rebuild it through getItem. After a removal, each later
            // page then shows the photo now at its index.
            return POSITION_NONE;
        }

        @NonNull
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns either an existing fragment held by the FragmentManager or a new one
            // from getItem; either way it is recorded under its position.
            PicFragment fragment = (PicFragment) super.instantiateItem(container, position);
            fragments.put(position, fragment);
            return fragment;
        }
    }
}

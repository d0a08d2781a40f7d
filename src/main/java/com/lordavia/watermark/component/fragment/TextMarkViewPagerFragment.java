/*
 * Hosts a ViewPager with two tabs: the text mark list and the subtitle list, under an action bar
 * titled for choosing text. initContent builds both pages once, and TabPagerAdapter serves them
 * from the fragments list, with tab titles taken from the static tabTitles array. applyMark
 * forwards to whichever TextMarkFragment currently backs the first tab, and the edit menu item
 * asks the callback to create a text mark.
 */
package com.lordavia.watermark.component.fragment;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lordavia.gifmaker.component.fragment.BaseFragment;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.provider.TextMark;

import java.util.ArrayList;
import java.util.List;

public class TextMarkViewPagerFragment extends BaseFragment {
    private TabPagerAdapter pagerAdapter;
    /**
     * Static, so every instance shares the titles set by the most recent initContent; getPageTitle
     * reads it, so initContent must run before the tabs ask for titles.
     */
    private static String[] tabTitles;
    private ViewPager viewPager;
    private TextMarkFragment markFragment;
    private List<Fragment> fragments = null;

    public static final Fragment newInstance(int frame) {
        Fragment f = new TextMarkViewPagerFragment();
        Bundle b = new Bundle();
        // The frame value travels in the arguments bundle under the key args_frame.
        b.putInt("args_frame", frame);
        f.setArguments(b);
        return f;
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        tabTitles = new String[]{
                getActivity().getResources().getString(R.string.recent_subtitles),
                getActivity().getResources().getString(R.string.Network_subtitles)
        };
        getActionBar().setTitle(R.string.choose_text);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        viewPager = findView(R.id.viewPager);
        fragments = new ArrayList<>();
        // Kept as a field so applyMark can forward to the first page; instantiateItem replaces it
        // with the restored page when there is one.
        markFragment = (TextMarkFragment) TextMarkFragment.newInstance();
        fragments.add(markFragment);
        fragments.add(SubTittleFragment.newInstance());

        // Uses the child fragment manager because the pages are nested inside this fragment.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());


        viewPager.setAdapter(pagerAdapter);
        TabLayout tabLayout = findView(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(viewPager);

    }

    /**
     * [选择文字水印]
     */
    public void applyMark(TextMark mark) {
        // Does nothing until initContent has created the first page.
        if (markFragment != null) {
            markFragment.applyMark(mark);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_viewpager;
    }

    final class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count follows the fragments list, so both pages are always present.
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // After a restore the child manager hands back its own page instead of getItem's, so
            // markFragment follows the page that is shown.
            Object page = super.instantiateItem(container, position);
            if (position == 0) {
                markFragment = (TextMarkFragment) page;
            }
            return page;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // The modulo keeps the index inside the title array; each title is shown upper-cased.
            return tabTitles[position % tabTitles.length].toUpperCase();
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu actionMenu, MenuInflater menuInflater) {
        // Clears the menu before inflating, so only the text edit menu's items are shown while
        // this fragment is active.
        actionMenu.clear();
        menuInflater.inflate(R.menu.text_edit_menu, actionMenu);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            // Handles only the edit action, by asking the callback to create a text mark with the
            // argument 0; all other items go to the base class.
            getCallback().createTextMark(0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}

/*
 * Presents twenty preset subtitle strings from resources in a list and hands the chosen one to the
 * host through getCallback. Tapping a row builds a new TextMark with that text and passes a copy
 * of it to setWatermark. Tapping the row's edit icon instead sends a new TextMark to editTextMark
 * together with the value 19. initContent fills the string array that the inner SubtitleAdapter
 * reads for its count, items and row text, so the adapter must not be queried before initContent
 * runs.
 */
package com.lordavia.watermark.component.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.lordavia.gifmaker.component.fragment.BaseFragment;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.provider.TextMark;

/**
 * 字幕选择页面
 */
public class SubTittleFragment extends BaseFragment {
    private ListView listView;
    private SubtitleAdapter adapter;
    /**
     * Stays null until initContent fills it; getCount would throw a NullPointerException before
     * then.
     */
    private String[] subtitles = null;

    public static final Fragment newInstance() {
        return new SubTittleFragment();
    }

    @Override
    @Nullable
    protected void initContent(Bundle savedInstanceState) {
        listView = findView(R.id.listview);

        // The array order is the list order, so a row's position indexes directly into this array.
        subtitles = new String[]{
                getActivity().getResources().getString(R.string.subtittle1),
                getActivity().getResources().getString(R.string.subtittle2),
                getActivity().getResources().getString(R.string.subtittle3),
                getActivity().getResources().getString(R.string.subtittle4),
                getActivity().getResources().getString(R.string.subtittle5),
                getActivity().getResources().getString(R.string.subtittle6),
                getActivity().getResources().getString(R.string.subtittle7),
                getActivity().getResources().getString(R.string.subtittle8),
                getActivity().getResources().getString(R.string.subtittle9),
                getActivity().getResources().getString(R.string.subtittle10),
                getActivity().getResources().getString(R.string.subtittle11),
                getActivity().getResources().getString(R.string.subtittle12),
                getActivity().getResources().getString(R.string.subtittle13),
                getActivity().getResources().getString(R.string.subtittle14),
                getActivity().getResources().getString(R.string.subtittle15),
                getActivity().getResources().getString(R.string.subtittle16),
                getActivity().getResources().getString(R.string.subtittle17),
                getActivity().getResources().getString(R.string.subtittle18),
                getActivity().getResources().getString(R.string.subtittle19),
                getActivity().getResources().getString(R.string.subtittle20)};

        // The adapter is created only after subtitles is filled, because getCount reads its length
        // as soon as the list queries it.
        adapter = new SubtitleAdapter();
        listView.setAdapter(adapter);

        // 单击事件提交字幕
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextMark watermark = null;
                watermark = new TextMark();
                watermark.setText(subtitles[position]);
                // The host receives the object built by the TextMark copy constructor, not the
                // instance created just above.
                TextMark markCopy = new TextMark(watermark);
                getCallback().setWatermark(markCopy);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_subtittle;
    }

    final class SubtitleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return subtitles.length;
        }

        @Override
        public String getItem(int position) {
            return subtitles[position];
        }

        @Override
        public long getItemId(int position) {
            // Ids are just positions, so row 3 has id 3.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call and convertView is ignored, so no recycled row
            // can carry an old listener.
            View view = View.inflate(getActivity(), R.layout.item_subtittle, null);
            TextView tvText = view.findViewById(R.id.tv_text);
            ImageView ivEdit = view.findViewById(R.id.img_edit);
            tvText.setText(subtitles[position]);

            // position is final and captured, so each icon edits the string of its own row.
            ivEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextMark watermark;
                    watermark = new TextMark();
                    watermark.setText(subtitles[position]);
                    getCallback().editTextMark(watermark, 19);
                }
            });

            return view;
        }
    }
}

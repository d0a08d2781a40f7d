/*
 * Dialog that lists frame indexes 0 to size - 1 in a six-column grid, preselects the indexes it
 * was given, and lets the user toggle single frames or all of them. On OK it passes the sticker
 * tag and the chosen indexes to the listener and closes. Its arguments are the tag, the
 * preselected indexes and the frame count, all set by newInstance.
 */
package com.lordavia.gifmaker.component.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.adapter.FrameIndicatorAdapter;
import com.lordavia.gifmaker.xiaomi.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 保留GIF哪些帧的窗口
 */

public class GifFrameRangeDialogFragment extends BaseDialogFragment {
    private RecyclerView recyclerView;
    private TextView allButton;
    private FrameIndicatorAdapter adapter;
    private String tag;

    /**
     * The list is cast to ArrayList to store it in the Bundle, so callers must pass an ArrayList.
     */
    public static final DialogFragment newInstance(String tag, int draftCount, List<Integer> selectedFrames) {
        DialogFragment frag = new GifFrameRangeDialogFragment();
        Bundle args = new Bundle();
        args.putString("sticker_tag", tag);
        args.putIntegerArrayList("_selection", (ArrayList<Integer>) selectedFrames);
        args.putInt("_size", draftCount);
        frag.setArguments(args);
        return frag;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_frame_range;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 初始化带选中的
        tag = getArguments().getString("sticker_tag");
        recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 6));
        adapter = new FrameIndicatorAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // One grid cell per draft, labelled by index.
        int size = getArguments().getInt("_size");
        List<Integer> frames = new ArrayList<>();
        for (int i = 0; i < size; i++)
            frames.add(i);
        adapter.setItems(frames);

        // Each listed index is toggled, so an index that appears twice, as in [2, 2], ends up
        // unselected.
        ArrayList<Integer> selection = getArguments().getIntegerArrayList("_selection");
        if (selection != null && selection.size() > 0) {
            for (int i = 0; i < selection.size(); i++)
                adapter.toggleSelection(selection.get(i));
        }

        adapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position) {
                adapter.toggleSelection(position);
                adapter.notifyItemChanged(position);
            }
        });

        view.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener the selection is discarded and the dialog just closes.
                if (listener != null) {
                    List<Integer> selected = adapter.getSelectedItems();
                    listener.setStickerFrames(tag, selected);
                }
                dismiss();
            }
        });

        allButton = view.findViewById(R.id.btn_all);
        allButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected state starts false, so the first tap selects all. Toggling
                // single cells does not reset it.
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    adapter.selectAll();
                    allButton.setText(R.string.un_select_all);
                } else {
                    adapter.clearSelection();
                    allButton.setText(R.string.select_all);
                }
                adapter.notifyDataSetChanged();
            }
        });
    }
}

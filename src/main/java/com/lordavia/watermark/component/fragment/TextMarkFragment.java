/*
 * Shows the stored text marks in a vertical list and turns a tapped mark into a watermark for the
 * host callback. reloadMarks queries the loader off the main thread and refills the adapter,
 * adding a null footer item at the end. It runs once in initContent and again on every
 * mark-created broadcast, until onDestroy unregisters the receiver. applyMark reads an animation
 * style saved under the mark's id. A mark with no known style is copied and set directly. An
 * animated mark is rendered by TextGifRenderer and reaches showGifMark through the UI-thread
 * callback, after a confirm dialog when its text is longer than the saved word limit.
 */
package com.lordavia.watermark.component.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.watermark.render.TextGifRenderer;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewAdapter;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.component.fragment.BaseFragment;
import com.lordavia.gifmaker.utils.AppLogger;
import com.lordavia.gifmaker.utils.AsyncTaskUtils;
import com.lordavia.gifmaker.utils.PreferenceUtils;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.adapter.TextMarkAdapter;
import com.lordavia.watermark.provider.TextMark;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class TextMarkFragment extends BaseFragment {
    /**
     * Static and shared by every instance; the no-argument Handler binds to the looper of the
     * thread that first loads this class, and every GIF result is posted through it.
     */
    private static Handler uiHandler = new Handler();

    /**
     * The renderers hand the GIF bytes back on their own thread, so they are posted to uiHandler
     * before they reach the callback.
     */
    private final TextGifRenderer.GifCallback showGifMarkOnUiThread = new TextGifRenderer.GifCallback() {
        @Override
        public void onGifReady(byte[] gifData) {
            uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The GIF bytes are decoded into a GifDrawable here; if decoding fails the
                        // stack trace is printed and no mark is shown.
                        getCallback().showGifMark(new GifDrawable(gifData));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    };
    private RecyclerView recyclerView;
    private TextMarkAdapter adapter;

    /**
     * Refreshes the list on each mark-created broadcast, but only while the fragment is attached,
     * because reloadMarks goes through the fragment's loader and adapter.
     */
    private final BroadcastReceiver markReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded()) {
                reloadMarks();
            }
        }
    };

    /**
     * 重新加载标签列表
     */
    private void reloadMarks() {
        // The query runs in doInBackground and the adapter is changed only in onPostExecute on the
        // main thread; a null result leaves the current list untouched.
        AsyncTaskUtils.execute(new AsyncTask<Object, Object, List<TextMark>>() {

            @Override
            protected void onPostExecute(List<TextMark> marks) {
                if (marks != null) {
                    adapter.setItems(marks);
                    AppLogger.logError("" + marks.size());
                    // Appends a null item after the marks as the footer row; the item click
                    // handler returns early when it finds this null item.
                    adapter.addItem(null);
                    // A full refresh is used because setItems replaces the whole list rather than
                    // changing single rows.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            protected List<TextMark> doInBackground(Object... params) {
                return getLoader().queryTextMarks();
            }
        });

    }

    public static final Fragment newInstance() {
        return new TextMarkFragment();
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        recyclerView = findView(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(manager);

        adapter = new TextMarkAdapter(getContext(), false);
        recyclerView.setAdapter(adapter);
        // The tapped view's adapter position selects the mark; a real mark is applied only while a
        // callback is attached.
        adapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int id) {
                int position = recyclerView.getChildAdapterPosition(view);
                TextMark mark = adapter.getItem(position);
                // The footer row below the last mark holds no mark.
                if (mark == null) return;
                AppLogger.logInfo(String.valueOf(mark.getText().length()));
                if (getCallback() != null) {
                    applyMark(mark);
                }

            }
        });
        adapter.setItemViewListener(new BaseRecyclerViewAdapter.OnItemViewListener() {
            @Override
            public void onItemViewClick(View view) {
                // get the position of this view
                View cardView = (View) view.getParent().getParent();
                // The position is captured here and reused later by the delete confirm handler, so
                // the item removed is whatever sits at that position when the user confirms.
                final int position = recyclerView.getChildAdapterPosition(cardView);

                if (view.getId() == R.id.img_edit) {
                    if (getCallback() != null) {
                        TextMark mark = adapter.getItem(position);
                        getCallback().editTextMark(mark, 19);
                    }
                } else if (view.getId() == R.id.img_remove) {
                    new AlertDialog.Builder(getContext())
                            .setMessage(R.string.confirm_to_delete)
                            .setNegativeButton(android.R.string.cancel, null)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    TextMark mark = adapter.getItem(position);
                                    // The mark is deleted from storage first, then removed from
                                    // the adapter with a single-item notify so the remaining rows
                                    // animate rather than rebind.
                                    getLoader().deleteMark(mark);
                                    adapter.removeItem(position);
                                    adapter.notifyItemRemoved(position);
                                }
                            })
                            .show();

                }
            }
        });

        // The first load happens before the receiver is registered; the registration is paired
        // with the unregisterReceiver call in onDestroy.
        reloadMarks();
        getContext().registerReceiver(markReceiver, new IntentFilter("com.lordavia.photo.watermark.action.markcreated"));
    }

    /**
     * [展示添加的水印]
     */
    public void applyMark(final TextMark mark) {

        // The word limit defaults to 0 when nothing is saved, so any non-empty text then goes
        // through the confirm dialog. For example, with a limit of 5, a 5-character text renders
        // at once and an 8-character text asks first.
        int words = PreferenceUtils.readInt(getContext(), "animation_words", 0);
        AlertDialog.Builder builder;
        DialogInterface.OnClickListener onClickListener;
        //根据不同的动画样式绘制不同的文字动画
        if ("qicaixuanku".equals(PreferenceUtils.readString(getContext(), mark.getId(), null))) {

            // Each of the four styles follows the same pattern: text within the limit starts its
            // renderer and returns at once, while longer text builds a dialog whose confirm button
            // starts the same renderer.
            if (mark.getText().length() <= words) {
                TextGifRenderer gifRenderer = new TextGifRenderer();
                gifRenderer.renderColorFrames(getContext(), mark, showGifMarkOnUiThread);
                return;
            } else {
                builder = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.show_words_animation)
                        .setNegativeButton(android.R.string.cancel, null);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextGifRenderer gifRenderer = new TextGifRenderer();
                        gifRenderer.renderColorFrames(getContext(), mark, showGifMarkOnUiThread);

                    }
                };
            }

        } else if ("paomadeng".equals(PreferenceUtils.readString(getContext(), mark.getId(), null))) {

            if (mark.getText().length() <= words) {
                TextGifRenderer gifRenderer = new TextGifRenderer();
                gifRenderer.renderScrollingFrames(getContext(), mark, showGifMarkOnUiThread);
                return;
            } else {
                builder = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.show_words_animation)
                        .setNegativeButton(android.R.string.cancel, null);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextGifRenderer gifRenderer = new TextGifRenderer();
                        gifRenderer.renderScrollingFrames(getContext(), mark, showGifMarkOnUiThread);

                    }
                };
            }

        } else if ("daxiaodoudong".equals(PreferenceUtils.readString(getContext(), mark.getId(), null))) {

            if (mark.getText().length() <= words) {
                TextGifRenderer gifRenderer = new TextGifRenderer();
                gifRenderer.renderGrowingFrames(getContext(), mark, showGifMarkOnUiThread);
                return;
            } else {
                builder = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.show_words_animation)
                        .setNegativeButton(android.R.string.cancel, null);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextGifRenderer gifRenderer = new TextGifRenderer();
                        gifRenderer.renderGrowingFrames(getContext(), mark, showGifMarkOnUiThread);

                    }
                };
            }

        } else if ("zuoyouhengtiao".equals(PreferenceUtils.readString(getContext(), mark.getId(), null))) {

            if (mark.getText().length() <= words) {
                TextGifRenderer gifRenderer = new TextGifRenderer();
                gifRenderer.renderPathFrames(getContext(), mark, showGifMarkOnUiThread);
                return;
            } else {
                builder = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.show_words_animation)
                        .setNegativeButton(android.R.string.cancel, null);
                onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        TextGifRenderer gifRenderer = new TextGifRenderer();
                        gifRenderer.renderPathFrames(getContext(), mark, showGifMarkOnUiThread);

                    }
                };
            }

        } else {
            //直接展示
            TextMark newMark = new TextMark(mark);
            // Reached when no style is saved for this mark or the saved style matches none of the
            // four names; a copy of the mark is set as a static watermark with no dialog.
            getCallback().setWatermark(newMark);
            return;
        }

        // Only the four over-limit branches reach this line, and each of them has assigned both
        // builder and onClickListener.
        builder.setPositiveButton(R.string.confirm, onClickListener).show();


    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_textmark;
    }

    @Override
    public void onDestroy() {
        // Undoes the registerReceiver call made in initContent.
        getContext().unregisterReceiver(markReceiver);
        super.onDestroy();
    }

}

/*
 * Lets the user create or edit a text watermark, keeping one TextMark in the mark field that the
 * controls write into and that previews and saving read back. initContent resolves that mark from
 * the constructor or the arguments. It then wires the text box, three radio groups, the color
 * swatch and a three-page tab pager holding the style controls, font list and animation list, and
 * copies the mark into the controls with bindMark. Control changes go through buildMark, which
 * copies the controls back into the same mark, and then through updatePreview for a still image.
 * Animation picks render a GIF through the renderer's callback and record the choice in
 * preferences. Saving builds the mark once more, stores it in the background and reports back
 * through the host callback and a broadcast.
 */
package com.lordavia.watermark.component.fragment;

import app.watermark.render.font.FontRepository;
import app.watermark.render.TextGifRenderer;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.flask.colorpicker.Utils;
import com.google.android.material.tabs.TabLayout;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.component.fragment.BaseFragment;
import com.lordavia.gifmaker.config.PrefKeys;
import com.lordavia.gifmaker.utils.PreferenceUtils;
import com.lordavia.gifmaker.utils.AsyncTaskUtils;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.adapter.AnimationAdapter;
import com.lordavia.watermark.adapter.FontAdapter;
import com.lordavia.watermark.component.ColorPickerActivity;
import com.lordavia.watermark.provider.TextMark;

import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 创建、编辑文字水印
 */
public class TextMarkEditFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Typed text of the mark; edits reach the preview through the delayed previewRunnable rather
     * than on every keystroke.
     */
    private EditText markTextInput;

    private RadioGroup alignGroup, styleGroup, sizeGroup;
    private GifImageView previewImage;
    /**
     * The single mark being edited; buildMark and setColor change this object in place, so the
     * value buildMark returns is this same instance.
     */
    private TextMark mark;
    private View colorView;
    private ViewPager pager;
    /**
     * Used to post finished GIF previews; the no-argument Handler runs posted work on the looper
     * of the thread that created the fragment.
     */
    private Handler handler = new Handler();
    public static String NO_ANIMATION_TAG = "noAnimation";
    /**
     * True only when an existing mark was supplied; it picks the edit title and skips opening the
     * keyboard.
     */
    private boolean editing = false;
    /**
     * Set when an animation at positions 1 to 4 is picked and cleared by the no-animation entry;
     * pending GIF callbacks check it so a render that finishes late cannot cover the still
     * preview.
     */
    private boolean animating;
    @Override
    protected boolean shouldAdjustStatusBar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_mark_text_edit;
    }

    private FontAdapter fontAdapter = null;
    private AnimationAdapter animationAdapter = null;

    /**
     * No-argument constructor for when the framework recreates the fragment; the mark then comes
     * from the arguments in initContent.
     */
    public TextMarkEditFragment() {
    }

    /**
     * Keeps the given mark directly; a null mark makes initContent create a new one.
     */
    private TextMarkEditFragment(TextMark mark) {
        this.mark = mark;
    }

    /**
     * The mark is passed through the constructor, and also through the arguments with its id, so
     * that a fragment the framework restores edits the same mark. Arguments, and with them the
     * type, are set only for a non-null mark, so creating a new mark leaves the type read in
     * initContent at 0.
     */
    public final static Fragment newInstance(TextMark mark, int type) {
        Fragment fragment = new TextMarkEditFragment(mark);
        if (mark != null) {
            Bundle b = new Bundle();
            b.putInt("_type", type);
            b.putParcelable("_mark", mark);
            b.putString("_id", mark.getId());
            fragment.setArguments(b);
        }
        return fragment;
    }

    /**
     * 更新预览图片
     *
     * @param mark 文字水印
     */
    private void updatePreview(TextMark mark) {
        // getContext and getResources need an attached fragment, so a preview requested after
        // detaching, such as a late delayed run, does nothing.
        if (!isAdded()) return;
        // Draws the mark to a bitmap through TextMark.render, replacing any animated drawable
        // shown before.
        previewImage.setImageBitmap(mark.render(getContext()));
        // A near-white text color with lightness 0.8 or more gets the dark background; anything
        // below gets the light one.
        double lightness = Utils.lightnessOfColor(mark.getColor());
        //根据文字颜色选择预览背景
        int backgroundId = lightness >= 0.8 ? R.color.preview_mark_background_dark : R.color.preview_mark_background_light;
        previewImage.setBackgroundColor(ResourcesCompat.getColor(getResources(), backgroundId, null));
    }

    /**
     * 将文字水印信息绑定到控件
     *
     * @param mark
     */
    private void bindMark(TextMark mark) {
        // initContent always passes a non-null mark here, because it creates one when none was
        // given.
        if (mark == null) return;
        markTextInput.setText(mark.getText());
        // Sizes fall into three buckets: up to 50 is small, above 50 up to 75 is middle, above 75
        // is bigger. buildMark writes back only 50, 75 or 100, so a stored size of 60 shows as
        // middle and becomes 75 on the next build.
        if (mark.getTextSize() <= 50) {
            sizeGroup.check(R.id.radio_size_small);
        } else if (mark.getTextSize() > 50 && mark.getTextSize() <= 75) {
            sizeGroup.check(R.id.radio_size_middle);
        } else {
            sizeGroup.check(R.id.radio_size_bigger);
        }
        // Alignment codes are 0 left, 1 right, 2 center, the same codes buildMark writes; any
        // other value leaves the group's current selection.
        switch (mark.getAlignment()) {
            case 0:
                alignGroup.check(R.id.radio_align_left);
                break;
            case 1:
                alignGroup.check(R.id.radio_align_right);
                break;
            case 2:
                alignGroup.check(R.id.radio_align_center);
                break;
        }
        // Style values are the Typeface constants, matching buildMark; an unknown value leaves the
        // group unchanged.
        switch (mark.getTextStyle()) {
            case Typeface.NORMAL:
                styleGroup.check(R.id.radio_text_style_normal);
                break;
            case Typeface.BOLD:
                styleGroup.check(R.id.radio_text_style_bold);
                break;
            case Typeface.ITALIC:
                styleGroup.check(R.id.radio_text_style_italic);
                break;
            case Typeface.BOLD_ITALIC:
                styleGroup.check(R.id.radio_text_style_bold_italic);
                break;
        }
        colorView.setBackgroundColor(mark.getColor());
        // Needs the fontAdapter built by setupFontList before this call; the adapter is handed the
        // stored font path to select.
        fontAdapter.selectFont(mark.getFontPath());
        updatePreview(mark);
    }

    /**
     * 文字输入后延迟更新预览
     */
    private final Handler delayHandler = new Handler();
    /**
     * Copies only the text into the mark, leaving the other fields as they were, then redraws.
     */
    private final Runnable previewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mark == null) return;
            mark.setText(markTextInput.getText().toString());
            updatePreview(mark);

        }
    };

    private void schedulePreview() {
        // Each keystroke first removes the pending run in onTextChanged, then reposts it here, so
        // the preview updates once, one second after the last change.
        delayHandler.postDelayed(previewRunnable, 1000);
    }

    /**
     * Returns null when the text box is empty, so callers stop without touching preview or
     * storage. Otherwise it writes text, size, alignment, style and font into mark and returns
     * mark itself. Color is not read here, because setColor has already stored it.
     */
    private TextMark buildMark() {
        String text = markTextInput.getText().toString();
        if (TextUtils.isEmpty(text)) return null;
        mark.setText(text);
        int size;
        // An unchecked group yields -1 and falls to the default, so 50 is the fallback size.
        switch (sizeGroup.getCheckedRadioButtonId()) {
            case R.id.radio_size_bigger:
                size = 100; //100%
                break;
            case R.id.radio_size_middle:
                size = 75;
                break;
            case R.id.radio_size_small:
            default:
                size = 50;
                break;
        }
        mark.setTextSize(size);
        int checkedId = alignGroup.getCheckedRadioButtonId();
        int align;
        // Same fallback for alignment: an unchecked group gives 0, left.
        switch (checkedId) {
            case R.id.radio_align_right:
                align = 1;
                break;
            case R.id.radio_align_center:
                align = 2;
                break;
            case R.id.radio_align_left:
            default:
                align = 0;
        }
        mark.setAlignment(align);
        checkedId = styleGroup.getCheckedRadioButtonId();
        // Starts as NORMAL, so both the normal button and an unchecked group give plain text.
        int style = Typeface.NORMAL;
        switch (checkedId) {
            case R.id.radio_text_style_bold_italic:
                style = Typeface.BOLD_ITALIC;
                break;
            case R.id.radio_text_style_bold:
                style = Typeface.BOLD;
                break;
            case R.id.radio_text_style_italic:
                style = Typeface.ITALIC;
                break;
            case R.id.radio_text_style_normal:
                break;
        }
        mark.setTextStyle(style);
        // Stores the font adapter's current selection, the one set by bindMark or by the last font
        // click.
        mark.setFontPath(fontAdapter.getSelectedFont());
        return mark;
    }

    /**
     * Returns existing child views of the pager instead of inflating pages: the three panels are
     * already in the layout, and the position picks one by id.
     */
    final class TabPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Must match the three titles and the three panel ids below; higher positions would
            // fall back to the base panel and an empty title.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself, so identity is the match test.
            return view == o;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return getString(R.string.text_style);
                case 1:
                    return getString(R.string.font_family);
                case 2:
                    return getString(R.string.animation_subtittle);
                default:
                    return "";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int id;
            switch (position) {
                case 1:
                    id = R.id.text_style_fonts;
                    break;
                case 2:
                    id = R.id.text_style_animation;
                    break;
                case 0:
                default:
                    id = R.id.text_style_base;
            }
            return container.findViewById(id);
        }

    }

    //设置动画列表
    private void setupAnimationList() {
        // Entry i names the animation for list position i; the name at the picked position is
        // stored in preferences under the mark's id, and position 0 clears that entry instead.
        String[] animationArray = new String[]{"no", "paomadeng", "zuoyouhengtiao", "daxiaodoudong", "qicaixuanku"};

        animationAdapter = new AnimationAdapter(getContext());
        RecyclerView animationView = findView(R.id.text_style_animation);
        animationView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        animationView.setAdapter(animationAdapter);
        animationAdapter.notifyDataSetChanged();
        animationAdapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Highlights the row first, so the list shows the pick even when the text is
                // empty, buildMark returns null and nothing renders.
                animationAdapter.setSelectedPosition(position);

                TextMark textMark = buildMark();
                if (textMark == null) return;
                // One renderer per click; its result arrives through GifCallback and is posted to
                // handler before it touches the view.
                TextGifRenderer textGifRenderer = new TextGifRenderer();
                // Position 0 means no animation: the flag drops, the mark's stored animation name
                // and the four shared animation keys are cleared, and the preview goes back to a
                // still image.
                if (position == 0) {
                    animating = false;
                    //清空缓存
                    PreferenceUtils.writeString(getContext(), textMark.getId(), null);

                    refreshPreview();

                    PreferenceUtils.writeString(getContext(), PrefKeys.KEY_ANIMATION_TYPE, null);
                    PreferenceUtils.writeString(getContext(), PrefKeys.KEY_ANIMATION_MARK, null);
                    PreferenceUtils.writeString(getContext(), PrefKeys.KEY_ANIMATION_GIF, null);
                    PreferenceUtils.writeString(getContext(), PrefKeys.KEY_ANIMATION_FRAMES, null);

                }

                if (position == 1) {
                    animating = true;
                    textGifRenderer.renderScrollingFrames(getContext(), textMark, new TextGifRenderer.GifCallback() {
                        @Override
                        public void onGifReady(final byte[] gifData) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // "No animation" picked meanwhile keeps the still preview.
                                    if (!animating) return;
                                    try {
                                        GifDrawable drawable = new GifDrawable(gifData);
                                        // Plays the GIF at five times its encoded speed; the other
                                        // branches do the same.
                                        drawable.setSpeed(5f);
                                        previewImage.setImageDrawable(drawable);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                    // The name is written right after the render starts, without waiting for the
                    // GIF.
                    PreferenceUtils.writeString(getContext(), textMark.getId(), animationArray[1]);
                }
                if (position == 2) {
                    animating = true;
                    // Builds the mark again; this returns the same instance as textMark, non-null
                    // because the text was just checked.
                    textGifRenderer.renderPathFrames(getContext(), buildMark(), new TextGifRenderer.GifCallback() {
                        @Override
                        public void onGifReady(final byte[] gifData) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // As in the scrolling branch, a render that completes after
                                    // the no-animation pick is dropped here.
                                    if (!animating) return;
                                    try {
                                        GifDrawable drawable = new GifDrawable(gifData);
                                        drawable.setSpeed(5f);
                                        previewImage.setImageDrawable(drawable);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                    PreferenceUtils.writeString(getContext(), textMark.getId(), animationArray[2]);
                }

                // Same pattern with the growing renderer; only the renderer method and the stored
                // name differ.
                if (position == 3) {
                    animating = true;
                    textGifRenderer.renderGrowingFrames(getContext(), buildMark(), new TextGifRenderer.GifCallback() {
                        @Override
                        public void onGifReady(final byte[] gifData) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!animating) return;
                                    try {
                                        GifDrawable drawable = new GifDrawable(gifData);
                                        drawable.setSpeed(5f);
                                        previewImage.setImageDrawable(drawable);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                    PreferenceUtils.writeString(getContext(), textMark.getId(), animationArray[3]);
                }

                // Same again with the color renderer, storing the last name in animationArray.
                if (position == 4) {
                    animating = true;
                    textGifRenderer.renderColorFrames(getContext(), buildMark(), new TextGifRenderer.GifCallback() {
                        @Override
                        public void onGifReady(final byte[] gifData) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!animating) return;
                                    try {
                                        GifDrawable drawable = new GifDrawable(gifData);
                                        drawable.setSpeed(5f);
                                        previewImage.setImageDrawable(drawable);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    });

                    PreferenceUtils.writeString(getContext(), textMark.getId(), animationArray[4]);
                }

            }
        });
    }

    //设置字体列表
    private void setupFontList() {
        // Fonts come from FontRepository; the selection starts at -1, meaning none, until bindMark
        // selects the mark's font by path.
        List<FontRepository.FontEntry> fonts = FontRepository.getFonts();
        fontAdapter = new FontAdapter(getContext());
        RecyclerView fontView = findView(R.id.text_style_fonts);
        fontView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        fontView.setAdapter(fontAdapter);
        fontAdapter.setItems(fonts);
        fontAdapter.setSelectedPosition(-1);
        fontAdapter.notifyDataSetChanged();
        fontAdapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The selection must change before refreshPreview because buildMark reads the
                // selected font from the adapter.
                fontAdapter.setSelectedPosition(position);
                refreshPreview();
            }
        });
    }

    //实时更新预览效果
    private void refreshPreview() {
        // Shared by every control change; an empty text box skips the update and leaves the
        // previous preview.
        TextMark textMark = buildMark();
        if (textMark == null) return;
        updatePreview(textMark);
    }

    private void saveMark() {
        // buildMark reads views, so it runs on the calling thread; only the store call goes to
        // doInBackground.
        final TextMark textMark = buildMark();
        if (textMark == null) return;
        AsyncTaskUtils.execute(new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object[] objects) {
                getLoader().save(textMark);
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {

                // Without a host callback nothing is reported, and the broadcast below is skipped
                // too.
                if (getCallback() == null) return;
                // The host is sent back first and only then given the saved mark.
                getCallback().goBack(false);
                getCallback().setTextMark(textMark);

                //通知其他组件水印已经创建
                getContext().sendBroadcast(new Intent("com.lordavia.photo.watermark.action.markcreated"));
            }
        });
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        int editType = 0;
        if (getArguments() != null) {
            editType = getArguments().getInt("_type");
            // A mark passed to the constructor takes precedence; otherwise, as on a framework
            // restore through the no-argument constructor, the parcel is read back and its id is
            // set again from the separate "_id" entry.
            if (mark == null) {
                mark = getArguments().getParcelable("_mark");
                mark.setId(getArguments().getString("_id"));
            }
        }
        // Decided before a fresh mark is created below, so only a supplied mark counts as editing.
        editing = mark != null;
        int titleId = R.string.edit_text_mark;
        if (!editing) {
            titleId = R.string.create_text_mark;
        }
        getActionBar().setTitle(titleId);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // A new mark starts with the app name as its text so the first preview has something to
        // draw.
        if (mark == null) {
            mark = new TextMark();
            mark.setText(getString(R.string.app_name));
        }
        markTextInput = findView(R.id.tv_mark);
        // The listener is added before bindMark, so the setText there also schedules a delayed
        // preview.
        markTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                delayHandler.removeCallbacks(previewRunnable);
            }

            @Override
            public void afterTextChanged(Editable s) {
                schedulePreview();
            }
        });
        pager = findView(R.id.pager);
        // A limit of 3 keeps all three panels attached, so the pager never asks the adapter to
        // destroy one.
        pager.setOffscreenPageLimit(3);
        PagerAdapter adapter = new TabPagerAdapter();
        pager.setAdapter(adapter);
        TabLayout tabLayout = findView(R.id.sliding_tabs);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setupWithViewPager(pager);
        alignGroup = findView(R.id.radio_align);
        styleGroup = findView(R.id.radio_text_style);
        sizeGroup = findView(R.id.radio_text_size);
        previewImage = findView(R.id.image_preview);
        colorView = findView(R.id.img_text_color);
        colorView.setOnClickListener(this);
        // Both lists must exist before bindMark, which selects the mark's font through
        // fontAdapter.
        setupFontList();
        setupAnimationList();
        bindMark(mark);
        // Listeners are attached only after bindMark, so the checks made while binding do not each
        // rebuild the mark.
        RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                refreshPreview();
            }
        };
        alignGroup.setOnCheckedChangeListener(checkedChangeListener);
        styleGroup.setOnCheckedChangeListener(checkedChangeListener);
        sizeGroup.setOnCheckedChangeListener(checkedChangeListener);
        // Only new marks open the keyboard on the text box.
        if (!editing)
            DisplayUtils.showKeyboard(getContext(), markTextInput);
    }

    /**
     * 设置color
     *
     * @param color
     */
    public void setColor(int color) {
        // Writes straight into mark because buildMark never reads color; refreshPreview then shows
        // it unless the text is empty.
        mark.setColor(color);
        colorView.setBackgroundColor(color);
        refreshPreview();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_text_color:
                Intent intent = new Intent(getContext(), ColorPickerActivity.class);
                intent.putExtra("_color", mark.getColor());
                // Started from the host activity with request code 29, so the result goes to the
                // activity's onActivityResult; the current color is passed as "_color".
                getActivity().startActivityForResult(intent, 29);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in the menu, so only this fragment's menu, with its
        // save item, shows.
        menu.clear();
        inflater.inflate(R.menu.text_mark_edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_save) {
            // Consumes the save item; the save itself finishes later in the background task.
            saveMark();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard that initContent may have opened for a new mark before the fragment
        // is destroyed.
        DisplayUtils.hideKeyboard(getContext(), markTextInput);
        super.onDestroy();
    }

}

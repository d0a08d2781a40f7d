/*
 * Renders text watermarks: each non-null item becomes a row showing its text, an animation suffix,
 * its color and its typeface, and null items become a separate row type. One shared click listener
 * is attached to every row's remove and edit buttons and forwards the clicked view to
 * itemViewListener, so the receiver tells the buttons apart by the view. The animation suffix
 * comes from a preference keyed by the watermark's id, which is compared with four stored tags.
 * hideColor is fixed in the constructor and hides the color swatch and skips painting it.
 */
package com.lordavia.watermark.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.lordavia.gifmaker.GifMakerApplication;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewAdapter;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.utils.PreferenceUtils;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.component.fragment.TextMarkEditFragment;
import com.lordavia.watermark.provider.TextMark;

public class TextMarkAdapter extends BaseRecyclerViewAdapter {
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * 隐藏颜色按钮
     */
    private boolean hideColor = false;

    public TextMarkAdapter(Context context, boolean hideColor) {
        this.context = context;
        this.hideColor = hideColor;
        // A single listener serves every row. It checks itemViewListener at click time, so a
        // listener set after construction still receives clicks.
        clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (itemViewListener != null) {
                    itemViewListener.onItemViewClick(v);

                }
            }
        };
    }

    @Override
    public int getItemType(int position) {
        // Non-null items are type 1 and null items type 2; type 0 is never returned, so the first
        // layout in getLayoutIds is not picked by this method.
        return getItem(position) != null ? 1 : 2;
    }

    @Override
    public BaseRecyclerViewHolder createViewHolder(View convertView, int type) {
        // Every type gets this holder; its view lookups only matter for type 1 rows, which are the
        // only rows bindItem reads.
        return new TextMarkViewHolder(convertView);
    }

    @Override
    public void bindItem(BaseRecyclerViewHolder viewHolder, int position) {
        getItemViewType(position);
        if (getItemViewType(position) == 1) {
            TextMark item = getItem(position);
            TextMarkViewHolder holder = (TextMarkViewHolder) viewHolder;
            // Listeners are set again on each bind because holders are recycled between items.
            holder.removeButton.setOnClickListener(clickListener);
            holder.editButton.setOnClickListener(clickListener);
            TextView textView = holder.textView;
            String animation = "";

            GifMakerApplication.preferences.getString(item.getId(), TextMarkEditFragment.NO_ANIMATION_TAG);

            // The read defaults to null, so an id with no stored tag, or a tag other than these
            // four, leaves the suffix empty.
            if ("qicaixuanku".equals(PreferenceUtils.readString(context, item.getId(), null))) {
                animation = context.getResources().getString(R.string.ColorTranslate_append);
            } else if ("paomadeng".equals(PreferenceUtils.readString(context, item.getId(), null))) {
                animation = context.getResources().getString(R.string.marquee_append);
            } else if ("daxiaodoudong".equals(PreferenceUtils.readString(context, item.getId(), null))) {
                animation = context.getResources().getString(R.string.shrink_append);
            } else if ("zuoyouhengtiao".equals(PreferenceUtils.readString(context, item.getId(), null))) {
                animation = context.getResources().getString(R.string.shake_append);
            }

            // Text "Hi" with no animation tag shows as "Hi " with a trailing space, because the
            // space is always appended.
            textView.setText(item.getText() + " " + animation);
            if (!hideColor) {
                holder.colorButton.setBackgroundColor(item.getColor());
            }

            // 设置文字样式
            Typeface typeface = Typeface.create(Typeface.DEFAULT, item.getTextStyle());
            if (!TextUtils.isEmpty(item.getFontPath())){
                try {
                    typeface = TextMark.loadTypeface(context, item.getFontPath(), item.getTextStyle());
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }
            textView.setTypeface(typeface);

            holder.colorButton.setVisibility(hideColor ? View.GONE : View.VISIBLE);
            // The remove button depends on isEnabled. The edit button and the color swatch's
            // parent container both depend on isModified, so an unmodified item hides the swatch
            // even when hideColor is false.
            holder.removeButton.setVisibility(item.isEnabled() ? View.VISIBLE : View.GONE);
            holder.editButton.setVisibility(item.isModified() ? View.VISIBLE : View.GONE);
            ((View)holder.colorButton.getParent()).setVisibility(item.isModified() ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public int[] getLayoutIds() {
        return new int[]{R.layout.item_text_mark_add, R.layout.item_text_mark_edit, R.layout.layout_banner_footer };
    }

    private final class TextMarkViewHolder extends BaseRecyclerViewHolder {
         TextView textView;
         View removeButton;
         View editButton;
         View colorButton;

        TextMarkViewHolder(View v) {
            super(v);
            textView = v.findViewById(R.id.tv_text);
            removeButton = v.findViewById(R.id.img_remove);
            editButton = v.findViewById(R.id.img_edit);
            colorButton = v.findViewById(R.id.img_text_color);
        }
    }
}

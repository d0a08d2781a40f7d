/*
 * Shows the frames of a GIF draft as thumbnail rows that can be reordered by dragging, tapped and
 * selected. Frames live in an ordered list, and three position-keyed maps add checked, marked and
 * delay indicators that onBindViewHolder reads on every bind. A drag goes through onMoveItem,
 * which reorders the list, notifies RecyclerView and then calls the moved listener. setFrameSize
 * should be called before rows bind, because every thumbnail and mask is laid out at that size.
 */
package com.lordavia.gifmaker.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.legacy.widget.Space;
import androidx.recyclerview.widget.RecyclerView;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.lordavia.gifmaker.provider.GifDraft;
import com.lordavia.gifmaker.xiaomi.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class GifFrameAdapter extends RecyclerView.Adapter<GifFrameAdapter.FrameViewHolder> implements DraggableItemAdapter<GifFrameAdapter.FrameViewHolder> {

    /**
     * Holds one frame row's views; when the inflated view is a Space, none are looked up and every
     * field stays null.
     */
    final class FrameViewHolder extends AbstractDraggableItemViewHolder{

        ImageView thumbnail;
        TextView frameNumber;
        View mask;

        TextView delayInfo;
        ImageView textInfo;
        ImageView stickerInfo;


        public FrameViewHolder(View view){
            super(view);
            if (!(view instanceof Space)) {
                thumbnail = view.findViewById(R.id.thumbnail);
                frameNumber = view.findViewById(R.id.frame);
                mask = view.findViewById(R.id.mask);

                textInfo=view.findViewById(R.id.text_info);
                stickerInfo=view.findViewById(R.id.sticker_info);
                delayInfo=view.findViewById(R.id.delay_info);
            }
        }
    }
    public interface OnFrameMovedListener{
        void onMoved(int fromPosition, int toPosition);
    }
    public interface OnFrameClickListener{
        void onClick(View v);
    }

    private List<GifDraft> frames = new ArrayList<>();
    private int selectedColor = 0;
    private int normalColor = 0;
    private int frameWidth = 0;
    private int frameHeight = 0;
    /**
     * Starts at NO_POSITION, so no row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private Picasso picasso;
    private GifFrameAdapter.OnFrameMovedListener movedListener;
    private GifFrameAdapter.OnFrameClickListener clickListener;
    private View.OnClickListener itemClickListener=null;
    /**
     * Keyed by list position, not by frame, so moveFrame and reverseFrames leave these entries on
     * the same positions; only the presence of a key is read, never the Boolean value.
     */
    private HashMap<Integer,Boolean> checkedPositions;
    private HashMap<Integer,Boolean> markedPositions;
    /**
     * Delay per position, rendered with an "ms" suffix, so 100 shows as "100ms".
     */
    private HashMap<Integer,Integer> frameDelays;
    private boolean editable=false;

    /**
     * Removes and then reinserts, so toPosition is the item's final index: moving 1 to 3 in
     * [A,B,C,D] removes B to give [A,C,D], then adds at 3 for [A,C,D,B].
     */
    private void moveFrame(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }

        final GifDraft item = frames.remove(fromPosition);

        frames.add(toPosition, item);
    }

    public GifFrameAdapter(Context context) {

        // Stable IDs must be switched on before a RecyclerView registers as an observer, hence the
        // call in the constructor; getItemId supplies the IDs.
        setHasStableIds(true);
        // One listener is shared by every thumbnail and reads clickListener only when clicked, so
        // a listener set after rows are bound still receives clicks.
        itemClickListener=new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        };
        selectedColor = ResourcesCompat.getColor(context.getResources(), R.color.colorPrimaryDark, context.getTheme());
        normalColor = ResourcesCompat.getColor(context.getResources(), R.color.text_secondary_dark, context.getTheme());

        picasso = Picasso.with(context);
        checkedPositions=new HashMap<>();
        markedPositions=new HashMap<>();
        frameDelays=new HashMap<>();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public GifDraft getFrame(int position) {
        // Positions at or past the end give null instead of throwing; negative positions still
        // throw from List.get.
        if (position >= frames.size())
            return null;
        return frames.get(position);
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        if (fromPosition == toPosition) {
            return;
        }
        moveFrame(fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if (movedListener != null)
            movedListener.onMoved(fromPosition, toPosition);

    }

    /**
     * Only the list changes here and no notify call is made, so the caller has to refresh the
     * adapter for the row to appear.
     */
    public void addFrame(int position, GifDraft frame) {
        frames.add(position, frame);
    }

    @Override
    public void onBindViewHolder(GifFrameAdapter.FrameViewHolder holder, int position) {
        final GifDraft frame = frames.get(position);
        // New RelativeLayout params on each bind size the thumbnail and mask to setFrameSize's
        // values; with the default of 0 both are zero-sized.
        holder.thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
        holder.mask.setLayoutParams(new RelativeLayout.LayoutParams(frameWidth, frameHeight));
        holder.frameNumber.setText(Integer.toString(position + 1));
        holder.thumbnail.setOnClickListener(itemClickListener);
        holder.mask.setVisibility(frame.isSkipped() ? View.VISIBLE : View.GONE);

        holder.frameNumber.setBackgroundColor(position == selectedPosition ? selectedColor : normalColor);

        // The indicators use INVISIBLE rather than GONE, so they keep their space whether or not
        // they show.
        if(checkedPositions.containsKey(position)){
            holder.stickerInfo.setVisibility(View.VISIBLE);
        }else{
            holder.stickerInfo.setVisibility(View.INVISIBLE);
        }

        if(markedPositions.containsKey(position)){
            holder.textInfo.setVisibility(View.VISIBLE);
        }else{
            holder.textInfo.setVisibility(View.INVISIBLE);
        }
        if(frameDelays.containsKey(position)){
            holder.delayInfo.setVisibility(View.VISIBLE);
            holder.delayInfo.setText(String.valueOf(frameDelays.get(position))+"ms");
        }else{
            holder.delayInfo.setVisibility(View.INVISIBLE);
        }
        // An in-memory bitmap takes priority; the output URI is loaded only when there is none.
        // A load still pending for the recycled row is cancelled first.
        picasso.cancelRequest(holder.thumbnail);
        if (frame.getBitmap() != null) {
            holder.thumbnail.setImageBitmap(frame.getBitmap());
        } else if (frame.getOutputUri() != null) {

            picasso.load(frame.getOutputUri())
                    .resize(frameWidth, frameHeight)
                    .centerCrop()
                    .into(holder.thumbnail);
        } else {
            holder.thumbnail.setImageDrawable(null);
        }

    }

    public void setOnFrameMovedListener(OnFrameMovedListener movedListener) {
        this.movedListener = movedListener;
    }

    public void setOnFrameClickListener(OnFrameClickListener listener) { this.clickListener = listener;}

    @Override
    public int getItemCount() {
        return frames.size();
    }

    @Override
    public long getItemId(int position) {
        // Each ID comes from the draft's hashCode, and with stable IDs on, RecyclerView uses it to
        // track rows across moves.
        return frames.get(position).hashCode();
    }

    @Override
    public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.item_frame, null);
        return new FrameViewHolder(view);
    }
    public void addFrame(GifDraft draft){
        frames.add(draft);
    }

    @Override
    public boolean onCheckCanStartDrag(GifFrameAdapter.FrameViewHolder holder, int position, int x, int y) {
        return true;
    }

    @Override
    public ItemDraggableRange onGetItemDraggableRange(GifFrameAdapter.FrameViewHolder holder, int position) {
        return null;
    }

    @Override
    public boolean onCheckCanDrop(int fromPosition, int toPosition) {
        return true;
    }

    @Override
    public void onItemDragStarted(int position) {
    }

    @Override
    public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
    }

    /**
     * Refreshes both the old and the new row so only the new one binds with selectedColor; passing
     * the current position does nothing.
     */
    public void setSelectedPosition(int position) {
        if (selectedPosition != position) {
            notifyItemChanged(selectedPosition);
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * Positions at or past the end are ignored; as with addFrame, no notify call is made.
     */
    public void removeFrame(int position) {
        if(frames!=null&&position<frames.size()) {
            frames.remove(position);
        }
    }

    public void setFrameSize(int width, int height) {
        this.frameWidth = width;
        this.frameHeight = height;
    }
    /**
     * A checked position shows the sticker_info view, and the row is refreshed at once.
     */
    public void checkPosition(int position){
        checkedPositions.put(position,true);
        notifyItemChanged(position);
    }
    /**
     * Unlike checkPosition, no refresh is requested, so the indicator stays until the row binds
     * again.
     */
    public void uncheckPosition(int position){
        checkedPositions.remove(position);
    }
    /**
     * A marked position shows the text_info view, and the row is refreshed at once.
     */
    public void markPosition(int position){
        markedPositions.put(position,true);
        notifyItemChanged(position);
    }
    public void unmarkPosition(int position){
        markedPositions.remove(position);
    }
    public boolean isEditable(){
        return editable;
    }
    public void setDelay(int position, int delay){
        frameDelays.put(position,delay);
        notifyItemChanged(position);
    }
    public void clearDelays(){
        frameDelays.clear();
        notifyDataSetChanged();
    }
    public void reverseFrames(){
        Collections.reverse(frames);
        notifyDataSetChanged();
    }
}

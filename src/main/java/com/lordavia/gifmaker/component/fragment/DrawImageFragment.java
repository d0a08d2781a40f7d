/*
 * Screen for drawing over a bitmap with a pen or eraser and handing the result back. newInstance
 * supplies the bitmap, and initContent sets it on the DrawImage view and wires the tool buttons,
 * width seek bar and color swatch. onClick routes each control: tools change the DrawImage mode
 * and label, undo and redo act on the drawing, and confirm exports the bitmap to the host's
 * setBackgroundBitmap before going back. DrawImage reports edits through onChanged to refresh the
 * undo and redo icons. Color choice goes out to ColorPickerActivity and returns through
 * onActivityResult.
 */
package com.lordavia.gifmaker.component.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.lordavia.gifmaker.component.MainActivity;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.widget.DrawImage;
import com.lordavia.gifmaker.xiaomi.R;
import com.lordavia.watermark.component.ColorPickerActivity;

public class DrawImageFragment extends BaseFragment implements DrawImage.DrawListener,View.OnClickListener {

	public static String TAG = "DrawImageFragment";
	public DrawImage drawImage;
	private Bitmap sourceBitmap;
	private ImageView colorIcon;
	private LinearLayout penButton, eraserButton, redoButton, undoButton, clearButton;
	private SeekBar widthSeekBar;
	private ImageView eraserIcon, penIcon, undoIcon, redoIcon;
	/**
	 * paintWidth is set only when the user lets go of the seek bar; the initial width is applied
	 * to the view directly.
	 */
	private int paintWidth, paintColor;
    private TextView widthText;
	/**
	 * Display size of the image, filled by computeImageSize.
	 */
	private int imageWidth, imageHeight;

	/**
	 * Android uses this one to rebuild the fragment from saved state. The bitmap is held in a
	 * field, not in the arguments, so a rebuilt fragment has none and leaves the screen.
	 */
	public DrawImageFragment() {
	}

	private DrawImageFragment(Bitmap bitmap) {
		this.sourceBitmap = bitmap;
	}

	/**
	 * Fits the bitmap inside the screen width by 300 dp, keeping its aspect ratio by using the
	 * smaller factor. For example, a 1080 px wide screen with 300 dp as 900 px and a 2000x1000
	 * bitmap give scaleW 0.54 and scaleH 0.9, so the image is shown at 1080x540.
	 */
	private void computeImageSize(Bitmap sourceBitmap){
        int width = DisplayUtils.getScreenWidth(getActivity());
        int height = DisplayUtils.dpToPx(getActivity(), 300);
        float scaleW = 1.0f * width / sourceBitmap.getWidth();
        float scaleH = 1.0f * height / sourceBitmap.getHeight();
        float scale = scaleH<scaleW?scaleH:scaleW;
        imageWidth = (int)(sourceBitmap.getWidth()*scale);
        imageHeight = (int)(sourceBitmap.getHeight()*scale);
    }
    
	public static DrawImageFragment newInstance(Bitmap bitmap) {
		return new DrawImageFragment(bitmap);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_draw_img;
	}


    /**
     * The back control asks first; only OK leaves, and leaving this way does not hand the drawing
     * back.
     */
    public void showLeaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(getContext().getString(R.string.Sure_to_leave));
        builder.setPositiveButton(getContext().getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().onBackPressed();
            }
        });
        builder.setNegativeButton(getContext().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Keeps the field, the swatch and the view's paint in step; the swatch drawable must be a
     * GradientDrawable for the cast.
     */
    private void applyPaintColor(int color){
        this.paintColor = color;
        ((GradientDrawable) colorIcon.getDrawable()).setColor(paintColor);
        drawImage.setPaintColor(paintColor);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==Activity.RESULT_OK){
            // 29 is the request code used by openColorPicker; the picked color comes back under
            // "_color", with 0 if it is missing.
            if(requestCode==29){
                int color = data.getExtras().getInt("_color", 0);
                applyPaintColor(color);
            }
        }
    }

    /**
     * Called by DrawImage after a change, so the undo and redo icons follow its history.
     */
    @Override
    public void onChanged() {
		redoIcon.setEnabled(drawImage.canRedo());
		undoIcon.setEnabled(drawImage.canUndo());
	}
	
    @Nullable
	@Override
	protected void initContent(Bundle savedInstanceState) {
        // Without a bitmap there is nothing to draw on, so the screen is left at once. It pops
        // only itself: while Android restores the activity, back would close the activity.
        if(sourceBitmap==null){
            getCallback().goBack();
            return;
        }
        drawImage = findView(R.id.draw_image);
		findView(R.id.draw_back).setOnClickListener(this);
		findView(R.id.draw_ok).setOnClickListener(this);

		colorIcon = findView(R.id.iv_brush_color);
		penButton = findView(R.id.pen);
		eraserButton = findView(R.id.eraser);
		redoButton = findView(R.id.redo);
		undoButton = findView(R.id.undo);
		clearButton = findView(R.id.clear);

		widthSeekBar = findView(R.id.sb_brush_width);

		eraserIcon = findView(R.id.iv_eraser);
		penIcon = findView(R.id.iv_pen);
		undoIcon = findView(R.id.iv_undo);
		redoIcon = findView(R.id.iv_redo);
        widthText = findView(R.id.text_width);

		penButton.setOnClickListener(this);
		eraserButton.setOnClickListener(this);
		redoButton.setOnClickListener(this);
		undoButton.setOnClickListener(this);
		clearButton.setOnClickListener(this);
		colorIcon.setOnClickListener(this);

		// Starts in pen mode with opaque red, with nothing to undo or redo yet.
		penIcon.setSelected(true);
		redoIcon.setEnabled(false);
		undoIcon.setEnabled(false);

		paintColor = 0xFFFF0000;
		((GradientDrawable) colorIcon.getDrawable()).setColor(paintColor);
		// 15 is set before the maximum of 30 and matches the width given to the view below. The
		// width changes only when a drag ends, not while the thumb moves.
		widthSeekBar.setProgress(15);
		widthSeekBar.setMax(30);

		widthSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				paintWidth = seekBar.getProgress();
				drawImage.setPaintWidth(paintWidth);
			}
		});

		if (sourceBitmap != null) {
		    computeImageSize(sourceBitmap);
			drawImage.setImageBitmap(sourceBitmap);
            drawImage.setSize(imageWidth,imageHeight);
			// Mode 1 is the pen mode that the pen button also sets; setmCallback makes this
			// fragment receive onChanged.
			drawImage.setMode(1);
			drawImage.setmCallback(this);
			drawImage.initialize();
			drawImage.setPaintWidth(15);
		}
        showAdBanner();
	}

    private void showAdBanner(){
        // The banner stays hidden unless the host is MainActivity and reports its ad as closed.
        if (getActivity() != null && getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isAdClosed()) {
            findView(R.id.Ad_banner).setVisibility(View.VISIBLE);
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear:
			drawImage.clear();
			break;
		case R.id.draw_back:
            showLeaveDialog();
			break;
		case R.id.draw_ok:
			// The drawing is handed to the host first, and the screen is left after that.
			Bitmap bitmap = drawImage.exportBitmap();
			getCallback().setBackgroundBitmap(bitmap);
            getActivity().onBackPressed();
			break;
		// Mode 2 is the eraser. The label above the seek bar switches to eraser width, and the pen
		// branch switches it back.
		case R.id.eraser:
			eraserIcon.setSelected(true);
			penIcon.setSelected(false);
			drawImage.setMode(2);
            widthText.setText(getContext().getString(R.string.eraser_width));
            widthText.invalidate();
			break;
		case R.id.iv_brush_color:
			openColorPicker();
			break;
		case R.id.pen:
			eraserIcon.setSelected(false);
			penIcon.setSelected(true);
			drawImage.setMode(1);
            widthText.setText(getContext().getString(R.string.paint_width));
            widthText.invalidate();
			break;
		case R.id.redo:
			// setPressed only marks the icon; whether undo and redo stay enabled is updated
			// through onChanged.
			redoIcon.setPressed(true);
			drawImage.redo();
			break;
		case R.id.undo:
			undoIcon.setPressed(true);
			drawImage.undo();
			break;
		default:
			break;
		}

	}

	/**
	 * The picker starts from the current paint color; the choice returns through onActivityResult
	 * under the same request code 29 and extra key.
	 */
	private void openColorPicker() {
		Intent intent = new Intent(getContext(), ColorPickerActivity.class);
		intent.putExtra("_color", drawImage.getPaintColor());
		startActivityForResult(intent, 29);
	}
}

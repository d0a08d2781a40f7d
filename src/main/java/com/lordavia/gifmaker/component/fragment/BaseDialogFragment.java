/*
 * Base for bottom-anchored dialogs. Subclasses give a layout id and may change the window height;
 * the base inflates that layout, drops the dialog title and, in onStart, stretches the window to
 * full width and pins it to the bottom center. The host activity is kept as listener when it
 * implements MakerView.
 */
package com.lordavia.gifmaker.component.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lordavia.gifmaker.component.MakerView;
import com.lordavia.gifmaker.xiaomi.R;

public abstract class BaseDialogFragment extends DialogFragment {
    
	/**
	 * Null when the host is not a MakerView, so subclasses must check it before use.
	 */
	protected MakerView listener;
	
	@Override
	public int getTheme() {
		return R.style.ActionSheetDialogStyle;
	}

    protected abstract int getLayoutId();
    
	/**
	 * Subclasses override this to give a fixed or full height; the default fits the content.
	 */
	protected int getWindowHeight(){
	    return WindowManager.LayoutParams.WRAP_CONTENT;
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (context instanceof MakerView) {
			listener = (MakerView) context;
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayoutId(), container, false);
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		Dialog dialog = getDialog();
		// The window is sized after super.onStart has shown the dialog; getDialog is null when the
		// fragment is not used as a dialog.
		if (dialog != null) {
			int w = WindowManager.LayoutParams.MATCH_PARENT;
			int h = getWindowHeight();
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			window.setLayout(w, h);
		}
	}
}

/*
 * Displays one Photo, passed in the arguments as a Parcelable under "path", in a zoomable
 * ImageViewTouch. initContent opens a read-only descriptor for the photo's URI, decodes it, scales
 * it with scaleToFit, and closes the descriptor in a finally block whether or not decoding worked.
 */
package com.lordavia.gifmaker.component.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Nullable;

import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.xiaomi.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.io.FileNotFoundException;
import java.io.IOException;

public class PicFragment extends BaseFragment {
	private ImageViewTouch imageView;

	public static PicFragment newInstance(Photo photo) {
		PicFragment fragment = new PicFragment();
		Bundle bundle = new Bundle();
		bundle.putParcelable("path", photo);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_pic;
	}

	/**
	 * Scales by the smaller of the two ratios, so the whole image fits into the screen minus 172
	 * dp. For example, a 2000x1000 bitmap on a 1080x1920 screen at density 3 gives a target height
	 * of 1404; the ratios are 0.54 and 1.404, so the result is 1080x540. Smaller images are scaled
	 * up the same way.
	 */
	public Bitmap scaleToFit(Bitmap bitmap) {
		int bitmapWidth = bitmap.getWidth();// 原始尺寸
		int bitmapHeight = bitmap.getHeight();

		int dispWidth = DisplayUtils.getScreenWidth(getActivity());// 显示的尺寸
		int dispHeight = DisplayUtils.getScreenHeight(getActivity());
		dispHeight = dispHeight - DisplayUtils.dpToPx(getContext(), 172.0f);

		float widthScale = dispWidth * 1.0f / bitmapWidth;
		float heightScale = dispHeight * 1.0f / bitmapHeight;

		float scale = (widthScale >= heightScale ? heightScale : widthScale);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);

	}

	@Override
	@Nullable
	protected void initContent(Bundle savedInstanceState) {
		imageView = findView(R.id.pic);
		// Relies on arguments set by newInstance.
		Photo photo = getArguments().getParcelable("path");
		ParcelFileDescriptor parcel = null;
		try {
			// A missing file throws FileNotFoundException, which is logged and leaves the view
			// empty.
			parcel = getContext().getContentResolver().openFileDescriptor(
					photo.getUri(), "r");
			if (parcel != null) {
				Bitmap bitmap = BitmapFactory
						.decodeFileDescriptor(parcel.getFileDescriptor());
				// A file that is no picture decodes to null and leaves the page empty.
				if (bitmap != null) {
					imageView.setImageBitmap(scaleToFit(bitmap));
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (parcel != null) {
				try {
					parcel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}

package com.lordavia.gifmaker.component;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lordavia.gifmaker.component.fragment.FrameDialogFragment;
import com.lordavia.gifmaker.component.fragment.PhotoFragment;
import com.lordavia.gifmaker.provider.ItemDetails;
import com.lordavia.gifmaker.provider.OptionItem;
import com.lordavia.gifmaker.provider.Photo;
import com.lordavia.gifmaker.provider.VideoFrameRange;
import com.lordavia.watermark.provider.TextMark;
import com.lordavia.watermark.provider.Watermark;

import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 界面处理接口
 */
public interface MakerView {
    /**
     * Operations the maker screen exposes. Photos are addressed by row index in getPhotosByRow(),
     * setPhotosAt() and removeAt().
     */
    void addPhoto(Photo photo);

    Uri getOutputUri();

    List<Photo> getSelectedPhotos();

    PhotoFragment getPhotoFragment();

    List<Photo> getAllPhotos();

    /**
     * offset and length select the range of imagePaths to use.
     */
    void setImagePaths(ArrayList<String> imagePaths, int offset, int length);

    void setTextMark(TextMark textMark);

    void setPreviewBitmap(Bitmap bitmap);

    void setFrameRate(int frameRate);

    void setSpeed( int speed );

    void setWatermark(Watermark watermark);

    void setBackgroundBitmap(Bitmap bitmap);

    void setCurrentTab(int position);

    void setItemSelected(int position, boolean b);

    void setWatermarkAt(Watermark watermark, int index);

    void setPhotos(List<Photo> photos);

    void setPhotosAt(List<Photo> photos, int index);

    void goBack(boolean queued);

    void setLoading(boolean b);

    void setStatus(boolean clear, String filePath);

    void goBack();

    List<Photo> getPhotosByRow(int index);

    void refreshList();

    void applyFrameRange(VideoFrameRange range);

    void setItemDetails(ItemDetails details, int defaultValue);

    void setOption(String optionName, OptionItem optionItem);

    void setOptionValues(String title, List<Integer> option);

    void removeAt(int index);

    /**
     * Takes a GifDrawable from the android-gif-drawable library, not a plain Bitmap like
     * setPreviewBitmap().
     */
    void showGifMark(GifDrawable drawable);

    void notifyDataChanged();

    void playPreview();

    void pausePreview();

    void saveToUri(Uri outputUri);

    void shareUri(Uri uri);

    void showImageUri(Uri outputUri);

    void resetState();

    void showPage(int position);

    void showMessage(String content);

    FrameDialogFragment getCurrentFragment();
}

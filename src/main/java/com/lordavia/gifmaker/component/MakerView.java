/*
 * Declares the operations a controller calls on the GIF maker screen: it manages the photo list,
 * opens pagers, dialogs and pickers, applies watermarks, text marks and video frame ranges, and
 * starts downloads or GIF edits. Only the contract appears here, so call order and shared state
 * belong to whatever class implements it.
 */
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
     * Operations the maker screen exposes. Photos are addressed by row index in removePicture(),
     * showPicPager() and showGifPager().
     */
    void addPhoto(Photo photo);

    Uri getDownloadedUri();

    List<Photo> getSelectedPhotos();

    PhotoFragment getPhotoFragment();

    List<Photo> getAllPhotos();

    /**
     * thumbSize sizes the grid cells; selectedIndex is the chosen frame, 0 for none.
     */
    void showFrameDialog(ArrayList<String> framePaths, int thumbSize, int selectedIndex);

    void setTextMark(TextMark textMark);

    void showDrawImage(Bitmap bitmap);

    void createTextMark(int type);

    void showNetworkPics( int type );

    void setWatermark(Watermark watermark);

    void setBackgroundBitmap(Bitmap bitmap);

    void showTextMarks(int position);

    /**
     * Two-argument overload of showGifPager(int); the extra flag lets a caller ask for the back
     * stack to be cleared when the pager opens.
     */
    void showGifPager(int position, boolean clearStack);

    void editTextMark(Watermark watermark, int type);

    void setPhotos(List<Photo> photos);

    void showPicPager(List<Photo> photos, int position);

    /**
     * Paired with the no-argument goBack() below; the implementation decides what the queued flag
     * means.
     */
    void goBack(boolean queued);

    void setFloatBallHidden(boolean hidden);

    void download(boolean isPhoto, String url);

    void goBack();

    /**
     * Takes a row index, as showPicPager() does, and returns a List<Photo>, so the caller gets a
     * photo list back from the same call.
     */
    List<Photo> removePicture(int position);

    void showGetMore();

    void applyFrameRange(VideoFrameRange range);

    void showAlbum(ItemDetails album, int requestType);

    void setOption(String caller, OptionItem item);

    void setStickerFrames(String tag, List<Integer> frames);

    void showGifPager(int position);

    /**
     * Takes a GifDrawable from the android-gif-drawable library, not a plain Bitmap like
     * showDrawImage().
     */
    void showGifMark(GifDrawable drawable);

    void chooseVideo();

    void showGifPicker();

    void showPictures();

    void openInEditor(Uri uri);

    /**
     * editGif has this Uri form and a path form further down, so a caller holding a file path does
     * not need to build a Uri.
     */
    void editGif(Uri uri);

    void showFrameCount(Uri uri);

    void showMyGifs();

    void showAlbums(int requestType);

    void editGif(String path);

    FrameDialogFragment getFrameDialog();
}

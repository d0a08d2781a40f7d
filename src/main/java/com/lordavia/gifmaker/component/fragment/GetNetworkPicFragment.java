/*
 * Lets the user search online pictures in GIF or photo mode and download one. Searches go through
 * loadNetworkPics, which switches between the loading, content, error and empty panels and fills
 * urlList for a three-column grid; after each successful result the last entry is an empty "get
 * more" cell. Tapping a thumbnail records selectedIndex and opens a preview dialog over a blurred
 * layer, and the download button hands that entry to the host callback. A broadcast receiver,
 * registered in initContent and removed in onDestroy, reports the download result, checks in GIF
 * mode that the file decodes, and offers to open it for editing. The mode and the preview state
 * are static, so every instance shares them.
 */
package com.lordavia.gifmaker.component.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.lordavia.gifmaker.adapter.GifAdapter;
import com.lordavia.gifmaker.e.SettingFlags;
import com.lordavia.gifmaker.utils.DisplayUtils;
import com.lordavia.gifmaker.utils.ImageSearcher;
import com.lordavia.gifmaker.utils.ToastUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class GetNetworkPicFragment extends BaseFragment implements View.OnClickListener {

    public static String TAG = "GetNetworkPicFragment";
    /**
     * Static, so it is set by the factories and read by every instance. It picks a jpg or gif
     * search and the download kind until the next factory call.
     */
    private static boolean isPhoto;
    private LinearLayout contentLayout;
    private LinearLayout loadingLayout;
    private LinearLayout errorLayout;
    private LinearLayout emptyLayout;
    private EditText keywordInput;
    /**
     * Search results in display order, followed by one empty string that the grid shows as the
     * "get more" cell.
     */
    private ArrayList<String> urlList;
    private GifAdapter gifAdapter;
    private String searchKeywords;
    /**
     * Position of the last tapped thumbnail; DownLoad downloads the URL at this position.
     */
    private int selectedIndex;

    /**
     * Set while the preview dialog is open and cleared when the dialog closes or a download is
     * confirmed. It is public and static, so code outside this fragment can read it.
     */
    public static boolean isPreviewShown = false;

    /**
     * Result page passed to ImageSearcher. A new search resets it to 1 and the "get more" cell
     * increments it.
     */
    private int page = 1;
    /**
     * Shared handler that the download receiver posts its toast through.
     */
    private static Handler mainHandler = new Handler();
    /**
     * Switches the shared mode to photo for all instances, then returns a new fragment.
     */
    public static GetNetworkPicFragment newPhotoInstance(boolean isPhoto) {
        GetNetworkPicFragment.isPhoto = true;
        return new GetNetworkPicFragment();
    }

    /**
     * Switches the shared mode to GIF for all instances, then returns a new fragment.
     */
    public static GetNetworkPicFragment newGifInstance() {
        isPhoto = false;
        return new GetNetworkPicFragment();
    }

    public ImageView blurredPic;
    private TextView downloadButton;
    TranslateAnimation slideInAnimation;
    TranslateAnimation slideOutAnimation;

    @Override
    protected void initContent(Bundle savedInstanceState) {
        RecyclerView listView = findView(R.id.gif_list);
        urlList = new ArrayList<>();
        contentLayout = findView(com.google.android.material.R.id.content);
        loadingLayout = findView(R.id.Loading);
        errorLayout = findView(R.id.Loading_Error);
        emptyLayout = findView(R.id.No_Result);
        keywordInput = findView(R.id.key);
        blurredPic = findView(R.id.BlurredPic);
        LinearLayout dialogLayout = findView(R.id.Dialog);
        LinearLayout mainContentLayout = findView(R.id.main_content);
        ImageView networkPicView = findView(R.id.NetworkPic);
        downloadButton = findView(R.id.DownLoad);
        SwipeRefreshLayout refreshLayout = findView(R.id.refresh);

        // Three thumbnails a row; the last cell, "get more", takes the whole row.
        int cell = DisplayUtils.getScreenWidth(getContext()) / 3;
        gifAdapter = new GifAdapter(getContext(), urlList, cell, cell, new GifAdapter.OnGifClickListener() {
            @Override
            public void onGifClick(View view, int position) {
                // The chosen picture is previewed in the Dialog over BlurredPic; DownLoad fetches it.
                selectedIndex = position;
                Glide.with(GetNetworkPicFragment.this).load(urlList.get(position)).into(networkPicView);
                blurredPic.setVisibility(View.VISIBLE);
                dialogLayout.setVisibility(View.VISIBLE);
                dialogLayout.startAnimation(slideInAnimation);
                isPreviewShown = true;
            }

            @Override
            public void onAddClick(int position) {
                // The next page is requested with the last search's keywords, and its results are
                // placed in front of the "get more" cell.
                page++;
                loadNetworkPics(isPhoto ? "jpg" : "gif", searchKeywords);
            }
        });
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Example: six results plus the "get more" entry give a size of 7, so positions 0
                // to 5 fill two rows of three and position 6 spans all three columns.
                return position == urlList.size() - 1 ? 3 : 1;
            }
        });
        listView.setLayoutManager(gridLayoutManager);
        listView.setAdapter(gifAdapter);
        // A tap beside the preview (or Back, through MainActivity) closes it.
        blurredPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isPreviewShown = false;
                dialogLayout.startAnimation(slideOutAnimation);
                dialogLayout.setVisibility(View.GONE);
                blurredPic.setVisibility(View.GONE);
            }
        });

        findView(R.id.choose_back).setOnClickListener(this);
        findView(R.id.choose_ok).setOnClickListener(this);
        downloadButton.setOnClickListener(this);
        // Slides the dialog up in 300 ms from half the parent's height below its place; the out
        // animation moves it down by the same half. Both are created before any tap can run the
        // listeners that read these fields.
        slideInAnimation  = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f, Animation.RELATIVE_TO_PARENT, 0f);
        slideInAnimation.setDuration(300);
        slideOutAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,
                0, Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT,0.5f);
        slideOutAnimation.setDuration(300);
        String type = isPhoto?"jpg":"gif";
        // The first search uses the type word itself as the keywords, for example "gif" in GIF
        // mode, on page 1.
        loadNetworkPics(type, type);


        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction("com.lordavia.gifmaker.action.photoredelete");
        mFilter.addAction("com.lordavia.gifmaker.action.downloaderror");
        // Registered on the context here and unregistered in onDestroy, so the two calls must stay
        // paired.
        getContext().registerReceiver(downloadReceiver,mFilter );
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_choosegif;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_back:
                getActivity().onBackPressed();
                break;
            case R.id.choose_ok:
                // A new search restarts at page 1, so its result replaces the list instead of
                // being appended to it.
                page = 1;
                String keyWords;
                // The trimmed input is searched as jpg in photo mode and as gif otherwise.
                if (isPhoto) {
                    keyWords = keywordInput.getText().toString().trim();
                    loadNetworkPics("jpg", keyWords);
                }else {
                    keyWords = keywordInput.getText().toString().trim();
                    loadNetworkPics("gif", keyWords);
                }
                break;
            case R.id.DownLoad:
                // Downloading needs a connection. The start toast shows at once, while the result
                // arrives later through downloadReceiver.
                if (SettingFlags.connected){
                    downloadItem(selectedIndex);
                    Toast.makeText(getContext(), getString(R.string.start_download), Toast.LENGTH_SHORT).show();
                }else {
                    // When offline, only a no-internet toast is shown and nothing is downloaded.
                    ToastUtils.showToast(getActivity(), getString(R.string.No_internet), 500);
                }
                break;
        }
    }

    /**
     * Shows only the loading panel before searching. When offline it swaps straight to the error
     * panel. The page number is the caller's: 1 for a new search, the next one for "get more".
     */
    private void loadNetworkPics(String type, String keywords) {
        searchKeywords = keywords;
        loadingLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        if (SettingFlags.connected) {
            ImageSearcher.search(ImageSearcher.buildQuery(keywords), type, page, new ImageSearcher.SearchCallback() {
                @Override
                public void onResult(List<String> urls) {
                    loadingLayout.setVisibility(View.GONE);
                    // A null list means the search failed, so the error panel shows and urlList is
                    // left unchanged.
                    if (urls == null) {
                        errorLayout.setVisibility(View.VISIBLE);
                        return;
                    }
                    // A new search starts the list again; a next page goes before the "get more" cell.
                    if (page == 1) {
                        urlList.clear();
                    } else {
                        // Drops the old "get more" entry. Example: page 2 starting from 10 URLs
                        // plus that entry (11 items) goes to 10, ten new URLs make 20, and the new
                        // entry makes 21.
                        urlList.remove(urlList.size() - 1);
                    }
                    urlList.addAll(urls);
                    urlList.add("");
                    // After the adapter refresh, a list holding only the empty "get more" entry
                    // means there were no results, so the empty panel shows; otherwise the content
                    // panel does.
                    gifAdapter.notifyDataSetChanged();
                    (urlList.size() == 1 ? emptyLayout : contentLayout).setVisibility(View.VISIBLE);
                }
            });
        } else {
            contentLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * The "photoredelete" action means the download is in place, and its Uri comes from
     * getCallback(). The other registered action means the download failed.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String msg = null;
            if (action.equals("com.lordavia.gifmaker.action.photoredelete")) {
                Uri uri = getCallback().getDownloadedUri();
                msg = isPhoto ? null : getString(R.string.download_finish);
                // In GIF mode, building a GifDrawable throws IOException when the file cannot be
                // decoded as a GIF. On success the confirm dialog opens; on failure the toast text
                // is replaced. A photo is no GIF and is not checked so.
                try {
                    // Opening the file checks that it is a valid GIF
                    if (!isPhoto) {
                        new GifDrawable(getContext().getContentResolver(), uri);
                    }
                    showDownloadFinishDialog(uri);
                } catch (IOException e) {
                    msg = getString(R.string.invalid_gif);
                    e.printStackTrace();
                }

            } else {
                msg = getString(R.string.download_error);
            }
            // The toast is posted to mainHandler, so it runs after onReceive returns, with
            // whichever text was chosen above.
            final String toastText = msg;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(getContext(), toastText, Toast.LENGTH_SHORT).show();
                }
            });
        }
    };




    /**
     * Asks whether to edit the downloaded file; Cancel only dismisses the dialog.
     */
    private void showDownloadFinishDialog(final Uri uri) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getString(R.string.download_finish_dialog));
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming clears the preview flag, closes the picker and opens the downloaded
                // file.
                isPreviewShown = false;
                // Glide's memory cache is cleared before leaving, and goBack is called before
                // editGif, in that order.
                Glide.get(getActivity()).clearMemory();
                getCallback().goBack();
                getCallback().editGif(uri);
            }
        });
        builder.show();
    }

    /**
     * Passes the mode and the URL at the given position to the host callback, which performs the
     * download.
     */
    private void downloadItem(int position) {
        getCallback().download(isPhoto, urlList.get(position));
    }



    @Override
    public void onDestroy() {
        // Pairs with the registration in initContent and runs before super.onDestroy().
        getContext().unregisterReceiver(downloadReceiver);
        super.onDestroy();

    }


    @Override
    public void onStop() {
        super.onStop();
    }
}

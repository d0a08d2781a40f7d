/*
 * Lists the device's image folders as albums and passes the chosen one to the host. initContent
 * builds the list. Once storage permission is held, loadAlbums hands this fragment to a
 * CallbackTask as its TaskCallback. compute then groups MediaStore images by parent folder name,
 * newest first, and onResult passes that list to setAlbums. setAlbums fills the adapter and, when
 * the "item_list" ad strategy is shown, inserts ad slots and loads an ad. The ad controller
 * created there is paused, resumed and destroyed along with the fragment.
 */
package com.lordavia.gifmaker.component.fragment;

import android.Manifest;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lordavia.ad.AdConfig;
import com.lordavia.ad.AdCloseListener;
import com.lordavia.ad.AdController;
import com.lordavia.ad.AdControllerFactory;
import com.lordavia.ad.view.AdView;
import com.lordavia.ad.strategy.AdStrategy;
import com.lordavia.gifmaker.adapter.AlbumAdapter;
import com.lordavia.gifmaker.adapter.BaseRecyclerViewHolder;
import com.lordavia.gifmaker.h.CallbackTask;
import com.lordavia.gifmaker.provider.ItemDetails;
import com.lordavia.gifmaker.utils.AsyncTaskUtils;
import com.lordavia.gifmaker.utils.PermissionUtils;
import com.lordavia.gifmaker.xiaomi.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 系统相册列表界面
 */
public class AlbumFragment extends BaseFragment implements CallbackTask.TaskCallback<Object,List<ItemDetails>>{

    private RecyclerView recyclerView;
    private AlbumAdapter adapter;
    /**
     * Stays 11 until initContent reads the argument stored by newInstance; it is passed back
     * unchanged with each chosen album.
     */
    private int requestType = 11;
    /**
     * Null until setAlbums finds an ad strategy that is shown, so each lifecycle method checks it
     * before forwarding.
     */
    private AdController adController;
    
    /**
     * The request type travels in the arguments so it survives the fragment being recreated;
     * initContent reads it back under the same key, with the same default of 11.
     */
    public static final Fragment newInstance(int requestType) {
        Fragment fragment = new AlbumFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("request_type", requestType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    protected void initContent(Bundle savedInstanceState) {
        getActionBar().setTitle(R.string.system_album);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setSubtitle(R.string.choose_photo);
        requestType = getArguments().getInt("request_type", 11);
        recyclerView = findView(R.id.list);
        adapter = new AlbumAdapter(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(new BaseRecyclerViewHolder.OnItemClickListener(){

            @Override
            public void onItemClick(View view, int position) {
                ItemDetails item = (ItemDetails) adapter.getItem(position);
                // A checked album is not opened again, and nothing happens when the host is not a
                // MakerView.
                if (getCallback() != null&& !item.isChecked()) {
                    getCallback().showAlbum(item, requestType);
                }
            }
        });
        // 检查存储权限，已授权时才加载相册
        boolean enablePermission = true;
        // From API 16 storage access is checked first. When it is missing, permission is requested
        // with code 10 and albums are not loaded here, so loading waits for a later loadAlbums
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            enablePermission = PermissionUtils.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if(!enablePermission){
                ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 10
                );
            }
        }
        if(enablePermission){
            loadAlbums();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    public void onResult(List<ItemDetails> albums) {
        // A result that arrives after the fragment is detached is dropped instead of being pushed
        // into the adapter.
        if(!isAdded()){
            return;
        }
        if (albums != null) {
            setAlbums(albums);
        }
    }

    private String buildThumbUri(String imageId,int orientation){
        return "thumb://" + imageId+"/"+orientation;
    }
    
    @Override
    public List<ItemDetails> compute() {
        // Runs on the background task. It returns null when detached, which onResult ignores.
        if(!isAdded()){
            return null;
        }
        Map<String, ItemDetails> itemDetails = new LinkedHashMap<String, ItemDetails>();
        Cursor cursor = null;
        try {
            // Rows come newest first by date taken, so the first image met for a folder, whose
            // thumbnail becomes the cover, is that folder's newest.
            cursor = getContext().getContentResolver().
                    query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[] { "_id", "_data", "orientation"}, 
                    null, null, "datetaken desc");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(cursor.getColumnIndex("_data"));
                long imageId = cursor.getLong(cursor.getColumnIndex("_id"));
                int orientation = cursor.getInt(cursor.getColumnIndex("orientation"));
                // Albums are keyed by the parent folder name only. For example,
                // "/storage/emulated/0/DCIM/Camera/a.jpg" goes to "Camera". Folders with the same
                // name in different places merge, keeping the first path as folderPath.
                String[] arr = path.split("/");
                // A path with no separator has no parent folder to group by, so it is skipped.
                if (arr.length < 2)
                    continue;
                String folder = arr[arr.length - 2];
                // 跳过本应用自己的输出目录
                if ("GifMaker".equals(folder)) {
                    continue;
                }
                if (!itemDetails.containsKey(folder)) {
                    ItemDetails item = new ItemDetails();
                    item.setPath(buildThumbUri(Long.toString(imageId),orientation));
                    // imageCount holds the image count of the album. It starts at 1 and grows by one
                    // for each further image.
                    item.setImageCount(1);
                    item.setName(folder);
                    // The folder path is everything before the last slash, for example
                    // ".../DCIM/Camera".
                    item.setFolderPath(path.substring(0,path.lastIndexOf("/")));
                    itemDetails.put(folder, item);
                } else {
                    ItemDetails item = itemDetails.get(folder);
                    item.setImageCount(item.getImageCount()+1);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        List<ItemDetails> albums = new ArrayList<ItemDetails>();
        Iterator<ItemDetails> iterator = itemDetails.values().iterator();
        while (iterator.hasNext()) {
            ItemDetails item = iterator.next();
            if (item.getImageCount() > 0) {
                albums.add(item);
            }
        }
        return albums;
    }

    /**
     * Without a shown ad strategy the albums are simply displayed. Otherwise an ad controller is
     * created and handed to the adapter before any slots are added.
     */
    private void setAlbums(List<ItemDetails> albums) {
        adapter.setItems(albums);
        AdStrategy adStrategy = AdConfig.getInstance().getStrategy("item_list");
        if(adStrategy==null||!adStrategy.isShow()){
            adapter.notifyDataSetChanged();
            return;
        }
        
        adController = AdControllerFactory.create(adStrategy);
        adapter.setAdController(adController);
        
        AdView adView = adController.createAdView(recyclerView);
        // When no ad view can be made, no ad slots are inserted; only the trailing null item is
        // appended, as on the ad path below.
        if(adView==null){
            adapter.addItem(null);
            adapter.notifyDataSetChanged();
            return;
        }
        adView.setAdCloseListener(new AdCloseListener(){

            @Override
            public void onAdClosed() {
                adapter.notifyDataSetChanged();
            }

        });
        adView.setCallback(new AdView.Callback(){
            
        });
        List<Integer> adPositions = new ArrayList<Integer>();

        // 单个广告只放在首位，否则按间隔插入多个广告
        int count = 1;
        int interval;
        if(!adView.isSingleAd()){
            interval = AdConfig.getInstance().getAdInterval();
            count = 1 + adapter.getItemCount()/interval;
        } else {
            interval = 0;
        }
        for(int i = 0;i<count;i++){
            adPositions.add(interval*i+i);
        }
        adapter.insertAds(adPositions);
        adapter.addItem(null);
        adapter.notifyDataSetChanged();
        // The ad is loaded only after its slots exist and the adapter has been refreshed.
        adView.loadAd(recyclerView);
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the activity or other fragments added, so this screen shows no option
        // items.
        menu.clear();
    }
    
    public void loadAlbums() {
        AsyncTaskUtils.execute(new CallbackTask(this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The ad controller follows the fragment's lifecycle, but only once setAlbums has created
        // one.
        if(adController!=null){
            adController.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adController!=null){
            adController.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adController!=null){
            adController.resume();
        }
    }
    
}

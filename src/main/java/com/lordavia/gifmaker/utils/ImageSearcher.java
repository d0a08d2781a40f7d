package com.lordavia.gifmaker.utils;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lordavia.gifmaker.GifMakerApplication;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImageSearcher {
    /**
     * The search address; the preference of this name points it elsewhere (e.g. a local server).
     */
    public static final String SEARCH_URL = "search_url";

    /**
     * Splits on the first separator present, in order comma, ideographic comma, space; text with
     * none comes back as one entry. Leading empty pieces are kept, trailing ones dropped.
     */
    public static List<String> buildQuery(String str){
        List<String> result = new ArrayList<>();
        String separator = ",";
        if (!str.contains(",")) {
            separator = "\u3001";
            if (!str.contains("\u3001")) {
                separator = " ";
                if (!str.contains(" ")) {
                    result.add(str);
                    return result;
                }
            }
        }
        String[] strs=str.split(separator);
        for(String key:strs){
            result.add(key);
        }
        return result;
    }

    public static void fetchImageUrls(List<String> keywords,String extension,int page,SearchCallback callback){
        OkHttpClient httpClient = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        // The keywords joined by spaces, and the page counted from 1, 20 results each.
        builder.url(GifMakerApplication.preferences.getString(SEARCH_URL, "https://cn.bing.com/images/async")
                + "?async=content&q=" + Uri.encode(TextUtils.join(" ", keywords)) + "&first=" + ((page - 1) * 20 + 1) + "&count=20");
        builder.get();
        Request request = builder.build();
        // Asynchronous: the method returns at once and the callback runs on the main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                List<String> allImgUrl = new ArrayList<>();
                String body = response.body().string();
                // extension goes into the regex as is; only http URLs ending in a dot plus that
                // extension match, and the lazy quantifier stops at the first such ending.
                Pattern pat = Pattern.compile("&quot;murl&quot;:&quot;http://.+?\\."+extension+"&quot;");
                Matcher mc = pat.matcher(body);
                while(mc.find()){
                    // Cuts the &quot;murl&quot;:&quot; before the address and the &quot; after it.
                    String url = mc.group().substring(23, mc.group().length() - 6);
                    debugLog("2:"+url);
                    allImgUrl.add(url);
                }
                deliver(callback, allImgUrl);
            }

            @Override
            public void onFailure(Call call, IOException exception) {
                deliver(callback, null);
            }
        });
    }

    private static void deliver(final SearchCallback callback, final List<String> urls) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(urls);
            }
        });
    }

    private static void debugLog(Object msg){
        String str = ""+msg;
    }

    /**
     * 搜索图片
     * @param extension 要匹配的图片扩展名
     */
    public static void search(List<String> keywords,String extension,int page,SearchCallback callback) {
        fetchImageUrls(keywords, extension, page,callback);
    }

    public interface SearchCallback{
        /**
         * The found picture URLs, on the main thread; null when the request failed.
         */
        void onResult(List<String> urls);
    }
}

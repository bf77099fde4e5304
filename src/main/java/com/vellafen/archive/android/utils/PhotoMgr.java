/*
 * Reads the device's external image store through ContentResolver queries and hands the results to
 * a React Native Callback or back to the caller; it also compresses single image files with
 * Compressor. getImages works on its own thread: it lists images newest first, joins each to its
 * thumbnail by image id, and groups them by parent folder plus a combined "全部" group. It renames
 * known folders through dirCN and invokes the callback once with a map from group name to array.
 * getAllPictures runs synchronously, starting from thumbnails and querying once per thumbnail for
 * the original path.
 */
package com.vellafen.archive.android.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class PhotoMgr {
    //获取所有的相册
    public static   void getImages(final Context context,final Callback func) {

        // getImages returns at once; the callback is invoked later from this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                WritableMap itemMap = new WritableNativeMap();
                ArrayList<HashMap<String,String>> data = new ArrayList<>();
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                ContentResolver mContentResolver = context.getContentResolver();
                // A null projection returns every column, and the DATE_MODIFIED DESC order carries
                // into each group and into "全部", since the lists keep insertion order.
                Cursor mCursor = mContentResolver.query(mImageUri, null, null,
                        null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
                // On a null cursor the callback still fires, but with an empty map.
                if (mCursor == null) {
                    func.invoke(itemMap);
                    return;
                }
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    int id_i = mCursor.getColumnIndex(MediaStore.Images.Media._ID);
                    int data_i = mCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String id = mCursor.getString(id_i);
                    String path = mCursor.getString(data_i);
                    HashMap<String,String> map = new HashMap<>();
                    map.put("imgId",id);
                    map.put("path","file://"+path);
                    data.add(map);
                }
                mCursor.close();

                String[] thumbsProj = new String[]{
                        MediaStore.Images.Thumbnails.DATA,
                        MediaStore.Images.Thumbnails.IMAGE_ID,
                        MediaStore.Images.Thumbnails._ID
                };
                HashMap<String, ArrayList<HashMap<String,String>>> dirs= new HashMap<>();
                HashMap<String, String> thumbnailList = new HashMap<>();
                Cursor mThumbsCursor = mContentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbsProj, null,
                        null, null);
                // Failing here also returns the empty map, discarding the images already read.
                if(mThumbsCursor == null){
                    func.invoke(itemMap);
                    return;
                }
                while (mThumbsCursor.moveToNext()) {
                    int idx = mThumbsCursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                    int idx_data = mThumbsCursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                    // Keyed by IMAGE_ID, so if several thumbnail rows share an image, the last one
                    // read wins.
                    thumbnailList.put(mThumbsCursor.getString(idx), mThumbsCursor.getString(idx_data));
                }
                mThumbsCursor.close();
                ArrayList<HashMap<String,String>> allImgData = new ArrayList<>();
                for(int i = 0 ; i < data.size(); i++){
                    HashMap<String,String> now = data.get(i);
                    String id = now.get("imgId");
                    String[] paths = now.get("path").split("/");
                    String dirName = paths[paths.length - 2];
                    // Images with no thumbnail row keep only imgId and path.
                    if(thumbnailList.containsKey(id)){
                        now.put("thumbPath","file://" + thumbnailList.get(id));
                        data.set(i,now);
                    }
                    if(dirs.get(dirName) == null){
                        dirs.put(dirName,new ArrayList<HashMap<String, String>>());
                    }
                    ArrayList<HashMap<String,String>> datas = dirs.get(dirName);
                    datas.add(now);
                    // The same map object sits in both its folder group and the combined list.
                    allImgData.add(now);
                }

                // Added after the loop, so a folder literally named "全部" would be replaced by the
                // combined list.
                dirs.put("全部",allImgData);
                for(String now : dirs.keySet()){
                    ArrayList<HashMap<String,String>> datas = dirs.get(now);
                    WritableArray arr = new WritableNativeArray();
                    for(HashMap<String,String> m:datas){
                        WritableMap subItem = new WritableNativeMap();
                        for(String k:m.keySet()){
                            subItem.putString(k,m.get(k));
                        }
                        arr.pushMap(subItem);

                    }
                    // The rename happens after the array is built; if another folder already uses
                    // the translated name, whichever key HashMap iterates last overwrites the
                    // other.
                    if(dirCN.get(now) != null) now = dirCN.get(now);
                    itemMap.putArray(now,arr);
                }
                func.invoke(itemMap);
                Log.i("PhotoMgr","PhotoMgr");
            }
        }).start();
    }
    //获取所有图片的缩略图及原图路径
    public static   ArrayList<HashMap<String,String>> getAllPictures(Context context){

        // Runs on the calling thread and issues one extra media query per thumbnail row.
        ArrayList<HashMap<String,String>> data = new ArrayList<>();
        ContentResolver mContentResolver = context.getContentResolver();

        Cursor cursor = mContentResolver.query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Thumbnails.IMAGE_ID,
                        MediaStore.Images.Thumbnails.DATA
                }, null, null, null);
        // An empty thumbnail table makes moveToFirst false, so an empty list is returned.
        if (cursor.moveToFirst()) {
            do {
                HashMap<String, String> tempHash = new HashMap<String, String>();
                // The numeric image id is stored under "image_id_path", while the original file
                // path is stored under "image_id" below.
                tempHash.put("image_id_path", cursor.getInt(0) + ""); // image id
                tempHash.put("thumbnail_path", cursor.getString(1));// thumbnail data
                data.add(tempHash);


            } while (cursor.moveToNext());
        }
        cursor.close();


        for (int i = 0; i < data.size(); i++) {
            HashMap<String, String> temp = data.get(i);
            String img_id = temp.get("image_id_path");

            Cursor cursor_path = mContentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media._ID + "=" + img_id, null, null);
            // _ID is matched exactly; if several rows came back, the last one's path would
            // overwrite the earlier ones.
            if (cursor_path.moveToFirst()) {
                do {
                    temp.put("image_id", cursor_path.getString(0));// image path
                    data.set(i, temp);
                } while (cursor_path.moveToNext());
            }
            cursor_path.close();
        }

        return data;
    }

    /**
     * width and height are the maximum bounds handed to Compressor, and the output is written into
     * the destPath directory.
     */
    public static String compressorIO(Context context, String oriPath,String destPath,int width,int height){
        try {
            Bitmap.CompressFormat imageType = Bitmap.CompressFormat.JPEG;
            // The suffix check ignores case, so ".PNG" files stay PNG; quality 80 has no effect on
            // PNG output.
            if(oriPath.toLowerCase().endsWith("png")) imageType = Bitmap.CompressFormat.PNG;
            File file = new Compressor(context)
                    .setMaxWidth(width)
                    .setMaxHeight(height)
                    .setQuality(80)
                    .setCompressFormat(imageType)
                    .setDestinationDirectoryPath(destPath)
                    .compressToFile(new File(oriPath));

            return file.getPath();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // An empty string is the failure result after an IOException.
        return "";
    }

    /**
     * Maps exact, case-sensitive folder names to the display labels used as group keys by
     * getImages; double-brace initialisation creates an anonymous HashMap subclass.
     */
    static HashMap<String,String> dirCN = new HashMap<String,String>(){{
        put("Camera","相册");
        put("Pictures","图片");
        put("Screenshots","截屏录屏");
    }};

}

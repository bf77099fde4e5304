/*
 * Loads every JPEG and PNG under the directory named by the photos property into the stub media
 * store, then prints what PhotoMgr.getAllPictures and PhotoMgr.getImages report. Each photo
 * becomes an image row, gets a thumbnail from compressorIO, and that thumbnail's path becomes a
 * thumbnail row tied to the image row's id. Both queries run only after every row is in.
 */
package com.vellafen.archive.android.utils;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Runs PhotoMgr's three jobs on the photos under -Dphotos=DIR, each folder an album:
 * mvn -q test -Dtest=PhotoMgrExample -Dphotos=DIR
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoMgrExample {
    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Must come before the first insert, so that the resolver's calls reach the stub provider.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        List<Path> photos;
        // Without -Dphotos the property is null and Paths.get throws. The try closes the walk's
        // open directory handles.
        try (Stream<Path> files = Files.walk(Paths.get(System.getProperty("photos")))) {
            // matches needs the whole path to fit, case-insensitively: "B.JPEG" and "a.png" pass,
            // but "a.jpg.bak" and "a.gif" do not.
            photos = files.filter(p -> p.toString().matches("(?i).*\\.(jpe?g|png)")).collect(Collectors.toList());
        }
        for (Path photo : photos) {
            File file = photo.toFile().getAbsoluteFile();
            ContentValues image = new ContentValues();
            image.put(MediaStore.Images.Media.DATA, file.getPath());
            // lastModified is in milliseconds and the column takes seconds: 5500 ms is stored as
            // 5.
            image.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
            Uri row = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
            ContentValues thumbnail = new ContentValues();
            // Thumbnails go to target/thumbnails/<photo's folder name>, so DIR/Trips/x.jpg lands
            // in target/thumbnails/Trips. Folders with the same name share one destination. On
            // failure compressorIO returns "" (see PhotoMgrTest), and that empty path is stored.
            thumbnail.put(MediaStore.Images.Thumbnails.DATA, PhotoMgr.compressorIO(context, file.getPath(),
                    new File("target/thumbnails/" + file.getParentFile().getName()).getAbsolutePath(), 96, 96));
            // The stub's insert appends the new row id to the URI, and parseId reads it back.
            thumbnail.put(MediaStore.Images.Thumbnails.IMAGE_ID, ContentUris.parseId(row));
            context.getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumbnail);
        }
        System.out.println("getAllPictures: " + PhotoMgr.getAllPictures(context));
        LinkedBlockingQueue<Object> reply = new LinkedBlockingQueue<>();
        // The reply arrives through the callback. take blocks until the first one comes, and waits
        // forever if none does.
        PhotoMgr.getImages(context, args -> reply.offer(args[0]));
        System.out.println("getImages: " + reply.take());
    }
}

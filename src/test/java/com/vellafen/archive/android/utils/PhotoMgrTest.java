/*
 * Tests PhotoMgr against the stub media provider, which setUp registers again for each test, so
 * every test starts with an empty store. row() fills the image and thumbnail tables directly,
 * image() writes a real photo into a temporary folder, and images() collects getImages' reply from
 * its callback. The tests check getImages' album grouping and order, which rows getAllPictures
 * returns, and compressorIO's output name, format and failure result.
 */
package com.vellafen.archive.android.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.android.providers.media.MediaProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PhotoMgrTest {
    /**
     * Gives each test a fresh folder, which is deleted after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    // Inserts an image row and, when thumbnail is true, its thumbnail row at path + ".thumb".
    private String row(String path, long modified, boolean thumbnail) {
        ContentValues image = new ContentValues();
        image.put(MediaStore.Images.Media.DATA, path);
        image.put(MediaStore.Images.Media.DATE_MODIFIED, modified);
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        if (thumbnail) {
            ContentValues thumb = new ContentValues();
            thumb.put(MediaStore.Images.Thumbnails.DATA, path + ".thumb");
            // The id goes in as the URI's last segment, such as "3". The INTEGER column stores it
            // as a number, by SQLite affinity.
            thumb.put(MediaStore.Images.Thumbnails.IMAGE_ID, uri.getLastPathSegment());
            context.getContentResolver().insert(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
        }
        return uri.getLastPathSegment();
    }

    // Writes a small photo, PNG or JPEG by its suffix, and returns its path.
    private String image(String name) throws IOException {
        File source = folder.newFile(name);
        try (FileOutputStream out = new FileOutputStream(source)) {
            // A blank 200x100 bitmap at quality 90. The suffix test is case-sensitive, so "S.PNG"
            // is written as PNG, like every name not ending in "jpg".
            Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(
                    name.endsWith("jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        }
        return source.getPath();
    }

    /**
     * Waits up to 10 s for the first reply, then requires that no second reply comes within 300
     * ms, so getImages must reply exactly once. If no reply arrives, this returns null.
     */
    private Map<String, List<?>> images() throws InterruptedException {
        LinkedBlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        PhotoMgr.getImages(context, args -> replies.add(args[0]));
        Object reply = replies.poll(10, TimeUnit.SECONDS);
        assertNull(replies.poll(300, TimeUnit.MILLISECONDS));
        return (Map<String, List<?>>) reply;
    }

    @Test
    public void getImagesGroupsAlbumsNewestFirst() throws Exception {
        // Modified times 1 to 4 fix the expected order: d(4), c(3), b(2), a(1).
        String camera = row("/sdcard/DCIM/Camera/a.jpg", 1, true);
        String pictures = row("/sdcard/Pictures/b.jpg", 2, false);
        row("/sdcard/Pictures/Screenshots/c.png", 3, true);
        row("/sdcard/Trips/d.jpg", 4, true);
        Map<String, List<?>> albums = images();

        // Trips keeps its folder name, while the Camera and Pictures folders appear under the
        // fixed keys asserted below.
        assertEquals(Set.of("相册", "图片", "截屏录屏", "Trips", "全部"), albums.keySet());
        List<Object> all = new ArrayList<>();
        for (Object entry : albums.get("全部")) {
            all.add(((Map<?, ?>) entry).get("path"));
        }
        assertEquals(List.of("file:///sdcard/Trips/d.jpg", "file:///sdcard/Pictures/Screenshots/c.png",
                "file:///sdcard/Pictures/b.jpg", "file:///sdcard/DCIM/Camera/a.jpg"), all);
        assertEquals(List.of(Map.of("imgId", camera, "path", "file:///sdcard/DCIM/Camera/a.jpg",
                "thumbPath", "file:///sdcard/DCIM/Camera/a.jpg.thumb")), albums.get("相册"));
        // No thumbnail row, no thumbPath.
        assertEquals(List.of(Map.of("imgId", pictures, "path", "file:///sdcard/Pictures/b.jpg")), albums.get("图片"));
    }

    @Test
    public void getImagesWithNoPhotosRepliesOnceWithEmptyAll() throws Exception {
        // With no rows, the reply holds only the all-photos key, with an empty list.
        assertEquals(Map.of("全部", List.of()), images());
    }

    @Test
    public void getAllPicturesListsOnlyImagesWithThumbnails() {
        String id = row("/sdcard/DCIM/Camera/a.jpg", 1, true);
        row("/sdcard/DCIM/Camera/b.jpg", 2, false);

        HashMap<String, String> expected = new HashMap<>();
        expected.put("image_id_path", id);
        expected.put("thumbnail_path", "/sdcard/DCIM/Camera/a.jpg.thumb");
        expected.put("image_id", "/sdcard/DCIM/Camera/a.jpg");
        assertEquals(List.of(expected), PhotoMgr.getAllPictures(context));
    }

    @Test
    public void compressorIOKeepsTheFormatWhateverTheSuffixCase() throws Exception {
        String destination = folder.newFolder("out").getPath();
        for (String name : new String[]{"s.png", "S.PNG", "p.jpg"}) {
            String compressed = PhotoMgr.compressorIO(context, image(name), destination, 96, 96);

            // The output keeps the input's file name, inside the destination folder.
            assertEquals(new File(destination, name).getPath(), compressed);
            byte[] head = Files.readAllBytes(new File(compressed).toPath());
            // The second byte tells the formats apart: JPEG starts FF D8 and PNG starts 89 'P'. So
            // "S.PNG" must come out as PNG despite its upper-case suffix.
            assertEquals(name, name.endsWith("jpg") ? (byte) 0xD8 : (byte) 'P', head[1]);
        }
    }

    @Test
    public void compressorIOReturnsEmptyWhenTheDestinationCannotBeWritten() throws Exception {
        // The destination is an existing plain file rather than a folder, so the write fails and
        // compressorIO returns "".
        assertEquals("", PhotoMgr.compressorIO(context, image("p.jpg"), folder.newFile("out").getPath(), 96, 96));
    }
}

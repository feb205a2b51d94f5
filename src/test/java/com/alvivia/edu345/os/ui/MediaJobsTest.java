package com.alvivia.edu345.os.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvivia.edu345.os.App;
import com.alvivia.edu345.os.R;
import com.alvivia.edu345.os.ServerRule;
import com.alvivia.edu345.os.data.ChatCommonBiz;
import com.alvivia.edu345.os.data.GroupBiz;
import com.alvivia.edu345.os.ui.adapter.GvLocalImageAdapter;
import com.alvivia.edu345.os.ui.service.CustomMediaPlayer;
import com.alvivia.edu345.os.ui.viewholder.Manager345ViewHolder;
import com.alvivia.edu345.os.util.ActivityUtils;
import com.alvivia.edu345.os.util.StringHelper;
import com.alvivia.edu345.os.util.file.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/**
 * Pictures, photos and attachments (I1-I4): the pictures of a growth record come from the media
 * store's rows or the camera; photos open full screen; attachments open in their viewer or player.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class MediaJobsTest {

    @ClassRule
    public static final ServerRule SERVER = new ServerRule();

    /** The media store as the system gives it: one row (_id, _data) per picture file. */
    public static class MediaStoreRows extends ContentProvider {
        static final List<String> PICTURES = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            for (int i = 0; i < PICTURES.size(); i++) {
                rows.addRow(new Object[] { String.valueOf(i + 1), PICTURES.get(i) });
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The device's storage is mounted, as the app's files need. */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    static void png(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Ten pictures in the media store. */
    private static void tenPictures() throws Exception {
        MediaStoreRows.PICTURES.clear();
        for (int i = 0; i < 10; i++) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/p" + i + ".png");
            png(file, Color.rgb(20 * i, 100, 200));
            MediaStoreRows.PICTURES.add(file.getAbsolutePath());
        }
        Robolectric.buildContentProvider(MediaStoreRows.class).create(MediaStore.AUTHORITY);
    }

    private static void tap(AbsListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    /** Managers tab, growth record row: the user's growth records. */
    private static GrownRecordListActivity records() throws Exception {
        Manager345Activity managers = App.tab(App.main("10001", "parent123"), "managers");
        ListView menu = managers.findViewById(R.id.listview);
        App.idleUntil(() -> menu.getChildCount() > 0);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if ("1".equals(((Manager345ViewHolder) menu.getChildAt(i).getTag()).type)) {
                tap(menu, i);
            }
        }
        return App.follow(managers);
    }

    /** The records' bottom bar: the screen that adds a record. */
    private static AddRecordActivity addRecord(Activity records) throws Exception {
        records.findViewById(R.id.frame_bottom).performClick();
        return App.follow(records);
    }

    static AddRecordActivity addRecord() throws Exception {
        return addRecord(records());
    }

    /** The tiles of the record's picture grid: picked pictures, then the "add" tile. */
    private static List<String> tiles(AddRecordActivity add) {
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = add.findViewById(R.id.gv_record_imgs);
        List<String> paths = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            paths.add(((GvLocalImageAdapter.ViewImageHolder) grid.getChildAt(i).getTag()).imgPath);
        }
        return paths;
    }

    /** Taps the "add" tile and the item of its dialog (0 camera, 1 pictures). */
    private static void addPicture(AddRecordActivity add, int item) {
        GridView grid = add.findViewById(R.id.gv_record_imgs);
        tap(grid, grid.getChildCount() - 1);
        ListView items = ShadowDialog.getLatestDialog().findViewById(R.id.listview_my_dialog);
        shadowOf(Looper.getMainLooper()).idle();
        tap(items, item);
    }

    /** Picks the first count pictures on the picker that the record opened, and confirms them. */
    private static ImageGridActivity pick(AddRecordActivity add, int count) throws Exception {
        addPicture(add, 1);
        ImageGridActivity picker = App.follow(add);
        GridView pictures = picker.findViewById(R.id.gridview);
        App.idleUntil(() -> pictures.getChildCount() == 10);
        for (int i = 0; i < count; i++) {
            pictures.getChildAt(i).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    private static void confirm(AddRecordActivity add, ImageGridActivity picker) {
        picker.findViewById(R.id.tv_operbtn).performClick();
        shadowOf(add).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
                shadowOf(picker).getResultIntent());
    }

    @Test
    public void i1PickedPicturesJoinTheRecord() throws Exception {
        tenPictures();
        AddRecordActivity add = addRecord();
        ImageGridActivity picker = pick(add, 2);
        assertEquals(0, picker.getIntent().getIntExtra("_data", -1));
        confirm(add, picker);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        List<String> tiles = tiles(add);
        assertEquals(3, tiles.size());
        assertEquals(MediaStoreRows.PICTURES.subList(0, 2), tiles.subList(0, 2));
    }

    @Test
    public void i1ConfirmBeforeThePicturesShowKeepsThePickerOpen() throws Exception {
        tenPictures();
        AddRecordActivity add = addRecord();
        CountDownLatch busy = new CountDownLatch(1);
        for (int i = 0; i < 8; i++) { // a slow phone: every worker is busy, so the pictures load late
            ActivityUtils.doAsync(() -> { busy.await(); return null; }, null, null);
        }
        ImageGridActivity picker;
        try {
            addPicture(add, 1);
            picker = App.follow(add);
            picker.findViewById(R.id.tv_operbtn).performClick();
            assertFalse(picker.isFinishing());
        } finally {
            busy.countDown();
        }
        GridView pictures = picker.findViewById(R.id.gridview);
        App.idleUntil(() -> pictures.getChildCount() == 10);
    }

    @Test
    public void i1NoMoreThanNinePicturesInAll() throws Exception {
        tenPictures();
        AddRecordActivity add = addRecord();
        confirm(add, pick(add, 8));
        ImageGridActivity picker = pick(add, 2);
        assertEquals(8, picker.getIntent().getIntExtra("_data", -1));
        assertEquals(add.getString(R.string.sum_nine), ShadowToast.getTextOfLatestToast());
        assertEquals(picker.getString(R.string.comfirm_params, 9),
                ((TextView) picker.findViewById(R.id.tv_operbtn)).getText().toString());
        confirm(add, picker);
        assertEquals(10, tiles(add).size());

        ShadowToast.reset();
        Dialog before = ShadowDialog.getLatestDialog();
        GridView grid = add.findViewById(R.id.gv_record_imgs);
        tap(grid, 9);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(add.getString(R.string.sum_nine), ShadowToast.getTextOfLatestToast());
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void i2ThePhotoTheCameraTookJoinsTheRecord() throws Exception {
        AddRecordActivity add = addRecord();
        addPicture(add, 0);
        Intent camera = App.waitForStart(add);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(new File(output.getPath()), Color.GREEN);
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(output.getPath(), tiles(add).get(0));
    }

    @Test
    public void i2APhotoCroppedBecomesTheGroupPhoto() throws Exception {
        App.main("10001", "parent123");
        String group = ChatCommonBiz.createGroup(RuntimeEnvironment.getApplication(), new String[] { "10002", "10003" })
                .split(":")[0];
        Intent details = new Intent(RuntimeEnvironment.getApplication(), GroupDetailsActivity.class)
                .putExtra("_item_id", group);
        GroupDetailsActivity screen = Robolectric.buildActivity(GroupDetailsActivity.class, details).setup().get();
        screen.findViewById(R.id.rel_group_photo).performClick();
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.listview_my_dialog), 0);
        Intent camera = App.waitForStart(screen);
        png(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), Color.BLUE);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);

        Intent crop = App.waitForStart(screen);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        png(cropped, Color.RED);
        shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent());
        ImageView photo = screen.findViewById(R.id.img_photo);
        App.idleUntil(() -> photo.getTag() != null && ((String) photo.getTag()).contains(".message"));
        String uploaded = new File((String) photo.getTag()).getName();
        assertTrue(new GroupBiz(screen).queryGroupModel(group).group_photo.endsWith("/" + uploaded));
    }

    @Test
    public void i3SaveCopiesThePictureTheScreenShows() throws Exception {
        PhotoBrowser browser = recordPhotos();
        ImageView photo = browser.findViewById(R.id.img_browser);
        View loading = browser.findViewById(R.id.pbar_loading);
        App.idleUntil(() -> loading.getVisibility() != View.VISIBLE);

        photo.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.listview_my_dialog), 0);
        String saved = FileUtils.getFullName("acme_pictrue", FileUtils.toFileName((String) photo.getTag()));
        App.idleUntil(() -> browser.getString(R.string.save_to, saved).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(saved).length() > 0);
    }

    /** Taps the attachment link of the article's page (its script calls report.openUrl) and "look". */
    private static Intent look(EditArticleActivity edit, String url) throws Exception {
        Object page = shadowOf((WebView) edit.findViewById(R.id.web_content)).getJavascriptInterface("report");
        Method openUrl = page.getClass().getMethod("openUrl", String.class);
        openUrl.setAccessible(true);
        Dialog before = ShadowDialog.getLatestDialog();
        openUrl.invoke(page, url);
        App.idleUntil(() -> ShadowDialog.getLatestDialog() != before);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_look).performClick();
        return App.waitForStart(edit);
    }

    /** A new growth record with two pictures, and its first picture tapped in the records' list. */
    private static PhotoBrowser recordPhotos() throws Exception {
        tenPictures();
        GrownRecordListActivity records = records();
        AddRecordActivity add = addRecord(records);
        confirm(add, pick(add, 2));
        String text = "Our walk in the park " + StringHelper.getUUID();
        ((EditText) add.findViewById(R.id.edit_body)).setText(text);
        add.findViewById(R.id.tv_save).performClick();
        App.idleUntil(add::isFinishing);
        shadowOf(records).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);

        View row = SchoolVideoJobsTest.row(records.findViewById(R.id.listview), text);
        GridView pictures = row.findViewById(R.id.gv_record_imgs);
        App.idleUntil(() -> pictures.getChildCount() == 2);
        tap(pictures, 0);
        return App.follow(records);
    }

    @Test
    public void i3TheRecordsPhotosOpenFullScreenAndSwipe() throws Exception {
        PhotoBrowser browser = recordPhotos();
        TextView indicator = browser.findViewById(R.id.indicator);
        assertEquals(browser.getString(R.string.viewpager_indicator, 1, 2), indicator.getText().toString());
        ((ViewPager) browser.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(browser.getString(R.string.viewpager_indicator, 2, 2), indicator.getText().toString());
    }

    @Test
    public void i4AnMp3PlaysAndAPdfOpensInItsViewer() throws Exception {
        App.main("10001", "parent123");
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), EditArticleActivity.class)
                .putExtra("_item_id", "a-1005");
        EditArticleActivity article = Robolectric.buildActivity(EditArticleActivity.class, edit).setup().get();
        App.idleUntil(() -> article.findViewById(R.id.web_content) != null);

        String mp3 = "http://app.edu-service.example:345/data/1001/r-l2/Lesson2.MP3";
        Intent music = look(article, mp3);
        assertTrue(FileUtils.isExist(".attachment", FileUtils.toFileName(mp3)));
        String path = music.getStringExtra("_data");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MusicDialogActivity player = Robolectric.buildActivity(MusicDialogActivity.class, music).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, CustomMediaPlayer.mPlayStatus);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(player.isFinishing());

        Intent pdf = look(article, "http://app.edu-service.example:345/data/1001/r-l3/Reading-list.PDF");
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("application/pdf", pdf.getType());
    }
}

/*
 * Exercises the seven card kinds end to end under Robolectric: adding a card from the home grid,
 * refusing incomplete saves, editing, paging and deleting in the viewer, and sharing. Every result
 * is checked against the DatabaseHelper store. Kind bundles one kind's screens, its pid in the
 * store and its view ids, and most tests loop over KINDS so each kind goes through the same steps.
 * Image input goes through helpers that act as the host. choose picks an option of the photo
 * dialog, takePhoto and pickFromGallery supply PNGs through the camera and gallery results, and
 * crop runs the crop screen the editor asked for. The sizes of the saved sides are then compared
 * after decoding.
 */
package obdaria.idcardwallet.gsdatum;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCropActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import obdaria.idcardwallet.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * The card jobs on all seven kinds, run from their screens as a user would: the host hands back
 * the camera's and the gallery's results, and the crop screen of stubs/ does the crop.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /** One card kind: its editor, viewer, home tile, pid and the ids its screens use. */
    static class Kind {
        /**
         * The editor adds or updates a card of this kind; the viewer pages through the stored
         * cards of the kind.
         */
        final Class<? extends Activity> editor, viewer;
        /**
         * plus picks the front side and plus2 the back side, as the save messages in
         * saveRefusesAnEmptyNameAMissingFrontAndAMissingBack show. add, edit and delete are
         * buttons on the viewer.
         */
        final int tile, pid, plus, plus2, save, name, add, edit, delete;

        Kind(Class<? extends Activity> editor, Class<? extends Activity> viewer, int tile, int pid, int plus,
             int plus2, int save, int name, int add, int edit, int delete) {
            this.editor = editor; this.viewer = viewer; this.tile = tile; this.pid = pid; this.plus = plus;
            this.plus2 = plus2; this.save = save; this.name = name; this.add = add; this.edit = edit;
            this.delete = delete;
        }
    }

    /**
     * Pids run from 1 to 7 in this order, and MainActivity's count views are indexed by pid minus
     * one. The business card editor uses its own name field, and each viewer's add, edit and
     * delete ids carry that kind's suffix.
     */
    static final Kind[] KINDS = {
        new Kind(Getaadharcard.class, Aadharcard_view.class, R.id.imgaadharcardmain, 1, R.id.aadharcardimgplus,
                R.id.aadharcardimgplus2, R.id.btnsaveaadharcard, R.id.edtname, R.id.add, R.id.edit, R.id.delete),
        new Kind(Getpancard.class, Pancard_view.class, R.id.imgpancardmain, 2, R.id.pancardimgplus,
                R.id.pancardimgplus2, R.id.btnsavepancard, R.id.edtname, R.id.add4, R.id.edit4, R.id.delete4),
        new Kind(GetElectioncard.class, Electioncard_view.class, R.id.imgvotingcardmain, 3, R.id.electioncardimgplus,
                R.id.electioncardimgplus2, R.id.btnsaveelectioncard, R.id.edtname, R.id.add3, R.id.edit3, R.id.delete3),
        new Kind(GetDrivinglicense.class, Drivinglicense_view.class, R.id.imgdrivingcardmain, 4,
                R.id.drivinglicenseimgplus, R.id.drivinglicenseimgplus2, R.id.btnsavedrivinglicense, R.id.edtname,
                R.id.add2, R.id.edit2, R.id.delete2),
        new Kind(GetPassport.class, Passport_view.class, R.id.imgpassportmain, 5, R.id.passportimgplus,
                R.id.passportimgplus2, R.id.btnsavepassport, R.id.edtname, R.id.add5, R.id.edit5, R.id.delete5),
        new Kind(Getbusinesscard.class, Businesscard_view.class, R.id.imgbusinesscardmain, 6,
                R.id.businesscardimgplus, R.id.businesscardimgplus2, R.id.btnsavebusinesscard,
                R.id.edtnamebusinesscard, R.id.add1, R.id.edit1, R.id.delete1),
        new Kind(GetRcbook.class, RcBook_view.class, R.id.imgrcbookmain, 7, R.id.rcbookimgplus,
                R.id.rcbookimgplus2, R.id.btnsavercbook, R.id.edtname, R.id.add6, R.id.edit6, R.id.delete6),
    };

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetFileProviderRoots() throws Exception {
        // FileProvider keeps its roots in a static map, and each test has its own storage folder.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @After
    public void resetStatics() {
        // One test switches ads on, and the static would otherwise stay on for later tests.
        AdConfig.adsEnabled = false;
    }

    DatabaseHelper store() throws Exception {
        // The store is opened in the app's files folder and must be initialized before any query.
        DatabaseHelper store = new DatabaseHelper(app, app.getFilesDir().getAbsolutePath());
        store.initialize();
        return store;
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank ARGB_8888 bitmap; only its width and height are checked later.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void assertSize(String what, int width, int height, byte[] image) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        // Comparing as a "WxH" string puts both dimensions into any failure message, labelled with
        // what.
        assertEquals(what, width + "x" + height, bitmap.getWidth() + "x" + bitmap.getHeight());
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup carries the screen through create, start and resume.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static Intent next(Activity from, Class<?> expected) {
        // When nothing was started, intent is null and the next line throws, which fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps a plus image and picks an option of the "Add Photo!" chooser. */
    static void choose(Activity editor, int plus, String option) {
        editor.findViewById(plus).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Add Photo!", dialog.getTitle().toString());
        CharSequence[] items = dialog.getItems();
        for (int i = 0; i < items.length; i++) {
            // Clicks every item whose text matches. If no item matches, nothing is clicked and a
            // later assertion fails.
            if (items[i].equals(option)) {
                dialog.clickOnItem(i);
            }
        }
    }

    /** Runs the crop screen that the editor asked for and hands its result back. */
    static void crop(Activity editor) {
        IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        // The crop screen comes from the uCrop library.
        assertEquals(UCropActivity.class.getName(), request.intent.getComponent().getClassName());
        // The crop screen is only created. The result code and intent it has set by then are
        // passed back as the crop's answer.
        Activity screen = Robolectric.buildActivity(UCropActivity.class, request.intent).create().get();
        shadowOf(editor).receiveResult(request.intent, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /**
     * Camera: the host writes a 1500x1000 photo into the capture file, which lies in the app's own
     * cache folder, and returns RESULT_OK.
     */
    void takePhoto(Activity editor, int plus) throws Exception {
        choose(editor, plus, "Take Photo");
        IntentForResult camera = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The capture Uri has to resolve to a file in the cache's picFolder, which must already
        // exist when the camera is asked.
        assertTrue(new File(app.getCacheDir(), "picFolder/" + output.getLastPathSegment()).exists());
        // Writes through the content resolver, as a camera app would, so the bytes land in that
        // capture file.
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(png(1500, 1000));
        }
        shadowOf(editor).receiveResult(camera.intent, Activity.RESULT_OK, null);
        crop(editor);
    }

    /** Gallery: the host hands back the Uri of a picked image of the given size. */
    void pickFromGallery(Activity editor, int plus, int width, int height) throws Exception {
        choose(editor, plus, "Choose from Gallery");
        IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
        // The file name includes the width; picks made in one test each go to a file named by
        // their width.
        File picked = new File(app.getCacheDir(), "picked" + width + ".png");
        try (OutputStream out = new FileOutputStream(picked)) {
            out.write(png(width, height));
        }
        // The picked image comes back as the data Uri of the result.
        shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(editor);
    }

    static void setName(Activity editor, Kind kind, String name) {
        ((EditText) editor.findViewById(kind.name)).setText(name);
    }

    static String shownName(Activity viewer) {
        return ((TextView) viewer.findViewById(R.id.tvname)).getText().toString();
    }

    static void confirmDelete(Activity viewer, Kind kind) {
        viewer.findViewById(kind.delete).performClick();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button confirms the deletion; idling the looper lets the delete and its
        // follow-up steps run.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void addCardFromAnEmptyTileWithCameraAndGalleryCropsAndSavesIt() throws Exception {
        for (Kind kind : KINDS) {
            Grid grid = open(Grid.class, new Intent());
            grid.findViewById(kind.tile).performClick();
            Intent intent = next(grid, kind.editor);
            // An empty tile opens the editor with the extra "new" set to "new".
            assertEquals("new", intent.getStringExtra("new"));

            Activity editor = open(kind.editor, intent);
            setName(editor, kind, "Card " + kind.pid);
            // The front comes from the camera at 1500x1000 and the back from the gallery at
            // 900x900.
            takePhoto(editor, kind.plus);
            pickFromGallery(editor, kind.plus2, 900, 900);
            editor.findViewById(kind.save).performClick();
            next(editor, kind.viewer);

            ArrayList<CardRecord> cards = store().getCardsByPid(kind.pid);
            assertEquals(kind.editor.getSimpleName(), 1, cards.size());
            assertEquals("Card " + kind.pid, cards.get(0).getName());
            // Both sides are stored at 450x300 although the inputs differ, so the crop step sets
            // the saved size.
            assertSize(kind.editor.getSimpleName(), 450, 300, cards.get(0).getFront());
            assertSize(kind.editor.getSimpleName(), 450, 300, cards.get(0).getBack());
        }
    }

    @Test
    public void saveRefusesAnEmptyNameAMissingFrontAndAMissingBack() throws Exception {
        for (Kind kind : KINDS) {
            // Opens the editor in the same "new" mode a tile opens it in.
            Activity editor = open(kind.editor, new Intent().putExtra("new", "new"));
            editor.findViewById(kind.save).performClick();
            // The checks run in order: first the name, then the front, then the back.
            assertEquals("Please Enter Name..!!", ShadowToast.getTextOfLatestToast());
            setName(editor, kind, "Card");
            editor.findViewById(kind.save).performClick();
            // Compared in lower case, so the message passes whatever its capitalisation.
            assertEquals("please select front image..!!", ShadowToast.getTextOfLatestToast().toLowerCase());
            // A picked image whose crop is given up leaves that side unpicked.
            choose(editor, kind.plus, "Choose from Gallery");
            IntentForResult picker = shadowOf(editor).getNextStartedActivityForResult();
            // This Uri is never read, because the crop that follows is cancelled.
            shadowOf(editor).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://picked/1")));
            IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
            shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
            editor.findViewById(kind.save).performClick();
            assertEquals("please select front image..!!", ShadowToast.getTextOfLatestToast().toLowerCase());
            pickFromGallery(editor, kind.plus, 600, 400);
            editor.findViewById(kind.save).performClick();
            assertEquals("please select back image..!!", ShadowToast.getTextOfLatestToast().toLowerCase());

            // Save started no viewer: the next screen started is a crop screen, and the store
            // holds no card of this kind.
            next(editor, UCropActivity.class);
            assertEquals(0, store().countByPid(kind.pid));
        }
    }

    @Test
    public void homeCountsCardsOnResumeAndOpensTheViewerOfAKindThatHasCards() throws Exception {
        ActivityController<Grid> controller =
                Robolectric.buildActivity(Grid.class).setup();
        Grid grid = controller.get();
        // The count views in pid order; a kind's count is at counts[pid - 1].
        int[] counts = {R.id.txtnum1, R.id.txtnum2, R.id.txtnum3, R.id.txtnum4, R.id.txtnum5, R.id.txtnum6, R.id.txtnum7};
        for (Kind kind : KINDS) {
            store().insertCard("A", png(30, 20), png(30, 20), kind.pid);
        }
        // A second card for pid 7, so one count has to read 2 rather than 1.
        store().insertCard("B", png(30, 20), png(30, 20), 7);
        // The cards were added after the grid appeared. Pausing and resuming makes it count again,
        // since counting happens on resume.
        controller.pause().resume();
        for (Kind kind : KINDS) {
            String expected = kind.pid == 7 ? "2" : "1";
            assertEquals(expected, ((TextView) grid.findViewById(counts[kind.pid - 1])).getText().toString());
            grid.findViewById(kind.tile).performClick();
            // A tile whose kind has cards opens the viewer rather than the editor.
            next(grid, kind.viewer);
        }
        // This view closes the home grid.
        grid.findViewById(R.id.categoryssss).performClick();
        assertTrue(grid.isFinishing());
    }

    @Test
    public void homeShowsTheBannerWhenAdsAreEnabledAndToastsThePermissionAnswers() {
        AdConfig.adsEnabled = true;
        Grid grid = open(Grid.class, new Intent());
        // With ads on, the banner is the one child of the ad container.
        assertEquals(1, ((LinearLayout) grid.findViewById(R.id.ll_ad_container)).getChildCount());

        // The camera is the first permission the home grid requests.
        assertEquals(Manifest.permission.CAMERA, shadowOf(grid).getLastRequestedPermission().requestedPermissions[0]);
        // Code 23 answers the storage read request and code 24 the camera request, judging by the
        // toasts each one produces.
        grid.onRequestPermissionsResult(23, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Permission granted now you can read the storage", ShadowToast.getTextOfLatestToast());
        grid.onRequestPermissionsResult(24, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Oops you just denied the permission", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editKeepsTheSideNotPickedAgainAndReturnsToItsViewer() throws Exception {
        for (Kind kind : KINDS) {
            // The front is 300x200 and the back 60x40, so the two sides can be told apart after
            // the edit.
            store().insertCard("Old", png(300, 200), png(60, 40), kind.pid);
            Activity viewer = open(kind.viewer, new Intent());
            viewer.findViewById(kind.edit).performClick();
            Intent intent = next(viewer, kind.editor);
            assertEquals("update", intent.getStringExtra("new"));

            Activity editor = open(kind.editor, intent);
            EditText name = editor.findViewById(kind.name);
            assertEquals("Old", name.getText().toString());
            name.setText("New");
            // Only the front is picked again. It is stored at 450x300, while the back keeps its
            // original 60x40.
            pickFromGallery(editor, kind.plus, 1500, 1000);
            editor.findViewById(kind.save).performClick();
            next(editor, kind.viewer);

            // The editor's intent carries the card's id, which is used here to read the card back.
            CardRecord card = store().getCardById(intent.getIntExtra("id", -1)).get(0);
            assertEquals("New", card.getName());
            assertSize(kind.editor.getSimpleName(), 450, 300, card.getFront());
            assertSize(kind.editor.getSimpleName(), 60, 40, card.getBack());
        }
    }

    @Test
    public void viewerPagesBothWaysWithWrapAroundAddsSharesAndDeletes() throws Exception {
        for (Kind kind : KINDS) {
            DatabaseHelper store = store();
            byte[] frontB = png(32, 20);
            store.insertCard("A", png(30, 20), png(30, 20), kind.pid);
            store.insertCard("B", frontB, png(31, 20), kind.pid);
            store.insertCard("C", png(33, 20), png(33, 20), kind.pid);
            // Pid 8 belongs to no kind, so this card must never appear in a viewer.
            store.insertCard("Other", png(30, 20), png(30, 20), 8);
            Activity viewer = open(kind.viewer, new Intent());
            assertEquals("A", shownName(viewer));
            // Back from the first card wraps to the last one, and next from the last wraps to the
            // first.
            viewer.findViewById(R.id.ivback).performClick();
            assertEquals("C", shownName(viewer));
            viewer.findViewById(R.id.ivnext).performClick();
            assertEquals("A", shownName(viewer));
            viewer.findViewById(R.id.ivnext).performClick();
            assertEquals("B", shownName(viewer));

            // The share screen gets the shown card's front; B's 32-pixel width makes its bytes
            // unique.
            viewer.findViewById(R.id.image_view_vw1).performClick();
            next(viewer, Shareactivity.class);
            assertArrayEquals(frontB, ImageData.imageBytes);

            viewer.findViewById(kind.add).performClick();
            assertEquals("new", next(viewer, kind.editor).getStringExtra("new"));

            // Deleting B leaves A and C in order, and the viewer moves on to C, the card after the
            // deleted one.
            confirmDelete(viewer, kind);
            ArrayList<CardRecord> left = store.getCardsByPid(kind.pid);
            assertEquals(2, left.size());
            assertEquals("A", left.get(0).getName());
            assertEquals("C", left.get(1).getName());
            assertEquals("C", shownName(viewer));
            // Removes this kind's remaining cards, so only the pid 8 cards stay behind.
            store.deleteCard(left.get(0).getId());
            store.deleteCard(left.get(1).getId());
        }
    }

    @Test
    public void deletingTheLastCardOpensTheEditorInNewModeAndClosesTheViewer() throws Exception {
        for (Kind kind : KINDS) {
            store().insertCard("Only", png(30, 20), png(30, 20), kind.pid);
            Activity viewer = open(kind.viewer, new Intent());
            confirmDelete(viewer, kind);
            assertEquals(0, store().countByPid(kind.pid));
            // When no card of the kind is left, the viewer opens the editor in "new" mode and
            // finishes itself.
            assertEquals("new", next(viewer, kind.editor).getStringExtra("new"));
            assertTrue(viewer.isFinishing());
        }
    }

    @Test
    public void shareWritesTheImageOnceInTheAppsCacheSendsItThroughTheFileProviderAndDeletesIt() {
        // The share screen writes these bytes into cache/Files when it is created, and exactly one
        // file is expected there.
        ImageData.imageBytes = png(40, 30);
        ActivityController<Shareactivity> controller = Robolectric.buildActivity(Shareactivity.class).setup();
        Shareactivity share = controller.get();
        File folder = new File(app.getCacheDir(), "Files");
        File[] written = folder.listFiles();
        assertEquals(1, written.length);
        assertSize("shared", 40, 30, readAll(written[0]));

        // Share turns on StrictMode's death penalty for the process, which the tests share: the
        // host's leftovers are finalized before, and the policy is lifted after.
        System.gc();
        System.runFinalization();
        try {
            share.findViewById(R.id.btnshare).performClick();
        } finally {
            // Reset in finally, so the policy is lifted even when the click throws.
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        }
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is sent as a FileProvider content Uri under the app's authority, with
        // cache/Files in its path.
        assertEquals("content://obdaria.idcardwallet/cache/Files/" + written[0].getName(), stream.toString());
        // The read grant lets the receiving app open the content Uri.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        share.findViewById(R.id.shresss).performClick();
        assertTrue(share.isFinishing());
        // Closing the screen and destroying it removes the written file.
        controller.destroy();
        assertFalse(written[0].exists());
    }

    static byte[] readAll(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void mainActivityShowsItsEmptyCardGridWhoseRowsShowNameAndNumber() {
        MainActivity main = open(MainActivity.class, new Intent());
        GridView grid = main.findViewById(R.id.gridview1);
        // The grid is backed by CardAdapter and starts with no rows.
        assertTrue(grid.getAdapter() instanceof CardAdapter);
        assertEquals(0, grid.getAdapter().getCount());

        // getView sees an item added straight to main.cards, so the adapter reads that same list.
        main.cards.add(new CategoryItem("PAN CARD", R.mipmap.ic_launcher, R.color.color2, 3));
        View row = grid.getAdapter().getView(0, null, grid);
        assertEquals("PAN CARD", ((TextView) row.findViewById(R.id.tvname)).getText().toString());
        // Each row shows the card name and its number in txtnum7.
        assertEquals("3", ((TextView) row.findViewById(R.id.txtnum7)).getText().toString());
    }
}

/*
 * Runs QuranSuraActivity for the reciter "maher" against a LocalServer that holds seven of its
 * eight suras under /maher/NNN.mp3; 067 is absent, so fetching it gets a 404. setUp clears the
 * static download manager and works out the folder the activity saves into. put fakes a downloaded
 * sura, and row binds the list adapter's view at a position. waitFor polls until a background
 * download ends. List positions follow the reciter's sura order: 0 is 001, 1 is 018, 2 is 036, 4
 * is 067 and 7 is 114. tearDown ends the activity and stops the server, which restores the proxy
 * selector.
 */
package com.allevia.quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import org.robolectric.RuntimeEnvironment;

import com.allevia.khalifa.R;
import com.allevia.quran.downloadManager.DownloadManager;
import com.allevia.quran.lestining.b_q_online;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** A reciter's sura list (maher: suras 1, 18, 36, 55, 67, 112, 113, 114) against a local server. */
@RunWith(RobolectricTestRunner.class)
public class QuranSuraActivityTest {
    private LocalServer server;
    private ActivityController<QuranSuraActivity> controller;
    private File dir;

    @Before
    public void setUp() throws Exception {
        server = new LocalServer();
        for (String n : new String[]{"001", "018", "036", "055", "112", "113", "114"}) {
            server.files.put("/maher/" + n + ".mp3", ("sound of sura " + n).getBytes("UTF-8"));
        }
        // The field is static, so it is cleared here to keep an instance left by an earlier test
        // from being reused.
        DownloadManager.manager = null;
        // The folder the activity reads and writes; a sura counts as downloaded when NNN.mp3
        // exists here.
        dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "quran_online/maher");
    }

    @After
    public void tearDown() throws Exception {
        // Ends the activity's lifecycle before the server goes away, so nothing left running
        // reaches a closed port.
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    private QuranSuraActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuranSuraActivity.class);
        intent.putExtra("RecitesServer", "maher");
        intent.putExtra("RecitesName", "Maher Al-Muaiqly");
        intent.putExtra("Web_link", server.url("/maher"));
        intent.putExtra("ImgUrl", "");
        controller = Robolectric.buildActivity(QuranSuraActivity.class, intent).setup();
        return controller.get();
    }

    private void put(String name) throws Exception {
        dir.mkdirs();
        // Only the file's existence matters, so one byte is enough.
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(1);
        }
    }

    private static View row(QuranSuraActivity a, int position) {
        ListView list = a.findViewById(R.id.lvVideo);
        // A null convertView makes the adapter inflate and bind a fresh row.
        return list.getAdapter().getView(position, null, list);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to about 20 seconds, idling the main looper each turn so results posted back by the
        // download are applied.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    @Test
    public void listMarksDownloadedSuras() throws Exception {
        put("018.mp3");
        QuranSuraActivity a = start();

        // A downloaded sura's ImgUrl becomes its local path; the others keep the server URL, for
        // example server.url("/maher/001.mp3").
        assertEquals(8, QuranSuraActivity.listrecitesAya.size());
        AuthorClass kahf = QuranSuraActivity.listrecitesAya.get(1);
        assertTrue(kahf.isDownloaded);
        assertEquals(new File(dir, "018.mp3").getPath(), kahf.ImgUrl);
        assertEquals(server.url("/maher/001.mp3"), QuranSuraActivity.listrecitesAya.get(0).ImgUrl);
        assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.img_songs_online_delete).getVisibility());
        assertEquals(View.GONE, row(a, 1).findViewById(R.id.img_songs_online_download).getVisibility());
        assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.img_songs_online_download).getVisibility());
    }

    @Test
    public void downloadOneSura() throws Exception {
        QuranSuraActivity a = start();
        // The single-download panel shows while the fetch runs. It must hide once the download
        // succeeds, and the temp.mp3 file in the parent folder must be gone.
        row(a, 1).findViewById(R.id.img_songs_online_download).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.Layoutdownload).getVisibility());

        waitFor(() -> !a.isDownloading);
        assertEquals("Download succeeded", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(dir, "018.mp3").isFile());
        assertFalse(new File(dir.getParentFile(), "temp.mp3").exists());
        assertTrue(QuranSuraActivity.listrecitesAya.get(1).isDownloaded);
        assertEquals(View.GONE, a.findViewById(R.id.Layoutdownload).getVisibility());
    }

    @Test
    public void downloadAllFetchesEachMissingSura() throws Exception {
        // 001 exists, so Download all must request only the other suras: 114 is fetched and 001
        // never is.
        put("001.mp3");
        QuranSuraActivity a = start();
        a.findViewById(R.id.btn_download_all).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.Layoutdownload_all).getVisibility());

        waitFor(() -> !a.isDownloading);
        for (String n : new String[]{"018", "036", "055", "112", "113", "114"}) {
            assertTrue(n, new File(dir, n + ".mp3").isFile());
        }
        assertTrue(server.requests.contains("GET /maher/114.mp3"));
        assertFalse(server.requests.contains("GET /maher/001.mp3"));
        // 067 is missing on the server: it fails and stays not downloaded
        assertFalse(new File(dir, "067.mp3").exists());
        // Position 4 is 067, which failed; position 7 is 114, which succeeded.
        assertFalse(QuranSuraActivity.listrecitesAya.get(4).isDownloaded);
        assertTrue(QuranSuraActivity.listrecitesAya.get(7).isDownloaded);
        String progress = ((android.widget.TextView) a.findViewById(R.id.download_all_current_surat)).getText().toString();
        assertTrue(progress, progress.startsWith("Downloading 100 % of "));
        assertEquals(View.GONE, a.findViewById(R.id.Layoutdownload_all).getVisibility());
    }

    @Test
    public void missingSuraEndsInDownloadFailed() throws Exception {
        QuranSuraActivity a = start();
        // Position 4 is 067, so the server answers 404 and the download must fail without leaving
        // a file or temp.mp3 behind.
        row(a, 4).findViewById(R.id.img_songs_online_download).performClick();

        waitFor(() -> !a.isDownloading);
        assertTrue(server.requests.contains("GET /maher/067.mp3"));
        // the reciter's page that the 404 falls back to is asked of the local server (refused)
        assertTrue(server.requests.toString(), server.requests.contains("CONNECT mp3quran.net:443"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Download failed"));
        assertFalse(new File(dir, "067.mp3").exists());
        assertFalse(new File(dir.getParentFile(), "temp.mp3").exists());
        assertFalse(QuranSuraActivity.listrecitesAya.get(4).isDownloaded);
    }

    @Test
    public void deleteDownloadedSura() throws Exception {
        put("036.mp3");
        QuranSuraActivity a = start();
        View shown = row(a, 2);
        // The file is gone as soon as delete is clicked, before the dialog is confirmed.
        // Confirming then resets the entry to its server URL.
        shown.findViewById(R.id.img_songs_online_delete).performClick();
        assertFalse(new File(dir, "036.mp3").exists());

        AlertDialog caution = (AlertDialog) ShadowDialog.getLatestDialog();
        caution.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(QuranSuraActivity.listrecitesAya.get(2).isDownloaded);
        assertEquals(server.url("/maher/036.mp3"), QuranSuraActivity.listrecitesAya.get(2).ImgUrl);
        // the row's view, bound again at its position, offers the download again
        ListView list = a.findViewById(R.id.lvVideo);
        // Passing the old row as convertView checks that rebinding a reused view swaps the delete
        // button back to download.
        View again = list.getAdapter().getView(2, shown, list);
        assertEquals(View.VISIBLE, again.findViewById(R.id.img_songs_online_download).getVisibility());
        assertEquals(View.GONE, again.findViewById(R.id.img_songs_online_delete).getVisibility());
    }

    @Test
    public void storageDeniedOnceIsAskedForAgainAfterTheRequestAgainDialog() {
        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE, read = Manifest.permission.READ_EXTERNAL_STORAGE;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.VIBRATE); // granted at install
        QuranSuraActivity a = start();
        // A rationale flag of true stands for a permission denied once but not for good. The
        // request-again dialog's neutral button must then ask for a permission again.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(write, true); // denied once, not for good
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(read, true);
        a.onRequestPermissionsResult(124, new String[]{write, read}, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(a).getLastRequestedPermission());
    }

    @Test
    public void tapPlaysSuraAndPlayerResultTwoReturnsToMain() {
        QuranSuraActivity a = start();
        ListView list = a.findViewById(R.id.lvVideo);
        // Tapping position 2 must start b_q_online with that position, the server link and the
        // sura numbers joined by commas without leading zeros.
        list.performItemClick(row(a, 2), 2, 0);

        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(b_q_online.class.getName(), play.getComponent().getClassName());
        assertEquals(2, play.getIntExtra("RecitesAYA", -1));
        assertEquals(server.url("/maher"), play.getStringExtra("Web_link"));
        assertEquals("1,18,36,55,67,112,113,114", play.getStringExtra("Suralist"));

        // A result code of 2 from the player must send the user to MainActivity and finish this
        // screen.
        shadowOf(a).receiveResult(play, 2, new Intent());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }
}

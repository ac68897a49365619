/*
 * Runs DownloadFileAsync against a LocalServer that serves only the one zip built in setUp,
 * checking what lands on disk. Listener callbacks are appended to events as text, so one assertion
 * checks their order and arguments. run builds the URL from a name, executes the task, blocks on
 * get(), and then idles the main looper so callbacks queued there are delivered. Any name other
 * than quran_madina_green finds no file on the server, which the failure test uses.
 */
package com.allevia.quran.reading.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;


import com.allevia.quran.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileAsyncTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    LocalServer server;
    String base;
    /**
     * Collects entries such as "start 2;", "failed;" and "success <path>;" in call order.
     */
    final StringBuilder events = new StringBuilder();
    Exception failure;

    final DownloadManager.OnFileDownloadListener listener = new DownloadManager.OnFileDownloadListener() {
        public void onDownloadStart(int fileIndex) { events.append("start ").append(fileIndex).append(';'); }
        public void onDownloadProgress(int progress) { }
        public void onDownloadFailed(Exception e) { failure = e; events.append("failed;"); }
        public void onDownloadSuccess(String unzipLocation) { events.append("success ").append(unzipLocation).append(';'); }
    };

    @Before
    public void setUp() throws Exception {
        // The zip's one entry sits under a folder named like the zip, so extracting into
        // base/images gives images/quran_madina_green/page1.png.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("quran_madina_green/page1.png"));
            out.write("page one".getBytes(StandardCharsets.UTF_8));
        }
        server = new LocalServer();
        server.files.put("/quran_madina_green.zip", zip.toByteArray());
        base = folder.getRoot().getPath();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    void run(String name) throws Exception {
        String url = server.url("/" + name + ".zip");
        DownloadFileAsync task = new DownloadFileAsync(url, base, "images", name, listener);
        task.execute(new String[0]);
        // get() waits for the background work; the idle afterwards runs callbacks queued on the
        // main looper.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unzipsAServedZipWhereItWasAsked() throws Exception {
        run("quran_madina_green");
        File page = new File(base, "images/quran_madina_green/page1.png");
        assertEquals("page one", new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
        // The downloaded zip is gone once it has been extracted.
        assertFalse(new File(base, "images/quran_madina_green.zip").exists());
        // onDownloadStart receives 2 here, and success reports the images folder rather than the
        // theme folder inside it.
        assertEquals("start 2;success " + new File(base, "images").getPath() + ";", events.toString());
        assertNull(failure);
    }

    @Test
    public void reportsFailureForAMissingZip() throws Exception {
        run("quran_madina_black");
        // A missing file gives start then failed with an exception, no success, and no theme
        // folder left behind.
        assertEquals("start 2;failed;", events.toString());
        assertNotNull(failure);
        assertFalse(new File(base, "images/quran_madina_black").exists());
    }
}

/*
 * Robolectric tests that drive QuranReadingActivity through its start intent and options menu,
 * using the files ReadingFixture.install lays down before each test. Each started intent is then
 * followed into the screen it names. openReader builds the reader with the fixture theme and a
 * page number in EXTRA_TEXT. menu clicks an item and returns the intent it started, or null when
 * none was started. open builds any activity from that intent and drains the main looper, so work
 * posted at creation has run before the assertions.
 */
package com.allevia.quran.reading.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.allevia.khalifa.R;
import com.allevia.quran.reading.M3aniActivity;
import com.allevia.quran.reading.QuranSearchActivity;
import com.allevia.quran.reading.ReadingFixture;
import com.allevia.quran.reading.TafsirActivity;
import com.allevia.quran.reading.TafsirAdapter;
import com.allevia.quran.reading.TextActivity;
import com.allevia.quran.reading.activity_color;
import com.allevia.quran.reading.db.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QuranReadingActivityTest {

    /**
     * Runs before every test so each one starts from the fixture's files; the first test calls
     * install again only to get the root folder, whose database it deletes.
     */
    @Before
    public void setUp() throws Exception {
        ReadingFixture.install();
    }

    /**
     * The page number is 1-based while the pager is 0-based: page 4 lands on item 3, as the swipe
     * test checks.
     */
    static QuranReadingActivity openReader(int page) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), QuranReadingActivity.class)
                .putExtra("QuranPageThemValue", ReadingFixture.THEME).putExtra(Intent.EXTRA_TEXT, page);
        return Robolectric.buildActivity(QuranReadingActivity.class, intent).setup().get();
    }

    /**
     * Returns null when the item started nothing, which pageWithoutItsImageIsNotShared relies on.
     */
    static Intent menu(Activity activity, int item) {
        shadowOf(activity).clickMenuItem(item);
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling after setup lets adapters and other work posted from onCreate finish before the
        // caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void withoutTheDatabaseTheReaderAsksToDownloadItAndCancelCloses() throws Exception {
        // With databases/quran_db.db removed before the reader is built, the reader shows a dialog
        // instead of pages; assertTrue also proves the fixture had the file.
        assertTrue(new File(ReadingFixture.install(), "databases/quran_db.db").delete());
        QuranReadingActivity reader = openReader(1);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The negative button cancels; idling runs the posted dismiss, after which the reader is
        // finishing and has started no download task.
        dialog.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reader.isFinishing());
        assertEquals(null, reader.task_download);
    }

    @Test
    public void swipingShowsTheNextPageWithItsJuzAndHizbLabels() {
        QuranReadingActivity reader = openReader(4);
        // Page 4 opened gives item 3, one less than the page.
        assertEquals(3, reader.viewPager.getCurrentItem());
        reader.viewPager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager keeps neighbouring pages as children in no fixed order, so page 5 is found by
        // its number label, which carries a leading space.
        View page = null;
        for (int i = 0; i < reader.viewPager.getChildCount(); i++) {
            TextView number = reader.viewPager.getChildAt(i).findViewById(R.id.tv_page_number);
            if (number.getText().toString().equals(" 5")) page = reader.viewPager.getChildAt(i);
        }
        // substring(0, 14) keeps exactly "Sura Al-Baqara", which is 14 characters, and ignores
        // whatever the label adds after it.
        assertEquals("Sura Al-Baqara", ((TextView) page.findViewById(R.id.tv_page_info_sura)).getText().toString().substring(0, 14));
        assertEquals("Juz 1", ((TextView) page.findViewById(R.id.tv_page_info_juz)).getText().toString());
        // the second quarter of the Quran (2:26) begins on page 5
        assertEquals("Quarter of Hizb 1", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchFindsAnAyaAndOpensItsPage() {
        QuranReadingActivity reader = openReader(1);
        ShadowActivity.IntentForResult request = null;
        // Search is started for a result, so the request is kept to send the answer back to the
        // reader later.
        shadowOf(reader).clickMenuItem(R.id.action_search);
        request = shadowOf(reader).getNextStartedActivityForResult();
        QuranSearchActivity search = open(QuranSearchActivity.class, request.intent);
        ListView list = search.findViewById(R.id.lv_search);

        ((EditText) search.findViewById(R.id.et_search)).setText("لا يوجد");
        search.findViewById(R.id.btn_search).performClick();
        // A query with no match leaves the adapter empty and shows the empty-state view.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_search_empty).getVisibility());

        ((EditText) search.findViewById(R.id.et_search)).setText("الحي القيوم");
        search.findViewById(R.id.btn_search).performClick();
        // This query matches one row in the fixture; clicking it returns RESULT_OK with page 42 in
        // EXTRA_TEXT.
        assertEquals(1, list.getAdapter().getCount());
        shadowOf(list).performItemClick(0);
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals(42, result.getIntExtra(Intent.EXTRA_TEXT, -1));

        shadowOf(reader).receiveResult(request.intent, Activity.RESULT_OK, result);
        // The returned page 42 becomes pager item 41, the same off-by-one as openReader.
        assertEquals(41, reader.viewPager.getCurrentItem());
    }

    /**
     * Reads the TafsirAdapter's items list directly, so the rows are checked without laying out
     * the RecyclerView.
     */
    static List<String> rows(Activity screen) {
        return ((TafsirAdapter) ((RecyclerView) screen.findViewById(R.id.rec_tafsir)).getAdapter()).items;
    }

    @Test
    public void tafsirIrabAndMeaningsShowTheAyasOfThePagesSura() {
        QuranReadingActivity reader = openReader(3);
        Intent tafsir = menu(reader, R.id.action_tafsir);
        // Page 3 is in sura 2; the tafsir screen lists three of its ayas, while the i'rab and
        // meanings screens list two each, as the fixture holds them.
        assertEquals(java.util.Arrays.asList("tafsir 2:1", "tafsir 2:2", "tafsir 2:3"), rows(open(TafsirActivity.class, tafsir)));
        Intent e3rab = menu(reader, R.id.action_earab);
        assertEquals(java.util.Arrays.asList("e3rab 2:1", "e3rab 2:2"), rows(open(E3rabActivity.class, e3rab)));
        Intent meaning = menu(reader, R.id.action_meaning);
        M3aniActivity meanings = open(M3aniActivity.class, meaning);
        assertEquals(java.util.Arrays.asList("meaning 2:1", "meaning 2:2"), rows(meanings));
        // The tafsir-book spinner is hidden on the meanings screen.
        assertEquals(View.GONE, meanings.findViewById(R.id.spr_tafsier_book).getVisibility());
    }

    @Test
    public void sharePageSendsAPngThroughTheFileProvider() {
        QuranReadingActivity reader = openReader(2);
        // Sharing writes the page image to share_images/shared_image.png in the cache directory
        // and sends it as a content URI under the com.allevia.khalifa.provider authority.
        Intent share = menu(reader, R.id.action_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/png", share.getType());
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("com.allevia.khalifa.provider", uri.getAuthority());
        File file = new File(reader.getCacheDir(), "share_images/shared_image.png");
        assertTrue(file.length() > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pageWithoutItsImageIsNotShared() {
        // the fixture has no page6.png, which real decoding reads as no bitmap
        assertEquals(null, menu(openReader(6), R.id.action_share));
    }

    @Test
    public void textScreenSharesItsTextAndChangesColourAndSize() {
        QuranReadingActivity reader = openReader(1);
        TextActivity text = open(TextActivity.class, menu(reader, R.id.action_dua));
        TextView tv = text.findViewById(R.id.tv_text);
        // The text screen shows Arrays.getDoaaQuran() unchanged, and its share button sends that
        // same string.
        assertEquals(Arrays.getDoaaQuran(), tv.getText().toString());

        text.findViewById(R.id.share).performClick();
        Intent sent = shadowOf(text).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(Arrays.getDoaaQuran(), sent.getStringExtra(Intent.EXTRA_TEXT));

        // One zoom-in click stores size 20, and the view's pixel size is 20 sp times
        // scaledDensity.
        text.findViewById(R.id.zoom_in).performClick();
        assertEquals(20, PreferenceUtil.getTextSizePref(text));
        assertEquals(20 * text.getResources().getDisplayMetrics().scaledDensity, tv.getTextSize(), 0.01);

        text.findViewById(R.id.text_color).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(text).getNextStartedActivityForResult();
        // Colour picking is started with request code 100.
        assertEquals(100, pick.requestCode);
        activity_color picker = open(activity_color.class, pick.intent);
        ((android.view.ViewGroup) picker.findViewById(R.id.color_list)).getChildAt(2).performClick();
        // The picker's third colour (child index 2) comes back as "#1B5E20"; delivering it applies
        // the colour to the text and stores the same hex string as the preference.
        Intent chosen = shadowOf(picker).getResultIntent();
        shadowOf(text).receiveResult(pick.intent, shadowOf(picker).getResultCode(), chosen);
        assertEquals(Color.parseColor("#1B5E20"), tv.getCurrentTextColor());
        assertEquals("#1B5E20", PreferenceUtil.getTextColorPref(text));
    }
}

/*
 * Robolectric test of the FAQ screen, reached through the main screen's FAQ button. The ninth
 * answer starts hidden; its arrow opens it, turns to 180° and scrolls it into view; its hide
 * button closes it and turns the arrow back to 0°; and the arrow can open it again.
 */
package com.allevia.quran.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.core.widget.NestedScrollView;

import com.allevia.khalifa.R;
import com.allevia.quran.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    /**
     * Runs main-looper work due within one second, so that what a click posts, such as the arrow's
     * turn and the scroll, has finished before the asserts read it.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void answerOpensIntoViewAndCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_faq).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent started by the main screen's button is the one used to build Faq, so the link
        // is tested as well as the screen.
        Faq faq = Robolectric.buildActivity(Faq.class, intent).setup().get();
        idle();
        View answer = faq.findViewById(R.id.lyt_expand_text9);
        View arrow = faq.findViewById(R.id.bt_toggle_text9);
        NestedScrollView scroll = faq.findViewById(R.id.nested_scroll_view);
        assertEquals(View.GONE, answer.getVisibility());

        arrow.performClick();
        idle();
        assertEquals(View.VISIBLE, answer.getVisibility());
        // A height above zero shows the answer was actually laid out open, not only marked
        // visible.
        assertTrue(answer.getHeight() > 0);
        assertEquals(180f, arrow.getRotation(), 0.01f);
        assertTrue(scroll.getScrollY() > 0); // the last answer was brought into view

        faq.findViewById(R.id.bt_hide_text9).performClick();
        idle();
        assertEquals(View.GONE, answer.getVisibility());
        assertEquals(0f, arrow.getRotation(), 0.01f);

        arrow.performClick(); // the arrow opens it again
        idle();
        assertEquals(View.VISIBLE, answer.getVisibility());
    }
}

/*
 * Tests the click-out screen, which is built from an intent's "url" and "title" extras and shows a
 * bar with a "Done" button and the title above a web view that loads the url. Each screen is built
 * and set up through Robolectric, and views are found by position rather than id, so the tests
 * rely on the bar being the first child of the root layout and the web view the second.
 */
package com.pelmevex.android.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClickOutActivityTest {

    @Test
    public void showsTheUrlUnderABarWithTheTitleAndDone() {
        ClickOutActivity screen = open("http://127.0.0.1/offer", "Example brand name");

        ViewGroup bar = (ViewGroup) content(screen).getChildAt(0);
        TextView done = (TextView) bar.getChildAt(0);
        assertEquals("Done", done.getText().toString());
        // The 18-letter title is cut to its first 14 characters plus "...", while the next test
        // keeps a title of exactly 15 letters, so these two tests pin the boundary between shown
        // whole and shortened.
        assertEquals("Example brand ...", ((TextView) bar.getChildAt(1)).getText().toString());
        assertEquals("http://127.0.0.1/offer", shadowOf(webView(screen)).getLastLoadedUrl());

        // Tapping "Done" must finish the screen.
        done.performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aTitleOfFifteenIsKept() {
        ClickOutActivity screen = open("http://127.0.0.1/offer", "Fifteen letters");

        assertEquals("Fifteen letters", ((TextView) ((ViewGroup) content(screen).getChildAt(0)).getChildAt(1)).getText().toString());
    }

    @Test
    public void backGoesThroughThePageHistoryBeforeClosing() {
        ClickOutActivity screen = open("http://127.0.0.1/offer", "Brand");
        // The shadow's history flag is set by hand; while it is true, back calls goBack on the web
        // view once and the screen stays open.
        shadowOf(webView(screen)).setCanGoBack(true);

        screen.onBackPressed();
        assertEquals(1, shadowOf(webView(screen)).getGoBackInvocations());
        assertFalse(screen.isFinishing());

        shadowOf(webView(screen)).setCanGoBack(false);
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withoutAUrlItClosesAtOnce() {
        // The intent has a title but no "url" extra, so the screen already finishes during setup.
        ClickOutActivity screen = Robolectric.buildActivity(ClickOutActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ClickOutActivity.class).putExtra("title", "Brand")).setup().get();

        assertTrue(screen.isFinishing());
    }

    private static ClickOutActivity open(String url, String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ClickOutActivity.class).putExtra("url", url).putExtra("title", title);
        return Robolectric.buildActivity(ClickOutActivity.class, intent).setup().get();
    }

    /**
     * The first child of android.R.id.content is the screen's own root layout, whose child 0 is
     * the bar and child 1 the web view.
     */
    private static ViewGroup content(ClickOutActivity screen) {
        return (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static WebView webView(ClickOutActivity screen) {
        return (WebView) content(screen).getChildAt(1);
    }
}

/*
 * Walks the app as a user through the sample server content. Each test starts with empty local
 * tables and fills them by what it opens. Later steps can therefore tell cached reads from
 * downloads by going offline first.
 */
package com.welrilor.officeshortcuts;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/**
 * The home screen, program and menu pages, back, favorites, update checks and the cancelled
 * download, on the sample content of stubs/schema.sql.
 */
public class OfficeShortcutsTest extends AppTest {

    /**
     * Programs appear sorted by name, with Favorites always last.
     */
    private static final List<String> HOME = asList("Excel", "PowerPoint", "Word", "Favorites");
    /**
     * The Word page as drawn: its menu blocks, then shortcut rows, with Paragraph standing alone
     * among them.
     */
    private static final List<String> WORD = asList("Tables", "Formatting", "Ctrl+B Bold",
            "Ctrl+I Italic", "Paragraph", "Ctrl+E Center", "Ctrl+L Align left", "Ctrl+P Print",
            "Ctrl+S Save");

    private static List<String> ids(JSONArray rows) {
        List<String> ids = new ArrayList<>();
        for (Object row : rows) {
            ids.add(((JSONObject) row).get("ID").toString());
        }
        return ids;
    }

    @Test
    public void firstStartDownloadsTheProgramList() {
        start();
        assertEquals(HOME, rows());
        assertEquals("Office Shortcuts", activity.getTitle().toString());
        assertEquals(3, OfficeShortcuts.menuDB.getCount());
    }

    @Test
    public void firstStartOfflineAsksForAConnection() {
        goOffline();
        start();
        assertEquals("Internet connection required", title(dialog()));
        // drawHome never ran, so not even the Favorites row is on screen.
        assertEquals(0, mainLayout.getChildCount());
    }

    @Test
    public void openingAProgramDrawsItsMenusCategoriesAndItemsThenReadsThemFromTheCache() {
        start();
        tap("Word");
        assertEquals("Word", activity.getTitle().toString());
        assertEquals(WORD, rows());
        assertEquals(11, OfficeShortcuts.subMenuDB.getCount());

        back();
        // Offline, the page can only come from subMenuDB, filled by the first visit.
        goOffline();
        tap("Word");
        assertEquals(WORD, rows());
    }

    @Test
    public void menuBlockOpensItsPage() {
        start();
        tap("Excel");
        tap("Navigation");
        assertEquals(asList("Ctrl+Home Go to cell A1", "Ctrl+End Go to the last cell"), rows());
        // One key per page opened: "2" for the Excel page, then "2-30" for its block.
        assertEquals(asList("2", "2-30"), OfficeShortcuts.eventList);
    }

    @Test
    public void menuBlockOfflineWithNothingCachedAsksForAConnection() {
        start();
        tap("Excel");
        goOffline();
        tap("Editing");
        assertEquals("Internet connection required", title(dialog()));
        assertEquals(0, mainLayout.getChildCount());
    }

    @Test
    public void backWalksThePagesThenHomeThenLeaves() {
        start();
        tap("Word");
        tap("Tables");
        assertEquals(asList("Tab Next cell", "Shift+Tab Previous cell"), rows());
        back();
        assertEquals("Tables", rows().get(0));
        back();
        assertEquals(HOME, rows());
        tap("Favorites");
        back();
        assertEquals(HOME, rows());
        // Returning home from favorites clears event again, so only the following press finishes
        // the activity.
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void addingToFavoritesStoresTheItemWithItsAncestorsOnce() {
        start();
        tap("Word");
        tap("Ctrl+E Center");
        assertEquals("Do you want to add this Shortcut to Favorites?", message(dialog()));
        answer(BUTTON_POSITIVE);
        // The second Yes on the same item must not add another row.
        tap("Ctrl+E Center");
        answer(BUTTON_POSITIVE);
        tap("Ctrl+S Save");
        answer(BUTTON_NEGATIVE);
        // The program is stored as "M1", then the ancestors "10" and "13", then the item "14",
        // each once.
        assertEquals(asList("M1", "10", "13", "14"), ids(OfficeShortcuts.favMenuDB.getAllItem(null)));
    }

    @Test
    public void favoritesScreenDrawsTheFavoritesAndShowsTheInfoOnlyWhenThereAreNone() {
        start();
        tap("Favorites");
        assertEquals(View.VISIBLE, OfficeShortcuts.infoLayout.getVisibility());
        assertEquals(0, mainLayout.getChildCount());
        back();
        tap("Word");
        tap("Tables");
        tap("Tab Next cell");
        answer(BUTTON_POSITIVE);
        back();
        back();
        tap("Favorites");
        assertEquals(View.GONE, OfficeShortcuts.infoLayout.getVisibility());
        // The program heading is marked with a star, followed by its block and the item.
        assertEquals(asList("* Word", "Tables", "Tab Next cell"), rows());
    }

    @Test
    public void removingAFavoritePrunesEmptiedAncestors() {
        start();
        tap("Word");
        tap("Ctrl+E Center");
        answer(BUTTON_POSITIVE);
        tap("Ctrl+B Bold");
        answer(BUTTON_POSITIVE);
        back();
        tap("Favorites");
        tap("Ctrl+E Center");
        assertEquals("Do you want to delete this Shortcut from Favorites?", message(dialog()));
        answer(BUTTON_POSITIVE);
        // Deleting Center drops the emptied Paragraph too, while Formatting stays because it still
        // holds Bold.
        assertEquals(asList("* Word", "Formatting", "Ctrl+B Bold"), rows());
        tap("Ctrl+B Bold");
        answer(BUTTON_NEGATIVE);
        assertEquals(3, OfficeShortcuts.favMenuDB.getCount());
        tap("Ctrl+B Bold");
        answer(BUTTON_POSITIVE);
        // Removing the last item prunes every ancestor, leaving the table empty.
        assertEquals(0, OfficeShortcuts.favMenuDB.getCount());
        assertEquals(View.VISIBLE, OfficeShortcuts.infoLayout.getVisibility());
    }

    /** Caches the Word page, adds a row to it on the server and opens it again. */
    private AlertDialog changeTheCachedWordPage() throws Exception {
        start();
        tap("Word");
        back();
        // Adds a row under parent "1", so the server's count for the cached Word page no longer
        // matches.
        sql("INSERT INTO office_app_items VALUES (?, ?, ?, ?)", 90, "1", "Ctrl+Z", "Undo");
        tap("Word");
        return awaitDialog("Update");
    }

    @Test
    public void changedPageOnTheServerIsOfferedAndRefreshed() throws Exception {
        AlertDialog update = changeTheCachedWordPage();
        assertTrue(message(update).startsWith("There is a update on "));
        answer(BUTTON_POSITIVE);
        assertTrue(rows().contains("Ctrl+Z Undo"));
        assertEquals(1, OfficeShortcuts.subMenuDB.getData("ID", "90", null).size());
    }

    @Test
    public void refreshingAChangedPageOfflineKeepsTheCachedRows() throws Exception {
        changeTheCachedWordPage();
        goOffline();
        // Going offline before Yes makes the refresh fail, and the 11 cached rows remain.
        answer(BUTTON_POSITIVE);
        assertEquals(WORD, rows());
        assertEquals(11, OfficeShortcuts.subMenuDB.getCount());
    }

    @Test
    public void changedProgramListOnTheServerIsOfferedAndDownloadedAgain() throws Exception {
        start();
        sql("INSERT INTO office_app VALUES (?, ?, ?)", 9, "Outlook", "outlook");
        // The second start finds three programs cached against four on the server.
        start();
        AlertDialog update = awaitDialog("Update");
        assertEquals("Update is available, would you like to update?", message(update));
        answer(BUTTON_POSITIVE);
        assertEquals(asList("Excel", "Outlook", "PowerPoint", "Word", "Favorites"), rows());
    }

    @Test
    public void dismissingTheProgressDialogCancelsTheDownload() {
        start();
        // Clicks directly instead of tap so the Excel download stays queued. Cancelling its
        // progress dialog dismisses it, which cancels the task before runTasks lets it run.
        mainLayout.getChildAt(HOME.indexOf("Excel")).performClick();
        ShadowDialog.getLatestDialog().cancel();
        runTasks();
        assertEquals(0, mainLayout.getChildCount());
        assertEquals(0, OfficeShortcuts.subMenuDB.getCount());
    }
}

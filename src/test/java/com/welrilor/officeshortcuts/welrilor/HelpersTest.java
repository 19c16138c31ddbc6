/*
 * Checks helper classes in memory, with no server or network. Inputs are built with row and array.
 */
package com.welrilor.officeshortcuts.welrilor;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.welrilor.officeshortcuts.welrilor.date.GDate;
import com.welrilor.officeshortcuts.welrilor.param.GParameters;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The helpers: the local database's batch insert, dates, merges and bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static JSONObject row(Object... keysAndValues) {
        JSONObject row = new JSONObject();
        // Reads arguments as key, value pairs: row("ID", "1", "Item", "Word") gives {"ID": "1",
        // "Item": "Word"}. An odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            row.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return row;
    }

    private static JSONArray array(JSONObject... rows) {
        JSONArray array = new JSONArray();
        array.addAll(asList(rows));
        return array;
    }

    @Test
    public void batchInsertStoresAnEmptyValue() {
        GDatabaseHandler programs = new GDatabaseHandler(RuntimeEnvironment.getApplication(),
                "programs", "programs", row("ID", "ID", "Item1", "Item", "Item2", "Image"));
        JSONArray rows = array(row("ID", "1", "Item", "Word", "Image", "word"),
                row("ID", "2", "Item", "Excel", "Image", null));
        // Excel's Image is null, and getAllItem must still return it, equal to the input row.
        programs.addData(rows);
        assertEquals(asList(rows.get(0), rows.get(1)), programs.getAllItem("ID"));
    }

    @Test
    public void dateFromMonthAndYearOnly() {
        // With no day given, the date falls on the first of the month.
        assertEquals("01 March 2020", new GDate("2020", "March", null).getDate());
    }

    @Test
    public void mergeSwapsARowOnceAndReadsEmptyCells() {
        GParameters merge = new GParameters(new JSONArray());
        JSONObject second = row("id", "2", "a", "z", "b", "w");
        merge.mergeJSONArraysDios(row("-id0", "-Compare", "+a1", "+Compare", "+b2", "+Compare"),
                array(row("id", "1", "a", "x", "b", "y"), second),
                array(row("id", "1", "a", "z", "b", "w")));
        // getJSONArray holds only the latest merge's result, and the next merge replaces it.
        assertEquals(asList(second), merge.getJSONArray());

        JSONObject filled = row("id", "1", "v", "p");
        // The first row's id is null, so that cell must be read as empty without failing.
        merge.mergeJSONArraysDios(row("+id0", "1"), array(row("id", null), filled),
                array(row("id", "1", "v", "o")));
        assertEquals(asList(filled), merge.getJSONArray());
    }

    @Test
    public void largeBitmapsAreCompared() {
        Bitmap first = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        first.eraseColor(Color.RED);
        Bitmap second = first.copy(Bitmap.Config.ARGB_8888, true);
        assertTrue(new GDrawBitmap().equals(first, second));
        // Changing only the last pixel of 10,000 shows the comparison covers the whole image.
        second.setPixel(99, 99, Color.BLUE);
        assertFalse(new GDrawBitmap().equals(first, second));
    }
}

/*
 * Base for the app's Robolectric tests. It holds AsyncTask work on an executor the test controls,
 * starts the activity, and drives it through taps, back presses and dialog answers, each followed
 * by runTasks so the screen is settled before asserting. Screens are read back as text rows from
 * mainLayout. The server's SQL database is written and queried over JDBC to set up and check data.
 */
package com.welrilor.officeshortcuts;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts OfficeShortcuts in Robolectric against the running stand-ins of stubs/ and acts on it as
 * a user would. Rows that a test writes to the database use IDs of 90 and up, removed afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Holds AsyncTask work until runTasks runs it, so a test can act between a task's start and
     * its end, as the cancel test does.
     */
    protected PausedExecutorService executor;
    protected OfficeShortcuts activity;
    protected LinearLayout mainLayout;

    @Before
    public void pauseTasks() {
        executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
    }

    @After
    public void restore() throws SQLException {
        // connectionType is static and outlives a test, so the default route is put back for the
        // next one.
        OfficeShortcuts.connectionType = "http";
        sql("DELETE FROM office_app_items WHERE ID >= 90");
        // Programs added by tests use IDs 9 and 10, so this table is cleared from 9.
        sql("DELETE FROM office_app WHERE ID >= 9");
    }

    protected OfficeShortcuts start() {
        activity = Robolectric.setupActivity(OfficeShortcuts.class);
        mainLayout = activity.findViewById(R.id.mainLayout);
        runTasks();
        return activity;
    }

    /** Runs the started AsyncTasks in the background, then what they post to the UI thread. */
    protected void runTasks() {
        // The first idle runs posted UI work that starts tasks. runAll runs their background
        // parts. The second idle delivers onPostExecute and anything else they posted.
        shadowOf(Looper.getMainLooper()).idle();
        executor.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app reads as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Each row on screen as the text of its views, joined by spaces. */
    protected List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            // A row holding TextViews "Ctrl+B" and "Bold" yields "Ctrl+B Bold " before the trim.
            rows.add(text(mainLayout.getChildAt(i)).trim());
        }
        return rows;
    }

    private static String text(View view) {
        // Each TextView adds a trailing space. A view that is neither text nor a group adds
        // nothing.
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString().trim() + " ";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    protected void tap(String row) {
        // Rows must match exactly, and with duplicates the first one is tapped.
        int index = rows().indexOf(row);
        if (index < 0) {
            throw new AssertionError("no row " + row + " in " + rows());
        }
        mainLayout.getChildAt(index).performClick();
        runTasks();
    }

    protected void back() {
        activity.onBackPressed();
        runTasks();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    protected static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    protected void answer(int button) {
        dialog().getButton(button).performClick();
        runTasks();
    }

    /** Loops the UI thread until a dialog with this title arrives (a Volley response), at most 10 s. */
    protected AlertDialog awaitDialog(String title) throws InterruptedException {
        // Volley answers arrive from other threads, so the loop sleeps between idles instead of
        // idling once.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = dialog();
            // A dialog without a title is skipped rather than failing on getTitle().toString().
            if (dialog != null && dialog.isShowing() && shadowOf(dialog).getTitle() != null
                    && title(dialog).equals(title)) {
                return dialog;
            }
            Thread.sleep(50);
        }
        // Always fails here with the awaited title in the message, so the return below is never
        // reached.
        assertNotNull("no dialog " + title, null);
        return null;
    }

    protected static Connection database() throws SQLException {
        return DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/officeshortcuts",
                "officeshortcuts", "officeshortcuts");
    }

    protected static void sql(String statement, Object... values) throws SQLException {
        try (Connection connection = database();
                PreparedStatement st = connection.prepareStatement(statement)) {
            for (int i = 0; i < values.length; i++) {
                st.setObject(i + 1, values[i]);
            }
            st.executeUpdate();
        }
    }

    /** The first column of each row the query returns, as text. */
    protected static List<String> query(String query, Object... values) throws SQLException {
        List<String> column = new ArrayList<>();
        try (Connection connection = database();
                PreparedStatement st = connection.prepareStatement(query)) {
            for (int i = 0; i < values.length; i++) {
                st.setObject(i + 1, values[i]);
            }
            try (ResultSet rs = st.executeQuery()) {
                while (rs.next()) {
                    // getString also reads numeric columns, so IDs come back as text such as "11".
                    column.add(rs.getString(1));
                }
            }
        }
        return column;
    }
}

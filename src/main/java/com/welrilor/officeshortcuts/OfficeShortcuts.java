/*
 * Runs the app's single screen. onCreate loads settings.properties into DBConnectorDetail, builds
 * local tables for programs, menu entries and favorites, then draws the home screen. Home lists
 * the cached programs plus a Favorites row; when nothing is cached, it first downloads the list on
 * a background task under the shared progress dialog. MenuGenerator draws program and favorites
 * pages into the same mainLayout. The static fields are the state both sides share: the page key,
 * the page history, the dialogs' context and the data route.
 */
package com.welrilor.officeshortcuts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.welrilor.officeshortcuts.ads.InterstitialAd;
import com.welrilor.officeshortcuts.welrilor.GDatabaseHandler;
import com.welrilor.officeshortcuts.welrilor.GLinearLayout;
import com.welrilor.officeshortcuts.welrilor.GTextView;
import com.welrilor.officeshortcuts.welrilor.GViewIdGenerator;
import com.welrilor.officeshortcuts.welrilor.connection.DBConnect;
import com.welrilor.officeshortcuts.welrilor.connection.DBConnectorDetail;
import com.welrilor.officeshortcuts.welrilor.data.GDataAPI;
import com.welrilor.officeshortcuts.welrilor.exception.ApplicationRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The start: the home screen lists the programs from menuDB and opens their pages through
 * MenuGenerator, which reads the shared state kept here in static fields.
 */
public class OfficeShortcuts extends Activity {

	public static GDatabaseHandler menuDB;
	public static GDatabaseHandler subMenuDB;
	public static GDatabaseHandler favMenuDB;
	public static String dataParentID;
	public static String event;
	/**
	 * Keys of the pages opened since home, newest last. onBackPressed drops the last one to go
	 * back, and showHome empties it.
	 */
	public static ArrayList<String> eventList = new ArrayList<String>();
	public static ProgressDialog progress2;
	public static LinearLayout infoLayout;
	/**
	 * Set at the start of onCreate. The static dialog helpers use it as their context and UI
	 * thread, so they need an activity to have been created first.
	 */
	public static OfficeShortcuts staticOfficeShortcuts;
	/**
	 * Route the data classes take. The tests switch it between "http" for the web endpoint and
	 * "server" for JDBC.
	 */
	public static String connectionType = "http";
	public static String databaseURL;
	public static RequestQueue requestQueue;
	/**
	 * Opened on first use by getConnection and replaced each time connectToDatabase succeeds. A
	 * failed attempt leaves the previous value.
	 */
	private static Connection connection;

	private LinearLayout mainLayout;
	/**
	 * Maps a program ID to the view ID of its home row and is rebuilt by each drawHome.
	 * MenuGenerator receives it with the clicked view's ID to tell which program was tapped.
	 */
	private final HashMap<String, Integer> layoutID = new HashMap<String, Integer>();
	private final HashMap<String, Integer> layoutIDMenu = new HashMap<String, Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		staticOfficeShortcuts = this;
		mainLayout = findViewById(R.id.mainLayout);
		infoLayout = findViewById(R.id.infoLayout);
		progress2 = new ProgressDialog(this);
		requestQueue = Volley.newRequestQueue(this);

		Properties properties = new Properties();
		// A missing or unreadable settings file is only logged, so DBConnectorDetail is then
		// initialized with empty properties.
		try (InputStream in = getAssets().open("settings.properties")) {
			properties.load(in);
		} catch (IOException ex) {
			Logger.getLogger(OfficeShortcuts.class.getName()).log(Level.SEVERE, null, ex);
		}
		DBConnectorDetail.initialize(properties);
		databaseURL = DBConnectorDetail.getInstance().getDbWebConnection();

		menuDB = new GDatabaseHandler(this, "menuDB", "menuDB",
				columns("ID", "Item", "Image"));
		subMenuDB = new GDatabaseHandler(this, "subMenuDB", "subMenuDB",
				columns("ID", "Parent_ID", "Item", "Description"));
		favMenuDB = new GDatabaseHandler(this, "favMenuDB", "favMenuDB",
				columns("ID", "Parent_ID", "Item", "Description"));

		showHome();
	}

	/**
	 * The params GDatabaseHandler.onCreate reads: the key column under "ID", the others under
	 * "Item1" to "ItemN".
	 */
	private static JSONObject columns(String... names) {
		// For example, columns("ID", "Item", "Image") gives {"ID": "ID", "Item1": "Item", "Item2":
		// "Image"}. With no names at all, names[0] throws ArrayIndexOutOfBoundsException.
		JSONObject params = new JSONObject();
		params.put("ID", names[0]);
		for (int i = 1; names.length > i; i++) {
			params.put("Item" + i, names[i]);
		}
		return params;
	}

	/**
	 * Lists the cached programs and asks the server whether the list changed; with none cached it
	 * downloads them first, which needs a connection.
	 */
	private void showHome() {
		setTitle(R.string.app_name);
		// Clearing event and eventList is what lets the next back press on home leave the app.
		event = "";
		eventList.clear();
		infoLayout.setVisibility(View.GONE);
		mainLayout.removeAllViews();

		JSONArray programs = menuDB.getAllItem("Item");
		if (!programs.isEmpty()) {
			// Passes the cached count so the server's office_app count can be compared with it. In
			// the tests, a difference ends in showUpdateDialog with no filter, which empties the
			// cache and downloads again.
			new GDataAPI().retrieveCountQueue("office_app", null, programs.size());
			drawHome(programs);
		} else {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni == null || !ni.isConnectedOrConnecting()) {
				showConnectionDialogTitle("Internet connection required",
						"You must be connected to the internet to retrieve the list of programs.");
			} else {
				new RetrieveProgramsTask().execute();
			}
		}
	}

	private void drawHome(JSONArray programs) {
		layoutID.clear();
		for (Object rowObject : programs) {
			JSONObject program = (JSONObject) rowObject;
			String programID = program.get("ID").toString();
			layoutID.put(programID, GViewIdGenerator.generateViewId());
			addHomeRow(layoutID.get(programID), program.get("Item").toString(),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mainLayout.removeAllViews();
							MenuGenerator.generateMenuNewAPI(OfficeShortcuts.this, layoutID,
									v.getId(), subMenuDB, layoutIDMenu, mainLayout);
						}
					});
		}
		// Favorites comes last and is drawn even when the program list is empty. Its ID is kept
		// out of layoutID.
		addHomeRow(GViewIdGenerator.generateViewId(), getString(R.string.favorites),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setTitle(R.string.favorites);
						// With event set to "favorites", onBackPressed returns home even though
						// eventList stays empty.
						event = "favorites";
						mainLayout.removeAllViews();
						MenuGenerator.createFavPage(OfficeShortcuts.this, mainLayout, layoutIDMenu);
					}
				});
	}

	/**
	 * One block as MenuGenerator draws its menu blocks.
	 */
	private void addHomeRow(int id, String text, View.OnClickListener listener) {
		// Converts 10 dp to whole pixels, rounded to nearest. At density 1.75, 17.5 + 0.5
		// truncates to 18; at density 2, 20.5 truncates to 20.
		int padding = (int) (10 * getResources().getDisplayMetrics().density + 0.5f);
		LinearLayout.LayoutParams textContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		textContainer.setMargins(0, padding, 0, 0);
		GLinearLayout row = new GLinearLayout(this, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT), LinearLayout.VERTICAL, id);
		GTextView label = new GTextView(this, android.R.style.TextAppearance_Large,
				getResources().getColor(R.color.black), textContainer,
				R.drawable.basic_click, text);
		label.setPadding(padding, padding, padding, padding);
		row.addView(label);
		row.setOnClickListener(listener);
		mainLayout.addView(row);
	}

	/**
	 * The back key goes one page back through eventList, then to the home screen, then leaves.
	 */
	@Override
	public void onBackPressed() {
		// With eventList ["2", "2-30"], the last key is dropped and page "2" is drawn again. With
		// one key left, or on the favorites page, the press shows home. On home with nothing left,
		// the activity finishes.
		if (eventList.size() > 1) {
			eventList.remove(eventList.size() - 1);
			event = eventList.get(eventList.size() - 1);
			MenuGenerator.createPage(event, null, false);
		} else if (!eventList.isEmpty() || event.equals("favorites")) {
			showHome();
		} else {
			super.onBackPressed();
		}
	}

	public static void showInterstitial() {
		InterstitialAd.show();
	}

	/**
	 * Safe to call from a background thread: the dialog is shown on the UI thread.
	 */
	public static void showConnectionDialogTitle(final String title, final String message) {
		staticOfficeShortcuts.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(staticOfficeShortcuts).setTitle(title)
						.setMessage(message).setPositiveButton("OK", null).show();
			}
		});
	}

	/**
	 * Yes refreshes the page named by columnsAndValues (the count filter GHTTPConnect sent), or,
	 * when it is null, downloads the program list again.
	 */
	public static void showUpdateDialog(Context context, String title, String message,
			final String columnsAndValues) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (columnsAndValues == null) {
							// Emptying menuDB makes showHome take the download path instead of the
							// cache.
							menuDB.removeAll();
							staticOfficeShortcuts.showHome();
						} else {
							// Strips the SQL filter down to the page key. "Parent_ID = '1'"
							// becomes "1". "Parent_ID LIKE '1-10%25'" loses its quotes, "%25" and
							// "Parent_ID LIKE", then trims to "1-10".
							MenuGenerator.createPage(columnsAndValues.replace("Parent_ID = '", "")
									.replace("'", "").replace("%25", "")
									.replace("Parent_ID LIKE", "").trim(), null, true);
						}
					}
				}).setNegativeButton("No", null).show();
	}

	/**
	 * (Re)opens the database connection from the settings; false when it cannot be opened.
	 */
	public static boolean connectToDatabase() {
		try {
			connection = DBConnect.getConnection();
			return true;
		} catch (ApplicationRuntimeException ex) {
			return false;
		}
	}

	public static Connection getConnection() {
		// Only a null connection triggers a reconnect. A closed one is returned unchanged, so
		// reopening it takes an explicit connectToDatabase.
		if (connection == null) {
			connectToDatabase();
		}
		return connection;
	}

	/**
	 * Downloads the program list into menuDB under progress2; dismissing the dialog cancels it.
	 */
	private class RetrieveProgramsTask extends AsyncTask<Void, Void, JSONArray> {

		@Override
		protected void onPreExecute() {
			// The listener is replaced on every run. onPostExecute's own dismiss also fires it,
			// and cancel on a finished task has no effect.
			progress2.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// Interrupts doInBackground. A cancelled AsyncTask ends in onCancelled instead
					// of onPostExecute, so nothing is drawn.
					cancel(true);
				}
			});
			progress2.setMessage("Loading...");
			progress2.show();
		}

		@Override
		protected JSONArray doInBackground(Void... params) {
			// Null means the download failed. The cache, empty on this path, is then returned, so
			// home shows only the Favorites row.
			JSONArray programs = new GDataAPI().retrieveCustomRows("office_app", null, "Item");
			if (programs != null) {
				menuDB.addData(programs);
			}
			return menuDB.getAllItem("Item");
		}

		@Override
		protected void onPostExecute(JSONArray programs) {
			if (!isCancelled()) {
				drawHome(programs);
			}
			progress2.dismiss();
		}
	}
}

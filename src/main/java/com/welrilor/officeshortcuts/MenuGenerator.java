/*
 * Builds the shortcut menu screens and the favorites screen by turning JSON rows with ID,
 * Parent_ID, Item and Description fields into views added to one shared LinearLayout. Rows whose
 * Item is "menu" become tappable entries that open a deeper page. "category" rows become headers
 * whose children are stored under the hyphen-joined path "parent-ID". Every other row becomes a
 * two-column shortcut that can be added to or removed from favorites. The generate methods store
 * the context, layout, sub-menu database, view-ID map and padding in static fields that
 * createPage, the dialogs and the background task read later, so one of them must run first. When
 * a page has no cached rows, RetrieveDataProgressTask fetches them through GDataAPI while online,
 * caches them and then draws the page.
 */
package com.welrilor.officeshortcuts;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;

import com.welrilor.officeshortcuts.welrilor.GDatabaseHandler;
import com.welrilor.officeshortcuts.welrilor.GLinearLayout;
import com.welrilor.officeshortcuts.welrilor.GTextView;
import com.welrilor.officeshortcuts.welrilor.GViewIdGenerator;
import com.welrilor.officeshortcuts.welrilor.data.GDataAPI;
import com.welrilor.officeshortcuts.welrilor.param.GParameters;

import java.util.HashMap;
import java.util.StringTokenizer;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class MenuGenerator {

	/**
	 * Set to true when a RetrieveDataProgressTask is constructed, and set to false when the shared
	 * progress dialog is dismissed. It is volatile so any thread reading it sees the latest write.
	 */
	static volatile boolean running;
	/**
	 * Shared instance used only for retrieveCountQueue calls when a page is drawn from cached
	 * rows; the background task creates its own instance.
	 */
	private static GDataAPI api = new GDataAPI();

	/**
	 * These fields are static shared state. generateMenu, generateMenuNewAPI and both
	 * createFavPage overloads overwrite the context, layout and map. Only the two generate methods
	 * set the sub-menu database, which favDialog and createPage also read.
	 */
	private static OfficeShortcuts staticMainContext;
	private static LinearLayout staticMainLayout;
	/**
	 * Pixel value of 10dp for the current screen density. It is recomputed by the generate and
	 * favorites entry points and used as the default padding and top margin by every drawing
	 * method.
	 */
	private static int padding_in_px;
	private static GDatabaseHandler staticSubMenuDB;
	/**
	 * Maps a row ID to the generated view ID given to its container. Each drawing pass registers a
	 * fresh ID, so a repeated ID overwrites the earlier entry.
	 */
	private static HashMap<String, Integer> staticLayoutIDMenu;

	/**
	 * Opens the top-level menu whose layout ID matches the clicked view. It sets the title and the
	 * navigation state, then draws cached rows or starts a fetch when nothing is cached.
	 */
	public static void generateMenuNewAPI(OfficeShortcuts officeShortcutsContext,
			HashMap<String, Integer> layoutID, int view,
			GDatabaseHandler subMenuDatabase,
			HashMap<String, Integer> layoutIDMenuHashMap,
			LinearLayout mainLayout) {
		staticMainContext = officeShortcutsContext;
		staticMainLayout = mainLayout;
		staticSubMenuDB = subMenuDatabase;
		staticLayoutIDMenu = layoutIDMenuHashMap;

		// convert the DP into pixel
		final int padding_in_dp = 10; // 10 dps
		final float scale_in = staticMainContext.getResources()
				.getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel. At density 2.0, 10 * 2.0 +
		// 0.5 = 20.5 gives 20; at density 2.625, 26.25 + 0.5 = 26.75 gives 26.
		padding_in_px = (int) (padding_in_dp * scale_in + 0.5f);

		// Reverse lookup: the map goes from menu key to view ID, so the keys are scanned for the
		// one whose value equals the clicked view.
		for (String key : layoutID.keySet()) {
			// view is autoboxed to Integer, so equals compares numeric values rather than object
			// identity.
			if (layoutID.get(key).equals(view)) {

				// The menuDB row with this ID supplies the title from its Item field. At least one
				// row must exist, because get(0) on an empty array throws.
				JSONArray tempArray = OfficeShortcuts.menuDB.getData("ID",
						String.valueOf(key), "Item");

				officeShortcutsContext.setTitle(((JSONObject) tempArray
						.get(0)).get("Item").toString());
				final String parentID = key;
				// Records the current path for later reads elsewhere. event is compared with
				// "favorites" in createItem's click handler, and eventList grows by one entry per
				// page opened.
				OfficeShortcuts.dataParentID = parentID;
				OfficeShortcuts.event = key;
				OfficeShortcuts.eventList.add(key);

				LinearLayout.LayoutParams textContainer = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				textContainer.setMargins(0, padding_in_px, 0, 0);
				// Determine screen width
				final int width = View.MeasureSpec
						.getSize(officeShortcutsContext.getResources()
								.getDisplayMetrics().widthPixels);
				// The left column takes 40% of the screen width; for example, 1080 pixels gives
				// 1080 * 40 / 100 = 432. MeasureSpec.getSize keeps the low 30 bits, so a plain
				// pixel count passes through unchanged.
				int percentage = (width * 40) / 100;
				LinearLayout.LayoutParams textContainerWrap1 = new LinearLayout.LayoutParams(
						percentage, LinearLayout.LayoutParams.WRAP_CONTENT);
				textContainerWrap1.setMargins(0, padding_in_px, 0, 0);
				LinearLayout.LayoutParams textContainerWrap2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textContainerWrap2.setMargins(0, padding_in_px, 0, 0);

				String orderColumn = "Description";
				tempArray = staticSubMenuDB
						.getData("Parent_ID", parentID, orderColumn);

				// An empty cache starts a fetch with categories false, without checking the
				// network here. When offline, the task's onPostExecute shows the connection dialog
				// instead.
				if (tempArray.isEmpty()) {
					new RetrieveDataProgressTask(parentID, orderColumn, false,
							textContainer, textContainerWrap1,
							textContainerWrap2).execute();
				} else {
					// Passes the table name, the Parent_ID filter and the number of cached rows to
					// retrieveCountQueue.
					api.retrieveCountQueue("office_app_items",
							new GParameters("Parent_ID",
									parentID), tempArray.size());
					// Drawing order matters: menu entries first, then category headers with their
					// nested children (the Large style keeps top-level plain rows out of
					// createCategoryItems), then the plain rows through createItems.
					createMenuItems(tempArray, parentID, textContainer);
					createCategoryItems(parentID,
							android.R.style.TextAppearance_Large, tempArray,
							textContainer, textContainerWrap1,
							textContainerWrap2);
					createItems(tempArray, textContainerWrap1,
							textContainerWrap2);
				}
				// Only the first matching key is handled.
				break;
			}
		}
	}

	/**
	 * Same lookup as generateMenuNewAPI, but it always draws whatever is cached. It never fetches,
	 * does not set the title or dataParentID, and does not append to eventList.
	 */
	public static void generateMenu(OfficeShortcuts officeShortcutsContext,
			HashMap<String, Integer> layoutID, int view,
			GDatabaseHandler subMenuDatabase,
			HashMap<String, Integer> layoutIDMenuHashMap,
			LinearLayout mainLayout) {

		staticMainContext = officeShortcutsContext;
		staticMainLayout = mainLayout;
		staticSubMenuDB = subMenuDatabase;
		staticLayoutIDMenu = layoutIDMenuHashMap;

		// convert the DP into pixel
		final int padding_in_dp = 10; // 10 dps
		final float scale_in = staticMainContext.getResources()
				.getDisplayMetrics().density;
		padding_in_px = (int) (padding_in_dp * scale_in + 0.5f);

		for (String key : layoutID.keySet()) {
			if (layoutID.get(key).equals(view)) {

				final String parentID = key;
				OfficeShortcuts.event = key;

				LinearLayout.LayoutParams textContainer = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				textContainer.setMargins(0, padding_in_px, 0, 0);
				// Determine screen width
				final int width = View.MeasureSpec
						.getSize(officeShortcutsContext.getResources()
								.getDisplayMetrics().widthPixels);
				int percentage = (width * 40) / 100;
				LinearLayout.LayoutParams textContainerWrap1 = new LinearLayout.LayoutParams(
						percentage, LinearLayout.LayoutParams.WRAP_CONTENT);
				textContainerWrap1.setMargins(0, padding_in_px, 0, 0);
				LinearLayout.LayoutParams textContainerWrap2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textContainerWrap2.setMargins(0, padding_in_px, 0, 0);

				// An empty result draws an empty page, because no fetch is attempted here.
				JSONArray tempArray = subMenuDatabase.getData("Parent_ID",
						parentID, "Description");
				createMenuItems(tempArray, parentID, textContainer);
				createCategoryItems(parentID,
						android.R.style.TextAppearance_Large, tempArray,
						textContainer, textContainerWrap1, textContainerWrap2);
				createItems(tempArray, textContainerWrap1, textContainerWrap2);
				break;
			}
		}
	}

	/**
	 * Opens the page for parentID, a hyphen-joined path such as "3-17". With refreshData and
	 * a connection, every cached row for that parent is deleted first and then refetched. An empty
	 * cache fetches only when online, and otherwise the cached rows are drawn.
	 */
	public static void createPage(String parentID,
			String dataDescription, boolean refreshData) {
		// Stored before any drawing, so other code that reads dataParentID sees this page even
		// while the fetch is still running.
		OfficeShortcuts.dataParentID = parentID;

		LinearLayout.LayoutParams textContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		textContainer.setMargins(0, padding_in_px, 0, 0);
		// Determine screen width
		final int width = View.MeasureSpec.getSize(staticMainContext
				.getResources().getDisplayMetrics().widthPixels);
		int percentage = (width * 40) / 100;
		// Unlike the generate methods, these column params use MATCH_PARENT height, so both cells
		// of a shortcut row take the row's full height.
		LinearLayout.LayoutParams textContainerWrap1 = new LinearLayout.LayoutParams(
				percentage, LinearLayout.LayoutParams.MATCH_PARENT);
		textContainerWrap1.setMargins(0, padding_in_px, 0, 0);
		LinearLayout.LayoutParams textContainerWrap2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		textContainerWrap2.setMargins(0, padding_in_px, 0, 0);

		String orderColumn = "Description";

		// The old page is cleared before the lookup, so in the fetch and offline branches the
		// layout stays empty until the task draws or the dialog is closed.
		staticMainLayout.removeAllViews();
		JSONArray tempArray = staticSubMenuDB.getData("Parent_ID", parentID,
				orderColumn);
		// The network state is checked here, before creating the task, so the offline dialog
		// appears without starting a task or showing the progress dialog, and an offline refresh
		// keeps the cached rows.
		ConnectivityManager cm = (ConnectivityManager) staticMainContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();

		if (refreshData && ni != null && ni.isConnectedOrConnecting()) {
			// Remembers whether any cached row for this parent was a menu entry. That decides
			// whether the refetched page is drawn as a menu page or as a category page.
			boolean menuCheck = false;
			for (Object rowObject : tempArray) {
				JSONObject tempObject = (JSONObject) rowObject;
				String dataItem = tempObject.get("Item").toString();
				String dataID = tempObject.get("ID").toString();
				if (dataItem.equals("menu")) {
					menuCheck = true;
				}
				// Every cached row under this parent is removed by ID, so the cache for this page
				// is empty before the task writes the refetched rows.
				staticSubMenuDB.deleteContact("ID", dataID);
			}

			// With a menu row present, the task draws menus, headers and items (categories false);
			// otherwise it draws only through createCategoryItems with the Medium style.
			if (menuCheck) {
				new RetrieveDataProgressTask(parentID, orderColumn, false,
						textContainer, textContainerWrap1, textContainerWrap2)
						.execute();
			} else {
				new RetrieveDataProgressTask(parentID, orderColumn, true,
						textContainer, textContainerWrap1, textContainerWrap2)
						.execute();
			}
		} else if (tempArray.isEmpty()) {
			// Offline with nothing cached: only the dialog is shown, and no task is started.
			if (ni == null || !ni.isConnectedOrConnecting()) {
				OfficeShortcuts
						.showConnectionDialogTitle(
								"Internet connection required",
								"You must be connected to the internet to retrieve shortcut data.\nThis will only happen once per Category.");
			} else {
				// categories starts as true here. doInBackground sets it to false if the first
				// remote row for this parent is a menu entry.
				new RetrieveDataProgressTask(parentID, orderColumn, true,
						textContainer, textContainerWrap1, textContainerWrap2)
						.execute();
			}
		} else {
			// Cached rows exist and no refresh was asked for, so the page is drawn immediately
			// from the cache.
			api.retrieveCountQueue("office_app_items", new GParameters(
					"Parent_ID", parentID), tempArray.size());
			createMenuItems(tempArray, parentID, textContainer);
			createCategoryItems(parentID,
					android.R.style.TextAppearance_Large, tempArray,
					textContainer, textContainerWrap1, textContainerWrap2);
			createItems(tempArray, textContainerWrap1, textContainerWrap2);
		}
	}

	/**
	 * Draws a page from rows the caller supplies, skipping category headers. It does not update
	 * dataParentID or touch any database.
	 */
	public static void createPage(String parentID, JSONArray tempArray) {
		LinearLayout.LayoutParams textContainer = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		textContainer.setMargins(0, padding_in_px, 0, 0);
		// Determine screen width
		final int width = View.MeasureSpec.getSize(staticMainContext
				.getResources().getDisplayMetrics().widthPixels);
		int percentage = (width * 40) / 100;
		LinearLayout.LayoutParams textContainerWrap1 = new LinearLayout.LayoutParams(
				percentage, LinearLayout.LayoutParams.MATCH_PARENT);
		textContainerWrap1.setMargins(0, padding_in_px, 0, 0);
		LinearLayout.LayoutParams textContainerWrap2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		textContainerWrap2.setMargins(0, padding_in_px, 0, 0);

		staticMainLayout.removeAllViews();
		// An empty array leaves the cleared layout blank.
		if (!tempArray.isEmpty()) {
			createMenuItems(tempArray, parentID, textContainer);
			createItems(tempArray, textContainerWrap1, textContainerWrap2);
		}
	}

	/**
	 * Adds one tappable entry for each "menu" row. Tapping it opens the page whose path appends
	 * the row's ID to mainParentID; for example, parent "3" and ID "17" open "3-17".
	 */
	private static void createMenuItems(JSONArray tempArray,
			String mainParentID, LinearLayout.LayoutParams textContainer) {
		for (Object rowObject : tempArray) {
			final JSONObject tempObject = (JSONObject) rowObject;
			final String dataItem = tempObject.get("Item").toString();
			final String dataDescription = tempObject.get("Description")
					.toString();
			final String dataID = tempObject.get("ID").toString();

			if (dataItem.equals("menu")) {
				// The view ID is registered first, because the GLinearLayout constructor reads it
				// back from the map on the next statement.
				staticLayoutIDMenu.put(dataID,
						GViewIdGenerator.generateViewId());
				GLinearLayout tempLayout = new GLinearLayout(
						staticMainContext,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT),
						LinearLayout.VERTICAL, staticLayoutIDMenu.get(dataID));
				// The background drawable is looked up by name at runtime. getIdentifier returns 0
				// when no such resource exists.
				GTextView tempText1 = new GTextView(
						staticMainContext,
						android.R.style.TextAppearance_Large,
						staticMainContext.getResources().getColor(R.color.black),
						textContainer,
						staticMainContext.getResources().getIdentifier("basic_click", "drawable", 
								staticMainContext.getApplicationContext().getPackageName()),
						dataDescription);
				tempText1.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
				tempLayout.addView(tempText1);
				tempLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The interstitial is requested before the page switch. The event string
						// and the eventList entry are set before createPage, so the new page sees
						// the updated navigation state.
						OfficeShortcuts.showInterstitial();
						// Set current parent ID and add it to the list of
						// events that have taken place
						OfficeShortcuts.event = mainParentID + "-" + dataID;
						OfficeShortcuts.eventList.add(mainParentID + "-"
								+ dataID);
						// Switch to Menu screen. Pass Parent ID of
						// data
						createPage(mainParentID + "-" + dataID,
								dataDescription, false);
					}
				});
				staticMainLayout.addView(tempLayout);
			}
		}
	}

	/**
	 * Draws the rows whose Parent_ID equals mainParentID. Each category gets a header and then
	 * recurses into children stored under "parent-ID", using the medium text style. Rows other
	 * than menu and category become favoritable items, except in a top-level call with the large
	 * style, whose callers draw them next with createItems. Recursion ends when a lookup returns
	 * no rows.
	 */
	private static void createCategoryItems(String mainParentID,
			int textSizeResourceID, JSONArray tempArray,
			LinearLayout.LayoutParams textContainer,
			LinearLayout.LayoutParams textContainerWrap1,
			LinearLayout.LayoutParams textContainerWrap2) {
		for (Object rowObject : tempArray) {
			JSONObject tempObject = (JSONObject) rowObject;
			String dataItem = tempObject.get("Item").toString();
			String dataDescription = tempObject.get("Description").toString();
			String dataID = tempObject.get("ID").toString();
			String parentID = tempObject.get("Parent_ID").toString();

			// Only direct children of this path are drawn. Rows from a prefix fetch that belong to
			// deeper paths are left to the recursive calls.
			if (mainParentID.equals(parentID)) {
				if (dataItem.equals("category")) {
					staticLayoutIDMenu.put(dataID,
							GViewIdGenerator.generateViewId());
					GLinearLayout tempLayout = new GLinearLayout(
							staticMainContext,
							new LinearLayout.LayoutParams(
									LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT),
							LinearLayout.VERTICAL,
							staticLayoutIDMenu.get(dataID));
					GTextView tempText1 = new GTextView(staticMainContext,
							textSizeResourceID, 0, textContainer, 0, null);
					tempText1.setText(dataDescription);
					tempText1.setBackgroundColor(Color.rgb(40, 40, 40));
					tempText1.setPadding(padding_in_px, padding_in_px,
							padding_in_px, padding_in_px);
					tempLayout.addView(tempText1);
					staticMainLayout.addView(tempLayout);
					// Inside this branch mainParentID equals parentID, so the lookup key and the
					// recursion path are the same string. For example, "3" and ID "17" give
					// "3-17".
					JSONArray catTempArray = staticSubMenuDB
							.getData("Parent_ID",
									mainParentID + "-" + dataID, "Item");
					createCategoryItems(parentID + "-" + dataID,
							android.R.style.TextAppearance_Medium,
							catTempArray, textContainer, textContainerWrap1,
							textContainerWrap2);
				} else if (!dataItem.equals("menu")
						&& textSizeResourceID != android.R.style.TextAppearance_Large) {
					// Items drawn here get the favorites click handler, which switches between the
					// add and delete dialogs depending on OfficeShortcuts.event.
					createItem(dataID, textContainerWrap1, textContainerWrap2,
							dataItem, dataDescription, true, padding_in_px);
				}
			}
		}
	}

	/**
	 * Draws one horizontal shortcut row: Item text in the left column, Description in the right.
	 * The padding argument sets only the top and bottom padding, while the sides always use
	 * padding_in_px. The favorites page passes its 5dp value here.
	 */
	private static void createItem(final String dataIDCat,
			LinearLayout.LayoutParams textContainerWrap1,
			LinearLayout.LayoutParams textContainerWrap2, String dataItemCat,
			String dataDescriptionCat, boolean favorites, final int padding) {
		// The fresh view ID replaces any earlier entry for the same row ID.
		staticLayoutIDMenu.put(dataIDCat, GViewIdGenerator.generateViewId());
		GLinearLayout tempLayoutCat = new GLinearLayout(staticMainContext,
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT),
				LinearLayout.HORIZONTAL,
				staticLayoutIDMenu.get(dataIDCat));
		GTextView tempText1Cat = new GTextView(staticMainContext,
				android.R.style.TextAppearance_Small, 0,
				textContainerWrap1, 0, dataItemCat);
		tempText1Cat.setBackgroundColor(Color.rgb(50, 50, 50));
		tempText1Cat.setPadding(padding_in_px, padding,
				padding_in_px, padding);
		GTextView tempText2Cat = new GTextView(staticMainContext,
				android.R.style.TextAppearance_Small, 0,
				textContainerWrap2, 0, dataDescriptionCat);
		tempText2Cat.setBackgroundColor(Color.rgb(40, 40, 40));
		tempText2Cat.setPadding(padding_in_px, padding, padding_in_px, padding);
		tempLayoutCat.addView(tempText1Cat);
		tempLayoutCat.addView(tempText2Cat);
		// Without favorites the row has no click handler. Every call in this class passes true.
		if (favorites) {
			tempLayoutCat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// On the favorites page a tap offers deletion; on any other page it offers
					// adding.
					if (OfficeShortcuts.event.equals("favorites")) {
						favDeleteDialog(dataIDCat);
					} else {
						favDialog(dataIDCat);
					}
				}
			});
		}
		staticMainLayout.addView(tempLayoutCat);
	}

	/**
	 * Draws every row that is neither a menu nor a category, in array order, without checking
	 * Parent_ID. Callers pass arrays read with an exact Parent_ID match.
	 */
	private static void createItems(JSONArray tempArray,
			LinearLayout.LayoutParams textContainerWrap1,
			LinearLayout.LayoutParams textContainerWrap2) {
		String dataID = null;
		for (Object rowObject : tempArray) {
			JSONObject tempObject = (JSONObject) rowObject;
			String dataItem = tempObject.get("Item").toString();
			String dataDescription = tempObject.get("Description").toString();

			// dataIDCat is final so the click listener can capture it.
			if (!dataItem.equals("menu") && !dataItem.equals("category")) {
				final String dataIDCat = tempObject.get("ID").toString();
				staticLayoutIDMenu.put(dataID,
						GViewIdGenerator.generateViewId());
				GLinearLayout tempLayout = new GLinearLayout(staticMainContext,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT),
						LinearLayout.HORIZONTAL,
						staticLayoutIDMenu.get(dataID));
				GTextView tempText1 = new GTextView(staticMainContext,
						android.R.style.TextAppearance_Small, 0,
						textContainerWrap1, 0, dataItem);
				tempText1.setBackgroundColor(Color.rgb(50, 50, 50));
				tempText1.setPadding(padding_in_px, padding_in_px,
						padding_in_px, padding_in_px);
				GTextView tempText2 = new GTextView(staticMainContext,
						android.R.style.TextAppearance_Small, 0,
						textContainerWrap2, 0, dataDescription);
				tempText2.setBackgroundColor(Color.rgb(40, 40, 40));
				tempText2.setPadding(padding_in_px, padding_in_px,
						padding_in_px, padding_in_px);
				tempLayout.addView(tempText1);
				tempLayout.addView(tempText2);
				// Unlike createItem, this handler always offers to add the row, whatever the
				// current event.
				tempLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						favDialog(dataIDCat);
					}
				});
				staticMainLayout.addView(tempLayout);
			}
		}
	}

	/**
	 * Rebuilds the favorites page from favMenuDB. Top-level rows have Parent_ID "menu"; each is
	 * drawn with a star and followed by its stored descendants through favLooper. This overload
	 * does not clear the layout itself, so favDeleteDialog clears it before calling.
	 */
	public static void createFavPage(OfficeShortcuts mainContext,
			LinearLayout mainLayout,
			HashMap<String, Integer> layoutIDMenuHashMap) {
		staticLayoutIDMenu = layoutIDMenuHashMap;
		staticMainContext = mainContext;
		staticMainLayout = mainLayout;

		final int padding_fav_in_dp = 5; // 5 dps
		final float scale = staticMainContext.getResources()
				.getDisplayMetrics().density;
		// Favorites rows use 5dp of vertical padding; at density 2.0, 5 * 2.0 + 0.5 = 10.5 gives
		// 10 pixels.
		final int padding_fav_in_px = (int) (padding_fav_in_dp * scale + 0.5f);

		final int padding_in_dp = 10; // 10 dps
		padding_in_px = (int) (padding_in_dp * scale + 0.5f);

		JSONArray tempArray = OfficeShortcuts.favMenuDB.getData("Parent_ID",
				"menu", "Description");
		// The info layout is shown only when no top-level favorites exist.
		if (tempArray.isEmpty()) {
			OfficeShortcuts.infoLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			OfficeShortcuts.infoLayout.setVisibility(LinearLayout.GONE);
		}
		for (Object parentObject : tempArray) {
			JSONObject parent = (JSONObject) parentObject;
			LinearLayout.LayoutParams textContainer = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			textContainer.setMargins(0, padding_in_px, 0, 0);
			LinearLayout.LayoutParams textContainerWrap1 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textContainerWrap1.setMargins(0, padding_in_px, 0, 0);
			LinearLayout.LayoutParams textContainerWrap2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			textContainerWrap2.setMargins(0, padding_in_px, 0, 0);

			staticLayoutIDMenu.put(parent.get("ID").toString(),
					GViewIdGenerator.generateViewId());
			GLinearLayout tempLayout = new GLinearLayout(
					staticMainContext,
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT),
					LinearLayout.HORIZONTAL, staticLayoutIDMenu.get(parent.get(
							"ID").toString()));
			// Star marking that item is from Favorites page
			GTextView tempText1 = new GTextView(staticMainContext,
					android.R.style.TextAppearance_Large, 0,
					textContainerWrap2, 0, null);
			tempText1.setText(parent.get("Description").toString());
			tempText1.setBackgroundColor(Color.rgb(40, 40, 40));
			tempText1.setPadding(padding_in_px, padding_fav_in_px,
					padding_in_px, padding_fav_in_px);
			GTextView tempText2 = new GTextView(staticMainContext,
					android.R.style.TextAppearance_Large, 0,
					textContainerWrap1, 0, null);
			tempText2.setText("* ");
			tempText2.setBackgroundColor(Color.rgb(40, 40, 40));
			tempText2.setPadding(padding_in_px, padding_fav_in_px,
					padding_in_px, padding_fav_in_px);
			// The star cell is added before the description so it sits on the left.
			tempLayout.addView(tempText2);
			tempLayout.addView(tempText1);
			mainLayout.addView(tempLayout);
			// Top-level favorites are stored as "M" plus the menu key, while their children use
			// the bare key as the Parent_ID path root. Removing "M" turns "M3" into "3", which is
			// then matched against the Parent_ID of child rows.
			if (favLooper(parent.get("ID").toString().replace("M", ""), padding_fav_in_px) == 1) {
			}
		}
	}

	/**
	 * Recursively draws the favMenuDB rows whose Parent_ID equals parentID. Menu and category rows
	 * become headers followed by their own children; any other row becomes a shortcut via
	 * createItem. It always returns 1.
	 */
	private static int favLooper(String parentID, int padding_fav_in_px) {
		JSONArray tempArray = OfficeShortcuts.favMenuDB.getData("Parent_ID",
				parentID, "Description");
		for (Object parentObject : tempArray) {
			JSONObject parent = (JSONObject) parentObject;
			LinearLayout.LayoutParams textContainer = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			textContainer.setMargins(0, padding_fav_in_px, 0, 0);
			if (parent.get("Item").equals("category")
					|| parent.get("Item").equals("menu")) {
				staticLayoutIDMenu.put(parent.get("ID").toString(),
						GViewIdGenerator.generateViewId());
				GLinearLayout tempLayout = new GLinearLayout(
						staticMainContext,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT),
						LinearLayout.VERTICAL,
						staticLayoutIDMenu.get(parent.get("ID").toString()));
				GTextView tempText1 = new GTextView(staticMainContext,
						android.R.style.TextAppearance_Medium, 0, textContainer,
						0, null);
				tempText1.setText(parent.get("Description").toString());
				tempText1.setBackgroundColor(Color.rgb(40, 40, 40));
				tempText1.setPadding(padding_in_px, padding_fav_in_px,
						padding_in_px, padding_fav_in_px);
				tempLayout.addView(tempText1);
				staticMainLayout.addView(tempLayout);
				// The child path is the row's Parent_ID joined to its ID, for example "3" and "17"
				// giving "3-17", which is how favDialog stores deeper rows.
				if (favLooper(parent.get("Parent_ID") + "-"
						+ parent.get("ID"), padding_fav_in_px) == 1) {
				}
			} else {
				// The width is read from OfficeShortcuts.staticOfficeShortcuts, not
				// staticMainContext, and 40% of it sets the left column.
				final int width = View.MeasureSpec.getSize(OfficeShortcuts.staticOfficeShortcuts.getResources()
						.getDisplayMetrics().widthPixels);
				final int percentage = (width * 40) / 100;
				LinearLayout.LayoutParams textContainerWrap1 = new LinearLayout.LayoutParams(
						percentage, LinearLayout.LayoutParams.MATCH_PARENT);
				textContainerWrap1.setMargins(0, padding_fav_in_px, 0, 0);
				LinearLayout.LayoutParams textContainerWrap2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				textContainerWrap2.setMargins(0, padding_fav_in_px, 0, 0);

				createItem(parent.get("ID").toString(),
						textContainerWrap1, textContainerWrap2,
						parent.get("Item").toString(),
						parent.get("Description").toString(), true,
						padding_fav_in_px);
			}
			
		}
		return 1;
	}

	/**
	 * Builds the favorites page from a caller-supplied array of favorite rows. It adds each row's
	 * ancestors from favMenuDB, then draws the combined list as a tree without further database
	 * reads for children.
	 */
	public static void createFavPage(OfficeShortcuts mainContext,
			LinearLayout mainLayout,
			HashMap<String, Integer> layoutIDMenuHashMap,
			JSONArray favoritesArray) {
		staticLayoutIDMenu = layoutIDMenuHashMap;
		staticMainContext = mainContext;
		staticMainLayout = mainLayout;

		final int padding_fav_in_dp = 5; // 5 dps
		final float scale = staticMainContext.getResources()
				.getDisplayMetrics().density;
		final int padding_fav_in_px = (int) (padding_fav_in_dp * scale + 0.5f);

		final int padding_in_dp = 10; // 10 dps
		padding_in_px = (int) (padding_in_dp * scale + 0.5f);

		LinearLayout.LayoutParams textContainer;
		LinearLayout.LayoutParams textContainerWrap1;
		LinearLayout.LayoutParams textContainerWrap2;

		if (favoritesArray.isEmpty()) {
			OfficeShortcuts.infoLayout.setVisibility(LinearLayout.VISIBLE);
		} else {
			OfficeShortcuts.infoLayout.setVisibility(LinearLayout.GONE);
		}
		// fullList collects the given rows plus every ancestor named in their Parent_ID paths, so
		// the tree walk can find each header.
		JSONArray fullList = new JSONArray();
		for (Object parentObject : favoritesArray) {
			JSONObject child = (JSONObject) parentObject;
			fullList.add(child);
			String parentID = child.get("Parent_ID").toString();
			// A path such as "3-17-42" splits into the tokens "3", "17" and "42".
			StringTokenizer token = new StringTokenizer(parentID, "-");
			JSONArray idList = new JSONArray();
			while (token.hasMoreElements()) {
				idList.add(token.nextElement());
			}

			JSONArray tempList;

			for (int i = 0; idList.size() > i; i++) {
				if (i == 0) {
					// The first token is a menu key, stored in favMenuDB with an "M" prefix;
					// deeper tokens are stored under their bare IDs.
					tempList = OfficeShortcuts.favMenuDB.getData("ID", "M"
							+ idList.get(i), null);
				} else {
					tempList = OfficeShortcuts.favMenuDB.getData("ID",
							idList.get(i).toString(), null);
				}

				// Every ancestor must exist in favMenuDB, because get(0) throws on an empty
				// result. json-simple's JSONObject is a HashMap, so contains compares rows by
				// content and each ancestor is added once.
				if (!fullList.contains(tempList.get(0))) {
					fullList.add(tempList.get(0));
				}
			}
		}

		// The layout is cleared only after the list is complete, just before drawing.
		staticMainLayout.removeAllViews();
		for (Object itemObject : fullList) {
			JSONObject item = (JSONObject) itemObject;
			// Only top-level rows start a branch; everything else is drawn by favLooper below its
			// header.
			if (item.get("Parent_ID").equals("menu")) {
				textContainer = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				textContainer.setMargins(0, padding_in_px, 0, 0);
				textContainerWrap1 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textContainerWrap1.setMargins(0, padding_in_px, 0, 0);
				textContainerWrap2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				textContainerWrap2.setMargins(0, padding_in_px, 0, 0);

				GLinearLayout tempLayout = new GLinearLayout(staticMainContext,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT),
						LinearLayout.HORIZONTAL, staticLayoutIDMenu.get(item
								.get("ID").toString()));
				// Star marking that item is from Favorites page
				GTextView tempText1 = new GTextView(staticMainContext,
						android.R.style.TextAppearance_Large, 0,
						textContainerWrap2, 0, null);
				tempText1.setText(item.get("Description").toString());
				tempText1.setBackgroundColor(Color.rgb(40, 40, 40));
				tempText1.setPadding(padding_in_px, padding_fav_in_px,
						padding_in_px, padding_fav_in_px);
				GTextView tempText2 = new GTextView(staticMainContext,
						android.R.style.TextAppearance_Large, 0,
						textContainerWrap1, 0, null);
				tempText2.setText("* ");
				tempText2.setBackgroundColor(Color.rgb(40, 40, 40));
				tempText2.setPadding(padding_in_px, padding_fav_in_px,
						padding_in_px, padding_fav_in_px);
				tempLayout.addView(tempText2);
				tempLayout.addView(tempText1);
				staticMainLayout.addView(tempLayout);
				// As in the database overload, "M" is removed so the key matches the Parent_ID of
				// child rows.
				favLooper(fullList, item.get("ID").toString().replace("M", ""), padding_fav_in_px);
			}
		}
	}

	/**
	 * List-based twin of favLooper. It scans fullParentList for rows whose Parent_ID equals
	 * parentID, draws each, and then recurses into the path parentID-ID, so rows appear in
	 * depth-first order. Each level rescans the whole list. It always returns 1.
	 */
	private static int favLooper(JSONArray fullParentList, String parentID, int padding_fav_in_px) {
		for (Object parentObject : fullParentList) {
			JSONObject child = (JSONObject) parentObject;
			if (child.get("Parent_ID").toString().equals(parentID)) {

				LinearLayout.LayoutParams textContainer = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT);
				textContainer.setMargins(0, padding_fav_in_px, 0, 0);
				if (child.get("Item").equals("category") 
						|| child.get("Item").equals("menu")) {
					GLinearLayout tempLayout = new GLinearLayout(staticMainContext,
							new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
									LinearLayout.LayoutParams.WRAP_CONTENT), LinearLayout.HORIZONTAL,
							staticLayoutIDMenu.get(child.get("ID").toString()));
					GTextView tempText1 = new GTextView(staticMainContext, android.R.style.TextAppearance_Medium,
							0, textContainer, 0, null);
					tempText1.setText(child.get("Description").toString());
					tempText1.setBackgroundColor(Color.rgb(40, 40, 40));
					tempText1.setPadding(padding_in_px, padding_fav_in_px,
							padding_in_px, padding_fav_in_px);
					tempLayout.addView(tempText1);
					staticMainLayout.addView(tempLayout);
				} else {
					final int width = View.MeasureSpec
							.getSize(OfficeShortcuts.staticOfficeShortcuts
									.getResources().getDisplayMetrics().widthPixels);
					final int percentage = (width * 40) / 100;
					LinearLayout.LayoutParams textContainerWrap1 = new LinearLayout.LayoutParams(
							percentage, LinearLayout.LayoutParams.MATCH_PARENT);
					textContainerWrap1.setMargins(0, padding_fav_in_px, 0, 0);
					LinearLayout.LayoutParams textContainerWrap2 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.MATCH_PARENT);
					textContainerWrap2.setMargins(0, padding_fav_in_px, 0, 0);

					createItem(child.get("ID").toString(),
							textContainerWrap1, textContainerWrap2,
							child.get("Item").toString(),
							child.get("Description").toString(), true,
							padding_fav_in_px);
				}
				// The recursion runs for every matched row, including plain shortcuts; a leaf
				// simply matches no children.
				favLooper(fullParentList, parentID + "-" + child.get("ID"), padding_fav_in_px);
			}
		}
		return 1;
	}

	/**
	 * Asks whether to add the shortcut with this ID to favorites. The ID must exist in
	 * staticSubMenuDB, because its first row supplies the Parent_ID path, Item and Description.
	 */
	private static void favDialog(final String id) {
		JSONArray tempArray = staticSubMenuDB.getData("ID", id, null);
		final String dataParentID = ((JSONObject) tempArray.get(0)).get(
				"Parent_ID").toString();
		final String dataItem = ((JSONObject) tempArray.get(0)).get("Item")
				.toString();
		final String dataDescription = ((JSONObject) tempArray.get(0)).get(
				"Description").toString();

		AlertDialog.Builder alert = new AlertDialog.Builder(staticMainContext);
		alert.setMessage("Do you want to add this Shortcut to Favorites?");
		alert.setTitle("Favorites");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Each path token names an ancestor that must also be stored, so the favorites
				// tree can draw headers above the shortcut.
				StringTokenizer token = new StringTokenizer(dataParentID, "-");
				JSONArray idList = new JSONArray();
				JSONObject tempObject = new JSONObject();
				JSONArray tempList;
				while (token.hasMoreElements()) {
					idList.add(token.nextElement());
				}
				for (int i = 0; idList.size() > i; i++) {
					// The first token is a menuDB key. It is stored as "M" plus the key with
					// Parent_ID and Item "menu", and its description is taken from the menuDB
					// row's Item field.
					if (i == 0) {
						tempList = OfficeShortcuts.menuDB.getData("ID",
								idList.get(i).toString(), null);
						tempObject.clear();
						tempObject.put("ID", "M" + idList.get(i));
						tempObject.put("Parent_ID", "menu");
						tempObject.put("Item", "menu");
						tempObject.put("Description",
								((JSONObject) tempList.get(0)).get("Item"));
						// Each add is skipped when the ID already exists in favMenuDB, so adding a
						// second shortcut under the same ancestors does not duplicate them.
						if (OfficeShortcuts.favMenuDB.getData("ID",
								"M" + idList.get(i), null).isEmpty()) {
							OfficeShortcuts.favMenuDB.addData(tempObject);
						}
					} else {
						// Deeper ancestors are copied field by field from their subMenuDB rows.
						tempList = OfficeShortcuts.subMenuDB.getData("ID",
								idList.get(i).toString(), null);
						tempObject.clear();
						tempObject.put("ID", idList.get(i));
						tempObject.put("Parent_ID",
								((JSONObject) tempList.get(0)).get("Parent_ID"));
						tempObject.put("Item",
								((JSONObject) tempList.get(0)).get("Item"));
						tempObject.put("Description",
								((JSONObject) tempList.get(0))
										.get("Description"));
						if (OfficeShortcuts.favMenuDB.getData("ID",
								idList.get(i).toString(), null).isEmpty()) {
							OfficeShortcuts.favMenuDB.addData(tempObject);
						}
					}
				}
				// The shortcut itself is stored last, after all its ancestors.
				tempObject.clear();
				tempObject.put("ID", id);
				tempObject.put("Parent_ID", dataParentID);
				tempObject.put("Item", dataItem);
				tempObject.put("Description", dataDescription);
				if (OfficeShortcuts.favMenuDB.getData("ID", id, null).isEmpty()) {
					OfficeShortcuts.favMenuDB.addData(tempObject);
				}
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	/**
	 * Asks whether to remove this favorite. After removing it, each ancestor that has no favorites
	 * left under it is also removed, and the page is rebuilt. The ID must exist in favMenuDB.
	 */
	private static void favDeleteDialog(final String id) {
		JSONArray tempArray = OfficeShortcuts.favMenuDB.getData("ID", id, null);
		final String dataParentID = ((JSONObject) tempArray.get(0)).get(
				"Parent_ID").toString();

		AlertDialog.Builder alert = new AlertDialog.Builder(staticMainContext);
		alert.setMessage("Do you want to delete this Shortcut from Favorites?");
		alert.setTitle("Favorites");
		alert.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				StringTokenizer token = new StringTokenizer(dataParentID, "-");
				JSONArray idList = new JSONArray();
				JSONObject tempObject = new JSONObject();
				JSONArray tempList;
				while (token.hasMoreElements()) {
					idList.add(token.nextElement());
				}

				OfficeShortcuts.favMenuDB.deleteContact("ID", id);

				// Ancestors are checked deepest first, so removing a deeper one can leave its
				// parent empty in time for the next check. For example, with Parent_ID "3-17-42":
				// if nothing remains under "3-17-42", row "42" is removed; then if nothing remains
				// under "3-17", row "17" is removed; then if nothing remains under "3", row "M3"
				// is removed.
				for (int i = idList.size() - 1; i >= 0; i--) {
					String groupID = null;
					// Joins tokens 0 through i with "-"; for i = 1 and tokens "3", "17", "42" the
					// result is "3-17".
					for (int ii = 0; i >= ii; ii++) {
						if (groupID != null) {
							groupID = groupID + "-" + idList.get(ii);
						} else {
							groupID = idList.get(ii).toString();
						}
					}
					tempList = OfficeShortcuts.favMenuDB.getData("Parent_ID",
							groupID, null);
					if (tempList.isEmpty()) {
						if (i == 0) {
							OfficeShortcuts.favMenuDB.deleteContact("ID", "M"
									+ idList.get(i).toString());
						} else {
							OfficeShortcuts.favMenuDB.deleteContact("ID",
									idList.get(i).toString());
						}
					}
				}
				// The layout is cleared here because the database overload of createFavPage adds
				// views without clearing.
				staticMainLayout.removeAllViews();
				createFavPage(staticMainContext,
						staticMainLayout, staticLayoutIDMenu);
			}
		});
		alert.setNegativeButton("No", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		alert.show();
	}

	/**
	 * Fetches a page's rows in the background, caches them in staticSubMenuDB, and draws them on
	 * the UI thread while the shared progress dialog is shown. Dismissing that dialog cancels the
	 * task.
	 */
	private static class RetrieveDataProgressTask extends AsyncTask<String, Integer, String> {
		private final String parentID;
		private final LinearLayout.LayoutParams textContainer;
		private final LinearLayout.LayoutParams textContainerWrap1;
		private final LinearLayout.LayoutParams textContainerWrap2;
		private boolean categories;
		/**
		 * Both fields are set when the task object is created, so every later network check uses
		 * that snapshot.
		 */
		private ConnectivityManager cm = (ConnectivityManager) staticMainContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		private NetworkInfo ni = cm.getActiveNetworkInfo();
		private JSONArray tempArray;
		private String orderColumn;

		public RetrieveDataProgressTask(String parentID, String orderColumn,
				boolean categories, 
				LinearLayout.LayoutParams textContainer,
				LinearLayout.LayoutParams textContainerWrap1,
				LinearLayout.LayoutParams textContainerWrap2) {
			super();
			this.parentID = parentID;
			this.orderColumn = orderColumn;
			this.textContainer = textContainer;
			this.textContainerWrap1 = textContainerWrap1;
			this.textContainerWrap2 = textContainerWrap2;
			this.categories = categories;
			tempArray = new JSONArray();

			MenuGenerator.running = true;
			// Any dismissal clears running and cancels this task, including the one in
			// onPostExecute, so running is also false after a normal load.
			OfficeShortcuts.progress2
					.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							MenuGenerator.running = false;
							RetrieveDataProgressTask.this.cancel(true);
						}
					});
		}

		@Override
		protected void onPreExecute() {
			OfficeShortcuts.progress2.setMessage("Loading...");
			OfficeShortcuts.progress2.show();
		}

		protected String doInBackground(String... params) {
			// When offline nothing is fetched and tempArray stays empty; onPostExecute then shows
			// the connection dialog.
			if (ni != null && ni.isConnectedOrConnecting()) {
				GDataAPI api = new GDataAPI();
				// One row for this parent is fetched first to decide how to load the rest.
				JSONObject tempObject = api.retrieveCustomRow("office_app_items", new GParameters(
						"Parent_ID", parentID), null);
				if (tempObject != null) {
					// A menu page needs only its direct children, and it is drawn as a menu page
					// whatever the caller passed as categories.
					if (tempObject.get("Item").equals("menu")) {
						categories = false;
						tempArray = api.retrieveCustomRows("office_app_items",
								new GParameters("Parent_ID", parentID),
								orderColumn);
					} else {
						// A category page loads every row whose Parent_ID starts with this path,
						// so nested category children are cached for createCategoryItems'
						// recursive lookups.
						tempArray = api.retrieveCustomRowsLike("office_app_items",
								new GParameters("Parent_ID", parentID
										+ "%"), orderColumn);
					}
				}
				// Progress values 1 and 2 switch the dialog message in onProgressUpdate.
				publishProgress(1);
				staticSubMenuDB.addData(tempArray);
				publishProgress(2);
				// The rows are read back from the cache with an exact Parent_ID match, ordered by
				// orderColumn, so drawing uses the same ordering as a cached page.
				tempArray = staticSubMenuDB.getData("Parent_ID", parentID, orderColumn);
			}
			return null;
		}

		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			// Varargs may be empty or contain null, so both are checked before unboxing.
			if (progress.length > 0 && progress[0] != null && progress[0] == 1) {
				OfficeShortcuts.progress2.setMessage("Adding Shortcuts to Device...");
			} else if (progress.length > 0 && progress[0] != null && progress[0] == 2) {
				OfficeShortcuts.progress2.setMessage("Loading Page...");
			}
		}

		protected void onPostExecute(String result) {
			// A cancelled task draws nothing but still dismisses the dialog.
			if (!isCancelled()) {
				// The categories path draws with the Medium style, so plain rows are drawn inside
				// createCategoryItems and menu rows are not drawn.
				if (categories) {
					createCategoryItems(parentID,
							android.R.style.TextAppearance_Medium, tempArray, textContainer,
							textContainerWrap1, textContainerWrap2);
				} else {
					createMenuItems(tempArray, parentID, textContainer);
					createCategoryItems(parentID,
							android.R.style.TextAppearance_Large, tempArray, textContainer,
							textContainerWrap1, textContainerWrap2);
					createItems(tempArray, textContainerWrap1, textContainerWrap2);
				}
			}
			OfficeShortcuts.progress2.dismiss();
			// Uses the snapshot taken when the task was created, not the current network state.
			if (ni == null || !ni.isConnectedOrConnecting()) {
				OfficeShortcuts
						.showConnectionDialogTitle(
								"Internet connection required",
								"You must be connected to the internet to retrieve shortcut data.\nThis will only happen once per Category.");
			}
		}
	}
}

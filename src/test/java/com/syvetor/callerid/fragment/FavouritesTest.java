/*
 * Checks the favourites page, fourth in the pager, and the ContactsActivity picker that adds to
 * it. Favourites are written straight into the database through favourites(), which reads
 * MainFragmentActivity.numberDatabase, so the tests launch the main screen before calling it.
 * Results are read back either through that helper or through fresh PhoneNumberDatabase instances.
 */
package com.syvetor.callerid.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.syvetor.callerid.AppCase;
import com.syvetor.callerid.PhoneNumberDatabase;
import com.syvetor.callerid.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class FavouritesTest extends AppCase {

	/**
	 * Goes through the database that MainFragmentActivity keeps in a static field, the same one
	 * its pages use.
	 */
	private static PhoneNumberDatabase.DictionaryOpenHelper favourites() {
		return MainFragmentActivity.numberDatabase.mDatabaseOpenHelper;
	}

	@Test
	public void theGridListsTheFavouritesAndRemoveFavouriteDeletesOne() {
		MainFragmentActivity main = launchMain();
		favourites().addContactsToFavourates("+91 98100 12345", "Asha", "1");
		favourites().addContactsToFavourates("+1 212 555 0100", "Bala", "2");
		// The page is fetched after the two favourites are written, so its list holds both.
		FavouratesFragment page = page(main, 3);
		assertEquals(2, page.contactlist.getCount());
		assertEquals("Asha", text(row(page.contactlist, 0), R.id.contact_names));

		page.contactlist.performItemClick(row(page.contactlist, 0), 0, 0);
		assertEquals("Remove Favourite", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_text4));
		// On this page the fourth dialog slot reads "Remove Favourite", and it deletes the
		// favourite from both the database and the grid.
		clickInDialog(R.id.dialog_text4);
		assertFalse(favourites().checkfavouratesindatabase("+91 98100 12345"));
		assertEquals(1, page.contactlist.getCount());
		assertEquals("Bala", page.adapter.getItem(0).ContactNames);
	}

	@Test
	public void theAddScreenOffersOnlyOtherContactsAndSavesTheTickedOnDone() {
		addContact("Asha", "+91 98100 12345");
		addContact("Bala", "+1 212 555 0100");
		addContact("Chen", "+1 718 555 0100");
		MainFragmentActivity main = launchMain();
		favourites().addContactsToFavourates("+91 98100 12345", "Asha", "1");
		FavouratesFragment page = page(main, 3);
		page.addButton.performClick();
		Intent add = nextStarted();
		assertEquals(ContactsActivity.class.getName(), add.getComponent().getClassName());

		ContactsActivity screen = start(ContactsActivity.class, add);
		// Asha is already a favourite, so the picker lists only Bala and Chen.
		assertEquals(2, screen.contactlist.getCount());
		assertEquals("Bala", screen.contactAdapter.getItem(0).ContactNames);
		((CheckBox) row(screen.contactlist, 0).findViewById(R.id.checkbox)).performClick();
		screen.doneButton.performClick();
		assertEquals(MainFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		// A fresh PhoneNumberDatabase reads what Done wrote; only the ticked Bala is saved.
		assertTrue(new PhoneNumberDatabase(app).mDatabaseOpenHelper.checkfavouratesindatabase("+1 212 555 0100"));
		assertFalse(new PhoneNumberDatabase(app).mDatabaseOpenHelper.checkfavouratesindatabase("+1 718 555 0100"));
	}

	@Test
	public void theAddScreensSearchFindsContactsLoadedAfterAnEarlierSearch() {
		addContact("Bala", "+1 212 555 0100");
		addContact("Chen", "+1 718 555 0100");
		launchMain();
		// Loads are held from here, so the first search runs before the picker's contacts arrive
		// and the second runs after.
		holdLoads();
		ContactsActivity screen = start(ContactsActivity.class, new Intent());
		screen.searchLayout.setText("a");
		idle();
		runLoads();
		screen.searchLayout.setText("ch");
		idle();
		assertEquals(1, screen.contactlist.getCount());
		assertEquals("Chen", screen.contactAdapter.getItem(0).ContactNames);
	}

	@Test
	public void backLeavesTheAddScreenWithoutSaving() {
		addContact("Bala", "+1 212 555 0100");
		launchMain();
		ContactsActivity screen = start(ContactsActivity.class, new Intent());
		((CheckBox) row(screen.contactlist, 0).findViewById(R.id.checkbox)).performClick();
		// Back finishes the picker, and the ticked Bala is not stored.
		screen.onBackPressed();
		assertTrue(screen.isFinishing());
		assertFalse(new PhoneNumberDatabase(app).mDatabaseOpenHelper.checkfavouratesindatabase("+1 212 555 0100"));
	}

	@Test
	public void addToFavouritesOnTheContactsPageReloadsTheFavouritesAndIsThenHidden() {
		addContact("Asha", "+91 98100 12345");
		MainFragmentActivity main = launchMain();
		ContactsFrament contacts = page(main, 2);
		// The favourites page is found by the tag a FragmentPagerAdapter gives its pages:
		// "android:switcher:" plus the pager id and the position.
		FavouratesFragment favouritesPage = (FavouratesFragment) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.myfivepanelpager + ":3");
		assertEquals(0, favouritesPage.adapter.getCount());

		contacts.contactlist.performItemClick(row(contacts.contactlist, 0), 0, 0);
		// On the Contacts page the fourth dialog slot adds a favourite, and the favourites page's
		// adapter shows it without the page being reopened.
		clickInDialog(R.id.dialog_text4);
		assertTrue(favourites().checkfavouratesindatabase("+91 98100 12345"));
		assertEquals("Asha", favouritesPage.adapter.getItem(0).ContactNames);

		contacts.contactlist.performItemClick(row(contacts.contactlist, 0), 0, 0);
		// For a number already in favourites, that slot is hidden.
		assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text4).getVisibility());
	}
}

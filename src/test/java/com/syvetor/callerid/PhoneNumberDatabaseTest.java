/*
 * Exercises the helper inside PhoneNumberDatabase directly, with no screen: a favourite is stored,
 * looked up by its exact number and removed, and area-code prefixes are mapped to place names.
 */
package com.syvetor.callerid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PhoneNumberDatabaseTest extends AppCase {

	@Test
	public void aFavouriteIsAddedFoundAndDeletedByItsNumber() {
		PhoneNumberDatabase.DictionaryOpenHelper db = new PhoneNumberDatabase(app).mDatabaseOpenHelper;
		// The favourites table is created first so that the add below has a table to write to.
		db.creatFavourateTable();
		db.addContactsToFavourates("+91 98100 12345", "Asha", "1");
		assertTrue(db.checkfavouratesindatabase("+91 98100 12345"));
		assertFalse(db.checkfavouratesindatabase("+1 212 555 0100"));
		db.deleteFavourates("+91 98100 12345");
		assertFalse(db.checkfavouratesindatabase("+91 98100 12345"));
	}

	@Test
	public void anAreaCodeGivesItsPlaceReadyToJoinOrNull() {
		PhoneNumberDatabase.DictionaryOpenHelper db = new PhoneNumberDatabase(app).mDatabaseOpenHelper;
		// A known prefix gives its place with a trailing comma and space, as in "Delhi, ", so the
		// next part can be appended; the unknown "2079" gives null.
		assertEquals("Delhi, ", db.checknumberindatabase("9810"));
		assertEquals("Manhattan, ", db.checknumberindatabase("212"));
		assertNull(db.checknumberindatabase("2079"));
	}
}

/*
 * Tests of what MainActivity does on a first start, of the main menu's buttons, and of the credits
 * screen. The first test checks both halves of the start: a first start copies the five XML files
 * into filesDir/xml and records the data version and last update time in the "load" preferences,
 * and a later start copies nothing.
 */
package com.project.nrhchem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, the main menu and the credits. */
@RunWith(RobolectricTestRunner.class)
public class StartMenuTest {

	@Test
	public void firstStartCopiesDataAndTapOpensMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		File xml = new File(main.getFilesDir(), "xml");
		for (String f : new String[] { "ttt.xml", "data_chemical_attribute.xml", "data_chemical_data.xml",
				"data_chemical_category.xml", "data_chemical_category_data.xml" })
			assertTrue(f, new File(xml, f).length() > 0);
		// Mode 0 is MODE_PRIVATE, the same preferences file the update screen reads and writes.
		SharedPreferences load = main.getSharedPreferences("load", 0);
		assertEquals("1.01", load.getString("dbVer", null));
		assertEquals("2012-12-15 18:13:40", load.getString("lastUpdate", null));

		main.findViewById(R.id.linear_wel_layout).performClick();
		assertEquals(s2_menu.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// Tapping the welcome page finishes MainActivity, so Back from the menu does not return to
		// it.
		assertTrue(main.isFinishing());

		// a second start copies nothing
		assertTrue(new File(xml, "ttt.xml").delete());
		// The deleted file stays missing, which shows that the preferences already written make
		// the second start skip the copy.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertFalse(new File(xml, "ttt.xml").exists());
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		s2_menu menu = Nav.start();
		int[] buttons = { R.id.s2_btn_search, R.id.s2_btn_question, R.id.s2_btn_suggestion, R.id.s2_btn_update, R.id.s2_btn_credit };
		Class<?>[] screens = { s3_search.class, s3_question.class, s3_suggestion.class, s3_update.class, s4_credit.class };
		for (int i = 0; i < buttons.length; i++) {
			menu.findViewById(buttons[i]).performClick();
			// Each intent is taken off the queue when read, so every button is checked only
			// against the intent it started itself.
			assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void creditsOpenFromMenuAndBackCloses() {
		s4_credit credit = Nav.tap(Nav.start(), R.id.s2_btn_credit);
		credit.findViewById(R.id.s4_credit_title_back).performClick();
		assertTrue(credit.isFinishing());
	}
}

/*
 * Robolectric tests of the chemical search screens, always reached from a fresh start through the
 * menu, so each screen is built from the intent the previous one sent. They check the data the
 * search screen loads into the chem_obj application object, each search option with its filter,
 * the category drill-down, a chemical's attribute list, and the value screen with its text-size
 * buttons. Some tests edit the copied XML files between the first start and the search tap to feed
 * the screens unusual data.
 */
package com.project.nrhchem;

import static com.project.nrhchem.Nav.items;
import static com.project.nrhchem.Nav.start;
import static com.project.nrhchem.Nav.tap;
import static com.project.nrhchem.Nav.tapItem;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The search menu, the searches, a chemical and its values, on the bundled data. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	/**
	 * The five bundled chemicals in list order. This is also their order in data.searchByName,
	 * which runs parallel to UN_Number.
	 */
	static final List<String> ALL = asList("Acetone", "Ammonia, Anhydrous", "Hydrochloric Acid", "Methanol", "Sulfuric Acid");

	static s3_search search() {
		return tap(start(), R.id.s2_btn_search);
	}

	@Test
	public void searchMenuLoadsDataOnceAndOpensSearches() {
		s3_search search = search();
		chem_obj data = (chem_obj) search.getApplicationContext();
		// The two lists pair by index: index 0 is 1090 and Acetone, index 4 is 1830 and Sulfuric
		// Acid. cata_id and cata_data_cata_id are checked only by size.
		assertEquals(asList("1090", "1005", "1789", "1230", "1830"), data.UN_Number);
		assertEquals(ALL, data.searchByName);
		assertEquals("Physical Properties", data.att_name.get(2));
		assertEquals(6, data.cata_id.size());
		assertEquals(8, data.cata_data_cata_id.size());

		// A second search screen must not reload the data. assertSame checks that the very same
		// list object is still held, not an equal copy.
		Robolectric.buildActivity(s3_search.class).setup();
		assertSame(data.UN_Number, ((chem_obj) search.getApplicationContext()).UN_Number);

		// imgBtnS3 is left out here and checked below, because it opens the category screen. The
		// other six all open s4_s_name and differ only in the SearchOption extra.
		int[] buttons = { R.id.imgBtnS1, R.id.imgBtnS2, R.id.imgBtnS4, R.id.imgBtnS5, R.id.imgBtnS6, R.id.imgBtnS7 };
		String[] options = { "By_name", "By_UN", "By_Physical", "By_Symptom", "By_Detail", "By_All" };
		for (int i = 0; i < buttons.length; i++) {
			search.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(search).getNextStartedActivity();
			assertEquals(s4_s_name.class.getName(), next.getComponent().getClassName());
			assertEquals(options[i], next.getStringExtra("SearchOption"));
		}
		search.findViewById(R.id.imgBtnS3).performClick();
		Intent cata = shadowOf(search).getNextStartedActivity();
		assertEquals(s4_s_cata.class.getName(), cata.getComponent().getClassName());
		// A category_parent of "0" asks for the top level of the category tree.
		assertEquals("0", cata.getStringExtra("category_parent"));

		search.findViewById(R.id.s3_search_title_back).performClick();
		assertTrue(search.isFinishing());
	}

	@Test
	public void nameSearchNarrowsAndOpensChemical() {
		s4_s_name names = tap(search(), R.id.imgBtnS1);
		assertEquals(ALL, items(names, R.id.s4_s_list_name));
		((EditText) names.findViewById(R.id.nameFilter)).setText("aCiD");
		assertEquals(asList("Hydrochloric Acid", "Sulfuric Acid"), items(names, R.id.s4_s_list_name));

		s5_chem_info info = tapItem(names, R.id.s4_s_list_name, "Sulfuric Acid");
		assertEquals("Sulfuric Acid", ((TextView) info.findViewById(R.id.s5_chem_info_title_txt)).getText().toString());
	}

	/** One query per option, each found only in the index that option reads. */
	@Test
	public void eachSearchOptionReadsItsOwnField() {
		s3_search search = search();
		// Each query matches only the field its option reads. By_Detail finds Vitriol but not
		// acetone, while By_All finds both, so By_All also reads the name. An empty By_All query
		// lists all five chemicals.
		assertEquals(asList("Sulfuric Acid"), typed(search, R.id.imgBtnS2, "1830"));
		assertEquals(asList("Ammonia, Anhydrous"), typed(search, R.id.imgBtnS4, "GAS"));
		assertEquals(asList("Methanol"), typed(search, R.id.imgBtnS5, "blurred"));
		assertEquals(asList("Sulfuric Acid"), typed(search, R.id.imgBtnS6, "Vitriol"));
		assertEquals(asList(), typed(search, R.id.imgBtnS6, "acetone"));
		assertEquals(asList("Acetone"), typed(search, R.id.imgBtnS7, "acetone"));
		assertEquals(asList("Sulfuric Acid"), typed(search, R.id.imgBtnS7, "vitriol"));
		assertEquals(ALL, typed(search, R.id.imgBtnS7, ""));
	}

	static List<String> typed(s3_search search, int button, String text) {
		s4_s_name names = tap(search, button);
		EditText filter = names.findViewById(R.id.nameFilter);
		// The field goes through "x" first, so an empty query is reached by clearing typed text
		// rather than by leaving the field as the screen opened it.
		filter.setText("x");
		filter.setText(text);
		return items(names, R.id.s4_s_list_name);
	}

	/** Changes the data that the first start copied, before the search screen loads it. */
	static void edit(String file, String from, String to) throws IOException {
		// The first start copies the XML into filesDir/xml, and the search screen reads from
		// there. Edits must therefore come after start and before the search tap.
		Path data = new File(RuntimeEnvironment.getApplication().getFilesDir(), "xml/" + file).toPath();
		// Every occurrence is replaced. A from that does not match leaves the file unchanged.
		Files.writeString(data, Files.readString(data).replace(from, to));
	}

	@Test
	public void chemicalWithoutNameStillLoadsAndIsListed() throws Exception {
		s2_menu menu = start();
		// Methanol's value moves from att_id 1 to 9. Its row then shows as "" and comes first, and
		// no other row changes.
		edit("data_chemical_data.xml", "<att_id>1</att_id>\n\t\t<value>Methanol", "<att_id>9</att_id>\n\t\t<value>Methanol");
		s4_s_name names = tap(tap(menu, R.id.s2_btn_search), R.id.imgBtnS1);
		assertEquals(asList("", "Acetone", "Ammonia, Anhydrous", "Hydrochloric Acid", "Sulfuric Acid"), items(names, R.id.s4_s_list_name));
	}

	/** The lists leave line breaks out of stored names; a tap still opens the entry tapped. */
	@Test
	public void namesWithLineBreaksOpenTheTappedEntry() throws Exception {
		s2_menu menu = start();
		// &#10; is an XML character reference for a newline, so the parsed name is "Ac", a
		// newline, then "ids". The list shows it as "Acids", and tapping that row still opens the
		// category.
		edit("data_chemical_category.xml", "<category_name>Acids<", "<category_name>Ac&#10;ids<");
		edit("data_chemical_attribute.xml", "<att_name>Health Hazards<", "<att_name>Health&#10;Hazards<");
		s3_search search = tap(menu, R.id.s2_btn_search);
		s4_s_cata acids = tapItem(tap(search, R.id.imgBtnS3), R.id.s4_s_list_cata, "Acids");
		assertEquals(asList("Sulfuric Acid", "Hydrochloric Acid"), items(acids, R.id.s4_s_list_cata));

		s5_chem_info info = tapItem(tap(search, R.id.imgBtnS1), R.id.s4_s_list_name, "Acetone");
		// The stored "Health", newline, "Hazards" shows as "HealthHazards". It opens the same
		// children as the unedited name does in the test below.
		s5_chem_info hazards = tapItem(info, R.id.s5_s_list_att, "HealthHazards");
		assertEquals(asList("Inhalation Symptoms", "Skin Contact Symptoms"), items(hazards, R.id.s5_s_list_att));
	}

	@Test
	public void categorySearchOpensSubcategoriesThenChemicals() {
		s4_s_cata top = tap(search(), R.id.imgBtnS3);
		s4_s_cata classes = tapItem(top, R.id.s4_s_list_cata, "Hazard Classes");
		assertEquals(asList("Flammable Liquids", "Corrosive Substances", "Gases"), items(classes, R.id.s4_s_list_cata));
		s4_s_cata flammable = tapItem(classes, R.id.s4_s_list_cata, "Flammable Liquids");
		assertEquals(asList("Acetone", "Methanol"), items(flammable, R.id.s4_s_list_cata));

		s5_chem_info info = tapItem(flammable, R.id.s4_s_list_cata, "Methanol");
		assertEquals("UN Number: 1230", ((TextView) info.findViewById(R.id.s5_txt_un_num)).getText().toString());
	}

	@Test
	public void emptyCategoryIsMarkedAndAlertsAndHiddenRowsStayOut() {
		s4_s_cata top = tap(search(), R.id.imgBtnS3);
		// A category with no chemicals is labelled with the s4_no_cata_data text appended to its
		// name.
		String empty = "Radioactive Materials" + top.getString(R.string.s4_no_cata_data);
		assertEquals(asList("Hazard Classes", "Acids", empty), items(top, R.id.s4_s_list_cata));

		// The row is tapped by position 2, because its label is not the plain name that tapItem
		// would look up. The screen starts nothing and shows an alert with the s6_no_data text
		// instead.
		shadowOf((android.widget.ListView) top.findViewById(R.id.s4_s_list_cata)).performItemClick(2);
		assertEquals(null, shadowOf(top).getNextStartedActivity());
		ShadowAlertDialog alert = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(top.getString(R.string.s6_no_data), alert.getMessage().toString());

		// Acids lists a chemical row with show 0 too
		s4_s_cata acids = tapItem(top, R.id.s4_s_list_cata, "Acids");
		assertEquals(asList("Sulfuric Acid", "Hydrochloric Acid"), items(acids, R.id.s4_s_list_cata));
	}

	@Test
	public void chemicalInfoListsVisibleAttributesAndGroupOpensChildren() {
		s5_chem_info info = tapItem(tap(search(), R.id.imgBtnS1), R.id.s4_s_list_name, "Acetone");
		assertEquals("UN Number: 1090", ((TextView) info.findViewById(R.id.s5_txt_un_num)).getText().toString());
		// Only visible attributes are listed. Health Hazards is a group, so tapping it opens a
		// second s5_chem_info with the group's children rather than a value screen.
		assertEquals(asList("Name", "Physical Properties", "Health Hazards", "First Aid", "Fire Fighting"),
				items(info, R.id.s5_s_list_att));

		s5_chem_info hazards = tapItem(info, R.id.s5_s_list_att, "Health Hazards");
		assertEquals(asList("Inhalation Symptoms", "Skin Contact Symptoms"), items(hazards, R.id.s5_s_list_att));
		s6_show_chem_data skin = tapItem(hazards, R.id.s5_s_list_att, "Skin Contact Symptoms");
		assertEquals("Dry, cracked skin", text(skin));
	}

	static String text(s6_show_chem_data show) {
		return ((TextView) show.findViewById(R.id.s6_chem_data)).getText().toString();
	}

	@Test
	public void valueShowsAndHomeReturnsToMenu() {
		s5_chem_info info = tapItem(tap(search(), R.id.imgBtnS1), R.id.s4_s_list_name, "Methanol");
		s6_show_chem_data aid = tapItem(info, R.id.s5_s_list_att, "First Aid");
		assertTrue(text(aid).startsWith("Move to fresh air; rinse the skin"));

		// Button 1 goes home. It starts s2_menu with FLAG_ACTIVITY_CLEAR_TOP, so the menu already
		// on the back stack comes to the front, and it finishes the value screen.
		aid.findViewById(R.id.s6_img_btn1).performClick();
		Intent home = shadowOf(aid).getNextStartedActivity();
		assertEquals(s2_menu.class.getName(), home.getComponent().getClassName());
		assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(aid.isFinishing());

		// An attribute with no stored value shows the s6_no_data text rather than an empty view.
		s6_show_chem_data fire = tapItem(info, R.id.s5_s_list_att, "Fire Fighting");
		assertEquals(fire.getString(R.string.s6_no_data), text(fire));
	}

	@Test
	public void textSizeStepsWithinBoundsAndIsKept() {
		s5_chem_info info = tapItem(tap(search(), R.id.imgBtnS1), R.id.s4_s_list_name, "Acetone");
		s6_show_chem_data show = tapItem(info, R.id.s5_s_list_att, "First Aid");
		// The size starts at 18 sp. Button 4 steps up and stops at 28, and button 3 steps down and
		// stops at 12. The click counts are more than enough to reach either bound, and the single
		// step after that shows the step is 1 sp.
		assertEquals(18f, size(show), 0.01);
		for (int i = 0; i < 12; i++)
			show.findViewById(R.id.s6_img_btn4).performClick();
		assertEquals(28f, size(show), 0.01);
		for (int i = 0; i < 20; i++)
			show.findViewById(R.id.s6_img_btn3).performClick();
		assertEquals(12f, size(show), 0.01);
		show.findViewById(R.id.s6_img_btn4).performClick();

		s6_show_chem_data again = tapItem(info, R.id.s5_s_list_att, "Name");
		// The size set on one value screen carries over to the next one, which opens at 13. Button
		// 2 puts it back to 18.
		assertEquals(13f, size(again), 0.01);
		again.findViewById(R.id.s6_img_btn2).performClick();
		assertEquals(18f, size(again), 0.01);
	}

	static float size(s6_show_chem_data show) {
		TextView data = show.findViewById(R.id.s6_chem_data);
		// getTextSize is in pixels, and dividing by scaledDensity gives sp back.
		return data.getTextSize() / show.getResources().getDisplayMetrics().scaledDensity;
	}
}

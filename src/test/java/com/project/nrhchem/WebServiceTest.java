/*
 * Tests of the screens that use the network: the data update, the suggestion form and the
 * questionnaire. Each test starts a local ChemWebService on port 80 and stops it afterwards.
 * Nav.online sets the network state. The screens do their HTTP work on their own threads, so await
 * idles the main looper in a loop until a condition holds. The cases cover a newer data version
 * followed through to a new search, the same version, a silent or missing server, storage that
 * cannot be written, empty fields and being offline.
 */
package com.project.nrhchem;

import static com.project.nrhchem.Nav.items;
import static com.project.nrhchem.Nav.online;
import static com.project.nrhchem.Nav.start;
import static com.project.nrhchem.Nav.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import stubs.ChemWebService;

/** The data update, the suggestion and the questionnaire against the stand-in web service, reached over HTTP by the app's own URLs. */
@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	static final Path ASSETS = Paths.get("src/main/assets/webservice/xml");
	static final String SURVEY = "http://www.survey-host.example/nrhc/webservice/questionare-android/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	ChemWebService server;

	ChemWebService serve(Path data, String version) throws Exception {
		// The server binds port 80, the default for plain http addresses like SURVEY. The last
		// update time it serves is fixed, so a download can be checked for storing exactly that
		// value.
		return server = new ChemWebService(data, version, "2026-12-01 10:00:00", 80);
	}

	@After
	public void stop() {
		// A test that stops the server itself sets server to null, so it is not stopped twice.
		if (server != null)
			server.stop();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Runs the main looper, as the screens' own threads work, until done holds. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// The limit is one minute. On timeout, await returns without failing and leaves the
		// following assertions to report.
		long limit = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < limit) {
			// Results posted from the screens' threads run only when the main looper is idled.
			// Each pass drains it, then sleeps 100 ms to let those threads move on.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** The update screen once it shows the server's answer. */
	static s3_update ready(s3_update update) throws InterruptedException {
		// txtview2 holds the server's version. It is empty until the check ends and "x.xx" when
		// the check failed.
		await(() -> !text(update, R.id.s3_updata_txtview2).isEmpty());
		return update;
	}

	static int button(s3_update update) {
		// The button's state is read from the drawable resource behind its background:
		// update_download_btn, update_done_btn or update_x_btn.
		return shadowOf(update.findViewById(R.id.s3_update_title_update).getBackground()).getCreatedFromResId();
	}

	@Test
	public void updateDownloadsNewDataAndNextSearchShowsIt() throws Exception {
		Path data = tmp.newFolder().toPath();
		// Three files are served unchanged, and the chemical data has Methanol renamed, so the new
		// name is the only visible trace of the update.
		for (String f : new String[] { "data_chemical_attribute.xml", "data_chemical_category.xml", "data_chemical_category_data.xml" })
			Files.copy(ASSETS.resolve(f), data.resolve(f));
		Files.writeString(data.resolve("data_chemical_data.xml"),
				Files.readString(ASSETS.resolve("data_chemical_data.xml")).replace("Methanol", "Methyl Alcohol"));
		serve(data, "1.02");
		online(true);
		s2_menu menu = start();
		// Opening search first loads the old data into the application object. The search at the
		// end therefore proves that an update replaces data that is otherwise loaded only once.
		tap(menu, R.id.s2_btn_search);

		s3_update update = ready(tap(menu, R.id.s2_btn_update));
		assertEquals("1.01", text(update, R.id.s3_updata_txtview1));
		assertEquals("2012-12-15 18:13:40", text(update, R.id.s3_updata_txtview3));
		assertEquals("1.02", text(update, R.id.s3_updata_txtview2));
		assertEquals(update.getString(R.string.s3_update_svStat_On_txt), text(update, R.id.s3_updata_txtview4));
		assertEquals(R.drawable.update_download_btn, button(update));

		update.findViewById(R.id.s3_update_title_update).performClick();
		// peek leaves the menu intent queued, so Nav.next can take it and build the menu.
		await(() -> shadowOf(update).peekNextStartedActivity() != null);
		s2_menu back = Nav.next(update);
		assertTrue(Files.readString(new File(update.getFilesDir(), "xml/data_chemical_data.xml").toPath()).contains("Methyl Alcohol"));
		assertEquals("1.02", update.getSharedPreferences("load", 0).getString("dbVer", null));
		assertEquals("2026-12-01 10:00:00", update.getSharedPreferences("load", 0).getString("lastUpdate", null));

		s4_s_name names = tap(tap(back, R.id.s2_btn_search), R.id.imgBtnS1);
		assertTrue(items(names, R.id.s4_s_list_name).contains("Methyl Alcohol"));
		assertFalse(items(names, R.id.s4_s_list_name).contains("Methanol"));
	}

	@Test
	public void updateOffersNothingForSameVersionAndShowsOffWithoutServer() throws Exception {
		serve(ASSETS, "1.01");
		online(true);
		s2_menu menu = start();
		s3_update same = ready(tap(menu, R.id.s2_btn_update));
		assertEquals("1.01", text(same, R.id.s3_updata_txtview2));
		// The server's version equals the installed one, so the done button shows and tapping it
		// opens no dialog.
		assertEquals(R.drawable.update_done_btn, button(same));
		same.findViewById(R.id.s3_update_title_update).performClick();
		assertNull(ShadowDialog.getLatestDialog());

		// a server that never answers keeps the screen open, and then shows it off
		server.stop();
		server = null;
		// A socket on loopback that accepts connections but never answers, bound to the server's
		// port.
		try (ServerSocket silent = new ServerSocket(80, 50, InetAddress.getByName("127.0.0.1"))) {
			s3_update down = tap(menu, R.id.s2_btn_update);
			// The version field is still empty just after opening, because the check runs in the
			// background.
			assertEquals("", text(down, R.id.s3_updata_txtview2));
			ready(down);
			assertEquals("x.xx", text(down, R.id.s3_updata_txtview2));
			assertEquals(down.getString(R.string.s3_update_svStat_Off_txt), text(down, R.id.s3_updata_txtview4));
			assertEquals(R.drawable.update_x_btn, button(down));
		}

		// Offline, the screen marks the server off at once, without waiting for any reply.
		online(false);
		s3_update offline = tap(menu, R.id.s2_btn_update);
		assertEquals(offline.getString(R.string.s3_update_svStat_Off_txt), text(offline, R.id.s3_updata_txtview4));
		assertEquals(R.drawable.update_x_btn, button(offline));
	}

	@Test
	public void updateThatCannotWriteKeepsVersion() throws Exception {
		serve(ASSETS, "1.02");
		online(true);
		s3_update update = ready(tap(start(), R.id.s2_btn_update));
		// Deleting the xml folder makes the download's writes fail. Once the progress dialog
		// closes, the stored version is still 1.01 and no menu has been started.
		File xml = new File(update.getFilesDir(), "xml");
		for (File f : xml.listFiles())
			assertTrue(f.delete());
		assertTrue(xml.delete());

		update.findViewById(R.id.s3_update_title_update).performClick();
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getLatestDialog();
		await(() -> !bar.isShowing());
		assertEquals("1.01", update.getSharedPreferences("load", 0).getString("dbVer", null));
		assertNull(shadowOf(update).peekNextStartedActivity());
	}

	@Test
	public void suggestionReachesServerWithPhoneIdTwice() throws Exception {
		serve(ASSETS, "1.01");
		online(true);
		Context app = RuntimeEnvironment.getApplication();
		// A fixed device id, which the app sends prefixed with "android " as phone_id.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		s3_suggestion sug = tap(start(), R.id.s2_btn_suggestion);
		((EditText) sug.findViewById(R.id.s3_edit_txt_title)).setText("Spill advice");
		((EditText) sug.findViewById(R.id.s3_edit_txt_data)).setText("Add neutralising agents");
		sug.findViewById(R.id.s3_sug_titel_send).performClick();
		// the screen answers at once; the result shows when the server has it
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

		assertEquals(1, server.suggestions.size());
		assertEquals("android 356938035643809", server.suggestions.get(0).get("phone_id"));
		assertEquals("Spill advice", server.suggestions.get(0).get("title"));
		assertEquals("Add neutralising agents", server.suggestions.get(0).get("suggestion"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(sug.getString(R.string.s3_sug_send_data_complete), shadowOf(dialog).getMessage().toString());

		dialog.cancel();
		sug.findViewById(R.id.s3_sug_titel_send).performClick();
		// Sending again after cancelling the first alert posts a second time with the same phone
		// id. The wait ends when a new alert object appears.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertEquals(2, server.suggestions.size());
		assertEquals("android 356938035643809", server.suggestions.get(1).get("phone_id"));
	}

	@Test
	public void suggestionWithEmptyFieldOrOfflineSendsNothing() throws Exception {
		serve(ASSETS, "1.01");
		online(true);
		s3_suggestion sug = tap(start(), R.id.s2_btn_suggestion);
		((EditText) sug.findViewById(R.id.s3_edit_txt_title)).setText("Spill advice");
		// Only the title is filled, so send shows s3_sug_send_data_empty and posts nothing.
		sug.findViewById(R.id.s3_sug_titel_send).performClick();
		assertEquals(sug.getString(R.string.s3_sug_send_data_empty),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// reset clears the latest-dialog record, so the assertNotNull below can only see the alert
		// from the offline send.
		ShadowAlertDialog.reset();
		((EditText) sug.findViewById(R.id.s3_edit_txt_data)).setText("Add neutralising agents");
		online(false);
		sug.findViewById(R.id.s3_sug_titel_send).performClick();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(server.suggestions.isEmpty());
	}

	@Test
	public void questionnaireLoadsRefreshesAndReturnsToMenu() {
		online(true);
		s3_question q = tap(start(), R.id.s2_btn_question);
		WebView web = q.findViewById(R.id.s3_web_question);
		assertEquals(SURVEY, shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();

		// a page finishing while a redirect is under way opens nothing
		client.onPageStarted(web, SURVEY, null);
		client.shouldOverrideUrlLoading(web, "nph://post?goto=main_menu");
		assertEquals("nph://post?goto=main_menu", shadowOf(web).getLastLoadedUrl());
		client.onPageFinished(web, "nph://post?goto=main_menu");
		assertNull(shadowOf(q).peekNextStartedActivity());
		client.onPageFinished(web, "nph://post?goto=main_menu");
		assertEquals(s2_menu.class.getName(), shadowOf(q).getNextStartedActivity().getComponent().getClassName());

		// Refresh loads SURVEY again, and home finishes the screen.
		q.findViewById(R.id.s3_btn_refresh).performClick();
		assertEquals(SURVEY, shadowOf(web).getLastLoadedUrl());
		q.findViewById(R.id.s3_btn_home).performClick();
		assertTrue(q.isFinishing());
	}

	@Test
	public void questionnaireLoadsNothingOffline() {
		online(false);
		s3_question q = tap(start(), R.id.s2_btn_question);
		q.findViewById(R.id.s3_btn_refresh).performClick();
		// Offline, neither opening the screen nor refreshing loads any URL.
		assertNull(shadowOf((WebView) q.findViewById(R.id.s3_web_question)).getLastLoadedUrl());
	}
}

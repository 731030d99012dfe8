/*
 * Shows a full-screen welcome page and, on first launch only, copies five bundled XML assets into
 * the app's internal files directory under an xml folder. A "load" entry in the private "load"
 * SharedPreferences marks first launch: a missing entry reads as "1", and after the copy it is
 * committed as "0", so later launches skip the copy. readXml loads one asset whole into a string
 * and writeXml writes that string to a file. A tap on the welcome layout opens s2_menu and closes
 * this activity.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class MainActivity extends Activity implements OnClickListener {
	/**
	 * Static, so every instance shares them; each onCreate reassigns both.
	 */
	static SharedPreferences settings;
	static Editor pf_editor;

	/**
	 * Paths are relative to the assets folder; each copy keeps only the final file name, written
	 * under files/xml.
	 */
	static final String path_ttt = "webservice/xml/ttt.xml";
	static final String path_chem_cata = "webservice/xml/data_chemical_category.xml";
	static final String path_chem_cata_data = "webservice/xml/data_chemical_category_data.xml";
	static final String path_chem_attribute = "webservice/xml/data_chemical_attribute.xml";
	static final String path_chem_data = "webservice/xml/data_chemical_data.xml";

	private int load_atInstall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.welcome_page);

		View welBtn = findViewById(R.id.linear_wel_layout);
		welBtn.setOnClickListener(this);

		settings = getSharedPreferences("load", MODE_PRIVATE);
		pf_editor = settings.edit();

		// The flag is stored as a string; a fresh install has no entry, so "1" triggers the copy.
		String val = settings.getString("load", "1");
		load_atInstall = Integer.parseInt(val);

		// On first start, copy the bundled XML assets into internal storage
		if (load_atInstall == 1) {
			String ttt = readXml(path_ttt);
			writeXml("ttt.xml", ttt);
			String chem_attribute = readXml(path_chem_attribute);
			writeXml("data_chemical_attribute.xml", chem_attribute);
			String chem_data = readXml(path_chem_data);
			writeXml("data_chemical_data.xml", chem_data);
			String chem_cata = readXml(path_chem_cata);
			writeXml("data_chemical_category.xml", chem_cata);
			String chem_cata_data = readXml(path_chem_cata_data);
			writeXml("data_chemical_category_data.xml", chem_cata_data);

			// Records database version and last-update strings alongside the flag, in the same
			// commit.
			pf_editor.putString("dbVer", "1.01");
			pf_editor.putString("lastUpdate", "2012-12-15 18:13:40");

			// writeXml catches its own exceptions, so this flag is cleared whether or not every
			// copy succeeded.
			pf_editor.putString("load", "0");
			pf_editor.commit();
		}

	}

	private void writeXml(String fName, String data) {
		File myDir = this.getFilesDir();

		try {
			File xmlFile = new File(myDir + "/xml/", fName);

			// mkdirs returns false when the folder already exists, so the else branch handles
			// every launch after the first; both branches write identically.
			if (xmlFile.getParentFile().mkdirs()) {
				xmlFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(xmlFile);
				// getBytes uses the platform default charset, matching readXml's new
				// String(buffer).
				fos.write(data.getBytes());
				fos.flush();
				fos.close();
			} else {
				xmlFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(xmlFile);
				fos.write(data.getBytes());
				fos.flush();
				fos.close();
			}

		} catch (Exception e) {
			// Failures are only printed; the caller is not told.
			e.printStackTrace();
		}
	}

	public String readXml(String fName) {

		AssetManager assetManager = getAssets();
		String text = null;

		try {
			InputStream input = assetManager.open(fName);

			// Sizes the buffer from available() and fills it with one read, treating the whole
			// asset as readable at once.
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();
			text = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Stays null if the asset could not be opened; writeXml would then throw on getBytes and
		// swallow it in its catch.
		return text;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onClick(View evntV) {

		switch (evntV.getId()) {
		case R.id.linear_wel_layout:

			Intent intent = new Intent(this, s2_menu.class);
			this.startActivity(intent);
			// Finishing removes the welcome page from the back stack, so Back from the menu does
			// not return here.
			finish();
			break;
		}
	}
}

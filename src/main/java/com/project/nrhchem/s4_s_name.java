/*
 * Shows a searchable list of chemical names taken from column 0 of each row in the shared chem_obj
 * application object. The "SearchOption" extra picks which per-chemical search string the typed
 * text is matched against, and it also sets the title and hint. Each text change empties the
 * shared list, refills it and re-attaches the adapter. Tapping a row opens s5_chem_info with the
 * row text, the same search option and attribute type "0". The back view and any options-menu item
 * close the screen.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class s4_s_name extends Activity implements OnClickListener{

	TextView t1;
	StableArrayAdapter adapter;
	ListView listview;
	EditText name_filter;
	Bundle search_type;
	String search_option;
	ArrayList<String> list;
	public chem_obj edit_chemObj;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The starting intent must carry a "SearchOption" string, because search_option is later
		// dereferenced with equals.
		search_type = getIntent().getExtras();
		search_option = search_type.getString("SearchOption");
		// Android requires window features to be requested before setContentView, so this call
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);


		edit_chemObj = (chem_obj) getApplicationContext();

		setContentView(R.layout.s4_s_name);

		View title_back = findViewById(R.id.s4_name_title_back);
		title_back.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.s4_s_list_name);
		list = new ArrayList<String>();
		// The loop count comes from UN_Number, but the rows read come from att_data, so att_data
		// needs at least as many rows as UN_Number; the visible name is column 0 of each row.
		for (int i=0;i<edit_chemObj.UN_Number.size();i++)
		list.add(edit_chemObj.att_data.get(i).get(0));        
		// The adapter wraps this same list object, so clearing and refilling the list in the text
		// watcher changes what the adapter serves.
		adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, list);


		OnClickChemItem();

		listview.setTextFilterEnabled(true);
		name_filter = (EditText)findViewById(R.id.nameFilter);

		// Must run after name_filter is assigned above, since it sets the hint on that field.
		set_title_hint();

		name_filter.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// The typed text is matched literally, not as a regular expression
				String sub_filter = "(?i).*"+Pattern.quote(s.toString())+".*";
				// Example: typing "ac" builds (?i).*\Qac\E.*, which accepts any search string that
				// contains "ac" in any letter case; the .* on both ends is required because
				// matches() tests the whole string.
				list.clear();
				// An empty filter puts back every row in its original order.
				if(s.toString() == null || s.toString().equals("")) {
					for (int i=0;i<edit_chemObj.UN_Number.size();i++)
						list.add(edit_chemObj.att_data.get(i).get(0));
				}
				else 
				{
					if (search_option.equals("By_name")){
						// Each searchBy list is indexed like att_data, so a match at index i adds
						// the name from row i.
						for (int i=0;i<edit_chemObj.UN_Number.size();i++) {
							if (edit_chemObj.searchByName.get(i).matches(sub_filter)) {
								list.add(edit_chemObj.att_data.get(i).get(0));
							}
						}
					}
					else if (search_option.equals("By_UN")){
						for (int i=0;i<edit_chemObj.UN_Number.size();i++) {
							if (edit_chemObj.searchByUN.get(i).matches(sub_filter)) {
								list.add(edit_chemObj.att_data.get(i).get(0));
							}
						}
					}
					else if (search_option.equals("By_Physical")){
						for (int i=0;i<edit_chemObj.UN_Number.size();i++) {
							if (edit_chemObj.searchByPhysical.get(i).matches(sub_filter)) {
								list.add(edit_chemObj.att_data.get(i).get(0));
							}
						}
					}
					else if (search_option.equals("By_Symptom")){
						for (int i=0;i<edit_chemObj.UN_Number.size();i++) {
							if (edit_chemObj.searchBySymptom.get(i).matches(sub_filter)) {
								list.add(edit_chemObj.att_data.get(i).get(0));
							}
						}
					}
					else if (search_option.equals("By_Detail")){
						for (int i=0;i<edit_chemObj.UN_Number.size();i++) {	
							// Here both sides are lowercased and find() looks for the quoted text
							// anywhere, so the result is the same case-insensitive substring test
							// without the (?i) and .* wrapping.
							String ax = edit_chemObj.searchByDetail.get(i).toLowerCase();
							Pattern p = Pattern.compile(Pattern.quote(s.toString().toLowerCase()));
							Matcher m = p.matcher(ax);
							if (m.find()){
								list.add(edit_chemObj.att_data.get(i).get(0));
							}              
						}
					}
					else if (search_option.equals("By_All")){
						for (int i=0;i<edit_chemObj.UN_Number.size();i++) {	
							String ax = edit_chemObj.searchByAll.get(i).toLowerCase();
							Pattern p = Pattern.compile(Pattern.quote(s.toString().toLowerCase()));
							Matcher m = p.matcher(ax);
							if (m.find()){
								list.add(edit_chemObj.att_data.get(i).get(0));
							}              
						}
					}  
				}
				// Re-attaching the adapter makes the ListView redraw from the refilled list; no
				// change notification is sent anywhere else.
				OnClickChemItem();
			}
		});
	} 

	/**
	 * mIdMap records each string's position when the adapter is built. A duplicate string keeps
	 * its last index, and the map is not rebuilt when the list is refilled.
	 */
	private class StableArrayAdapter extends ArrayAdapter<String> {
		HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

		public StableArrayAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			for (int i = 0; i < objects.size(); ++i) {
				mIdMap.put(objects.get(i), i);
			}
		}    
	}

	/**
	 * Called once at start and again after every filter, so each call replaces the item listener
	 * with an equivalent one.
	 */
	private void OnClickChemItem ()
	{
		listview.setAdapter(adapter);
		listview.setClickable(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//Get a selected item string
				Object o = listview.getItemAtPosition(i);

				Intent s5_chem_page = new Intent(view.getContext(),s5_chem_info.class);
				s5_chem_page.putExtra("SearchOption", search_option);
				// The displayed text is sent as the chemical name; s5_chem_info finds the chemical
				// by matching it against the name column. Att_type "0" asks for attributes whose
				// parent is "0".
				s5_chem_page.putExtra("Chem_Name", o.toString());
				s5_chem_page.putExtra("Att_type", "0");
				startActivity(s5_chem_page);
			}
		});
	}

	/**
	 * An option that matches none of the six values leaves the layout's default title and hint.
	 */
	private void set_title_hint (){
		if (search_option.equals("By_name")) {
			setTitle(getString(R.string.s4_title_name_by_name));
			name_filter.setHint(getString(R.string.s4_edit_text_hint_by_name));}
		else if (search_option.equals("By_UN")) {
			setTitle(getString(R.string.s4_title_name_by_un_number));
			name_filter.setHint(getString(R.string.s4_edit_text_hint_by_un_number));}
		else if (search_option.equals("By_Physical")) {
			setTitle(getString(R.string.s4_title_name_by_physical));
			name_filter.setHint(getString(R.string.s4_edit_text_hint_by_physical));}
		else if (search_option.equals("By_Symptom")) {
			setTitle(getString(R.string.s4_title_name_by_symptom));
			name_filter.setHint(getString(R.string.s4_edit_text_hint_by_symptom));}
		else if (search_option.equals("By_Detail")) {
			setTitle(getString(R.string.s4_title_name_by_detail));
			name_filter.setHint(getString(R.string.s4_edit_text_hint_by_detail));}
		else if (search_option.equals("By_All")) {
			setTitle(getString(R.string.s4_title_name_by_all));
			name_filter.setHint(getString(R.string.s4_edit_text_hint_by_all));}
	}

	@Override
	public void onClick(View evntV) {
		switch (evntV.getId()) {

		// The back view is the only id handled; clicks on other views are ignored.
		case R.id.s4_name_title_back:
			finish();
			break;
		}	
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every menu item, including the home button, closes the screen.
		finish();
		return true;  
	} 
}

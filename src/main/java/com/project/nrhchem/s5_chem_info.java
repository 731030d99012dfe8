/*
 * Lists the attributes of one chemical whose parent id equals the "Att_type" extra and whose show
 * flag is "1". It also shows the chemical's name and UN number. Tapping an attribute whose type is
 * greater than 1 opens this same screen one level deeper. Otherwise it opens s6_show_chem_data for
 * that value. The chemical is found by matching the "Chem_Name" extra in the name column of
 * att_data.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class s5_chem_info extends Activity implements OnClickListener {

	TextView title_txt;
	TextView UN_name_txt;
	StableArrayAdapter adapter;
	ListView listview;
	Bundle search_type;

	ArrayList<String> list;
	public chem_obj edit_chemObj;
	String search_name;
	String search_option;
	String search_Att_type;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		edit_chemObj = (chem_obj) getApplicationContext();
		search_type = getIntent().getExtras();
		search_option = search_type.getString("SearchOption");
		search_name = search_type.getString("Chem_Name");
		search_Att_type = search_type.getString("Att_type");

		setContentView(R.layout.s5_chem_info);


		int i,j;
		int index_att_name = 0;
		int index_un_number = 0;

		// Finds the column whose attribute name equals the search-field resource string. If none
		// matches, index_att_name stays 0.
		for (i=0;i<edit_chemObj.att_name.size();i++) {
			if (edit_chemObj.att_name.get(i).equals(getString(R.string.search_field_name))) {
				index_att_name = i;
				break;
			}
		}

		// Takes the first row whose name column equals search_name. With no match the index stays
		// 0, so the first chemical's UN number is shown.
		for (j=0;j<edit_chemObj.UN_Number.size();j++) {
			if (edit_chemObj.att_data.get(j).get(index_att_name).equals(search_name)) {
				index_un_number = j;
				break;
			}
		}


		UN_name_txt = (TextView)findViewById(R.id.s5_txt_un_num);
		UN_name_txt.setText("UN Number: "+edit_chemObj.UN_Number.get(index_un_number));

		title_txt = (TextView)findViewById(R.id.s5_chem_info_title_txt);
		title_txt.setText(search_name);

		View title_back = findViewById(R.id.s5_chem_info_title_back);
		title_back.setOnClickListener(this);

		listview = (ListView) findViewById(R.id.s5_s_list_att);
		list = new ArrayList<String>();

		String att_temp;
		// att_parent, att_show and att_name are read with the same index. Newlines are stripped so
		// each name fits one list line, and the click handler compares against this stripped form.
		for (i=0;i<edit_chemObj.att_name.size();i++) {
			if (edit_chemObj.att_parent.get(i).equals(search_Att_type)
					&& edit_chemObj.att_show.get(i).equals("1"))
			{
				att_temp = edit_chemObj.att_name.get(i);
				att_temp = att_temp.replace("\n", "");
				list.add(att_temp);
			}	
		}

		adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, list);
		OnClickChemItem();
	} 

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


	private void OnClickChemItem ()
	{
		listview.setAdapter(adapter);
		listview.setClickable(true);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				//Get a selected item string
				Object o = listview.getItemAtPosition(i);


				// Compares against the att_name entries with their newlines removed, as they are
				// listed. If nothing matches, index 0 is used.
				int index_att_type = 0;
				for (int x=0; x<edit_chemObj.att_name.size();x++) {
					if (edit_chemObj.att_name.get(x).replace("\n", "").equals(o.toString())) {
						index_att_type = x;
						break;
					}
				}


				// att_type must hold an integer string, or parseInt throws. Example: tapping the
				// attribute at index 4 with type 2 reopens this screen with Att_type "5", which
				// lists the attributes whose parent is "5". So parent ids are the attribute index
				// plus one.
				if (Integer.parseInt(edit_chemObj.att_type.get(index_att_type))>1){
					Intent s5_chem_page = new Intent(view.getContext(), s5_chem_info.class);
					s5_chem_page.putExtra("SearchOption", search_option);
					s5_chem_page.putExtra("Chem_Name", search_name);
					String Att_value = Integer.toString(index_att_type+1);
					s5_chem_page.putExtra("Att_type", Att_value);
					startActivity(s5_chem_page);
				}
				else {
					Intent s6_chem_data_page = new Intent(view.getContext(), s6_show_chem_data.class);
					s6_chem_data_page.putExtra("Chem_Name", search_name);
					// The stripped attribute name is passed on, and s6_show_chem_data strips
					// newlines the same way before matching it.
					s6_chem_data_page.putExtra("Att_Show", o.toString());
					startActivity(s6_chem_data_page);
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any options-menu item closes this level only, returning to the previous list.
		finish();
		return true;  
	}

	@Override
	public void onClick(View evntV) {
		switch (evntV.getId()) {

		case R.id.s5_chem_info_title_back:
			finish();
			break;
		}
	}
}

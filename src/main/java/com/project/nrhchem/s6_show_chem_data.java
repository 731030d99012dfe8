/*
 * Shows one attribute value of a chemical in a scrolling text view whose text size is kept in this
 * activity's preferences. The "Chem_Name" and "Att_Show" extras pick the row and column of
 * chem_obj.att_data, using the same lookups as the list screens. The buttons go back to s2_menu,
 * reset the size to 18, or step it down or up by 1 sp within 12 to 28. Each size change is
 * committed.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

public class s6_show_chem_data extends Activity implements OnClickListener {

	String Chem_name;
	String Att_name; 
	Bundle c_data;
	TextView title_txt, data_txt;
	public chem_obj edit_chemObj;
	/**
	 * Both preference fields are static and are reassigned on each onCreate, so every instance
	 * writes through the editor of the most recent one.
	 */
	static SharedPreferences settings;
	private float txtSize;
	static SharedPreferences.Editor pf_editor;

	@Override
	protected void onCreate(Bundle SavedInstanceState) {

		super.onCreate(SavedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		edit_chemObj = (chem_obj) getApplicationContext();

		c_data = getIntent().getExtras();
		Chem_name = c_data.getString("Chem_Name");
		Att_name = c_data.getString("Att_Show");

		setContentView(R.layout.s6_show_chem_data);
		title_txt = (TextView)findViewById(R.id.s6_show_chem_data_title_txt);
		title_txt.setText(Chem_name);
		View title_back = findViewById(R.id.s6_show_chem_data_title_back);
		title_back.setOnClickListener(this);

		//Load previous setting
		settings = getPreferences(MODE_PRIVATE);
		pf_editor = settings.edit();
		// The size is stored as a string with a default of "18". After the first save it reads
		// back in Float.toString form, such as "18.0", which parseFloat accepts.
		String val = settings.getString("txtSize","18");
		txtSize = Float.parseFloat(val);

		data_txt = (TextView) findViewById(R.id.s6_chem_data);

		int i,j,k;
		int index_att_name = 0;
		int index_chem_num = 0;
		int index_Att_Show = 0;
		// If no column name matches the search-field string, column 0 is used.
		for (i=0;i<edit_chemObj.att_name.size();i++) {
			if (edit_chemObj.att_name.get(i).equals(getString(R.string.search_field_name))) {
				index_att_name = i;
				break;
			}
		}

		for (j=0;j<edit_chemObj.UN_Number.size();j++) {
			if (edit_chemObj.att_data.get(j).get(index_att_name).equals(Chem_name)) {
				index_chem_num = j;
				break;
			}
		}


		String att_temp;
		// This loop has no break, so the last attribute whose stripped name matches wins. With no
		// match, column 0 is shown.
		for (k=0;k<edit_chemObj.att_name.size();k++) {
			att_temp = edit_chemObj.att_name.get(k);
			att_temp = att_temp.replace("\n", "");
			if (att_temp.equals(Att_name)) 
				index_Att_Show = k;
		}

		String show_data = edit_chemObj.att_data.get(index_chem_num).get(index_Att_Show);
		// A null or empty value shows the no-data string instead of a blank view.
		if (show_data == null || show_data.equals("")) show_data=getString(R.string.s6_no_data);

		data_txt.setText(show_data);
		// Lets long text scroll inside the TextView itself.
		data_txt.setMovementMethod(new ScrollingMovementMethod());

		data_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,txtSize);

		View s6_btn_toHome = findViewById(R.id.s6_img_btn1);
		s6_btn_toHome.setOnClickListener(this);

		View s6_btn_df_txtSize = findViewById(R.id.s6_img_btn2);
		s6_btn_df_txtSize.setOnClickListener(this);

		View s6_btn_dec_txtSize = findViewById(R.id.s6_img_btn3);
		s6_btn_dec_txtSize.setOnClickListener(this);

		View s6_btn_inc_txtSize = findViewById(R.id.s6_img_btn4);
		s6_btn_inc_txtSize.setOnClickListener(this);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;  
	} 

	@Override
	public void onClick(View evntV) {
		switch (evntV.getId()) {

		case R.id.s6_show_chem_data_title_back:
			finish();
			break;

		case R.id.s6_img_btn1:
			// To s2_menu.class Page
			Intent intent = new Intent(this, s2_menu.class);
			// CLEAR_TOP closes the activities above an existing s2_menu in the task instead of
			// stacking a new copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;

		case R.id.s6_img_btn2:
			txtSize = 18;
			data_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,txtSize);
			pf_editor.putString("txtSize",Float.toString(txtSize));
			pf_editor.commit(); // Dont forget to commit your edits!!!
			break;

		case R.id.s6_img_btn3:
			// Example: at 12 the decrement gives 11, which is clamped back to 12. The increment
			// below turns 28 into 29 and clamps it back to 28.
			txtSize--;
			if (txtSize <12) txtSize = 12;
			data_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,txtSize);
			pf_editor.putString("txtSize",Float.toString(txtSize));
			pf_editor.commit(); // Don't forget to commit your edits!!!
			break;

		case R.id.s6_img_btn4:
			txtSize++;
			if (txtSize >28) txtSize = 28;
			data_txt.setTextSize(TypedValue.COMPLEX_UNIT_SP,txtSize);
			pf_editor.putString("txtSize",Float.toString(txtSize));
			pf_editor.commit(); // Don't forget to commit your edits!!!
			break;

		}	
	}

}

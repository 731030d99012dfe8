/*
 * Lists either one level of the category tree held in the application's chem_obj or the chemicals
 * filed under one category, depending on the extras it is started with. In "hide" mode it shows
 * the visible child categories of category_parent and marks those with nothing beneath them with
 * the no-data text. In other modes it shows chemical names found through the category's UN
 * numbers. Tapping an entry opens this activity again one level down, opens s5_chem_info for a
 * chemical, or shows an alert for a marked entry.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class s4_s_cata extends Activity implements View.OnClickListener{
	
	String category_element;
	String category_type;
	String category_parent;
	String title_name;
	Bundle cata_type;
	
	TextView title_txt;
	
	ListView listview;
	ArrayList<String> list;
	StableArrayAdapter adapter;
	
	public chem_obj edit_chemObj;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 requestWindowFeature(Window.FEATURE_NO_TITLE);           
		 edit_chemObj = (chem_obj) getApplicationContext(); 
	
		 cata_type = getIntent().getExtras();
		 // category_element and category_parent must be present, since both are dereferenced when
		 // the list is built.
		 category_type = cata_type.getString("category_type");
		 category_element = cata_type.getString("category_element");
		 category_parent = cata_type.getString("category_parent");
		 title_name = cata_type.getString("title");
		 
		 setContentView(R.layout.s4_s_cata);
			
		 /* title */
		 title_txt = (TextView) findViewById(R.id.s4_cata_title_txt);
		 title_txt.setText(title_name);
		 
		 View title_back = findViewById(R.id.s4_cata_title_back);         
		 title_back.setOnClickListener(this);
		 
		 listview = (ListView) findViewById(R.id.s4_s_list_cata);
		 list = new ArrayList<String>();
		
		 // cata_id, cata_parent, cata_show and cata_name are parallel lists indexed together, and
		 // only rows whose show flag is "1" are listed.
		 if (category_element.equals("hide")) {
			 for (int i=0; i<edit_chemObj.cata_id.size();i++) {
				 if (edit_chemObj.cata_parent.get(i).equals(category_parent) && edit_chemObj.cata_show.get(i).equals("1")) {				 					
					 
					 String att_temp = edit_chemObj.cata_name.get(i).replace("\n", "");
					 
					 // Example: a category with no child categories and no chemicals gets the
					 // no-data text appended, which the click handler later recognises.
					 if (chem_obj_Check_cata(i)) {
						 list.add(att_temp);					 
					 } else {
						 att_temp = att_temp + getString(R.string.s4_no_cata_data);
						 list.add(att_temp);
					 }					 
				 }
			 }
		 } else {
			 // For each visible category-data row of this category, every chemical whose
			 // searchByUN entry matches the row's UN number is listed by the first value in its
			 // att_data row.
			 for (int i=0; i<edit_chemObj.cata_data_cata_id.size();i++) {
				 if (edit_chemObj.cata_data_cata_id.get(i).equals(category_parent) && edit_chemObj.cata_data_cata_show.get(i).equals("1")) {
					 String att_temp = edit_chemObj.cata_data_cata_unNumber.get(i).replace("\n", "");
					 for (int j=0; j<edit_chemObj.UN_Number.size();j++){						 
					 
						 // matches() treats the UN number as a regular expression that must cover
						 // the whole entry. The loop bound is UN_Number.size(), so searchByUN and
						 // att_data must be at least that long.
						 if (edit_chemObj.searchByUN.get(j).matches(att_temp)) {
							 String chem_name = edit_chemObj.att_data.get(j).get(0);
							 list.add(chem_name);
						 }
					 }
				 }
			 }
		 }
		 
		 adapter = new StableArrayAdapter(this, android.R.layout.simple_list_item_1, list);
		 
		 OnClickChemItem();
		 
	}	
	
	/**
	 * Decides whether a category has anything beneath it. Type "0" counts the categories that name
	 * it as parent, whatever their show flag. Type "1" counts the chemicals reached the same way
	 * as in the chemical list. Any other type counts zero and returns false.
	 */
	private boolean chem_obj_Check_cata(int indexObject) {
		String f_check = edit_chemObj.cata_id.get(indexObject);
		String f_type = edit_chemObj.cata_type.get(indexObject);
		int ele_count = 0;
		
		if (f_type.equals("0")) {
			for (int i=0; i< edit_chemObj.cata_id.size(); i++) {				
				if (f_check.equals(edit_chemObj.cata_parent.get(i))) {
					ele_count++;
				}
			}
			
		} else if (f_type.equals("1")) { 
			
			for (int i=0; i<edit_chemObj.cata_data_cata_id.size();i++) {
				 if (edit_chemObj.cata_data_cata_id.get(i).equals(f_check) && edit_chemObj.cata_data_cata_show.get(i).equals("1")) {
					 String att_temp = edit_chemObj.cata_data_cata_unNumber.get(i).replace("\n", "");
					 for (int j=0; j<edit_chemObj.UN_Number.size();j++){						 
					 
						 if (edit_chemObj.searchByUN.get(j).matches(att_temp)) {
							 ele_count++;
						 }
					 }
				 }
			}
		}			
		
		return ele_count > 0;		
	}
	
	void alert() {
    					
		final AlertDialog.Builder dDialog = new AlertDialog.Builder(this);	
		dDialog.setTitle(getText(R.string.s3_suggestion_notify_txt));
		dDialog.setIcon(R.drawable.notification_suggestion);										
		dDialog.setMessage(getResources().getString(R.string.s6_no_data));				
		dDialog.setPositiveButton("Ok", null);
		dDialog.show();
		
	}
	
	private void OnClickChemItem() {					
		
		listview.setAdapter(adapter);
    	
    	listview.setClickable(true);
        
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
          
        	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            	
            	Object o = listview.getItemAtPosition(position);
            	          	
            	// Case-insensitive test for the no-data text anywhere in the label; the text is
            	// put into the pattern unquoted.
            	String sub_filter = "(?i).*" + getResources().getString(R.string.s4_no_cata_data) + ".*"; 
            	// The label without the marker is used both to find the category and as the next
            	// screen's title.
            	String o_temp = o.toString().replace(getText(R.string.s4_no_cata_data), ""); 
            	            	
            	if (o.toString().matches(sub_filter)) {
            		alert();

            	} else {
            		            		
	            	if (category_element.equals("hide")) {
	            		
	            		// The first category with this name wins; if no name matches, index 0 is
	            		// used.
	            		int index_cata = 0;
	            		for (int k=0; k<edit_chemObj.cata_id.size(); k++) {
	            			if (edit_chemObj.cata_name.get(k).replace("\n", "").equals(o_temp)) {	
	            				index_cata = k;
	            				break;
	            			}
	            		}
	            		
	            		int cType = Integer.parseInt(edit_chemObj.cata_type.get(index_cata)); 
	            		
	            		// Type 0 opens another category level in "hide" mode; any higher type
	            		// opens the chemical list in "show" mode for that category.
	            		if (cType < 1) {
	        				Intent s4_s_cata1 = new Intent(view.getContext(),s4_s_cata.class);
	        				s4_s_cata1.putExtra("category_type", String.valueOf(cType));
	        				s4_s_cata1.putExtra("category_parent", edit_chemObj.cata_id.get(index_cata));	
	        				s4_s_cata1.putExtra("title", o_temp);	
	        				s4_s_cata1.putExtra("category_element", "hide");	
	        				startActivity(s4_s_cata1);
	            		} else {
	        				Intent s4_s_cata1 = new Intent(view.getContext(),s4_s_cata.class);
	        				s4_s_cata1.putExtra("category_type", String.valueOf(cType));
	        				s4_s_cata1.putExtra("category_parent", edit_chemObj.cata_id.get(index_cata));	
	        				s4_s_cata1.putExtra("title", o_temp);		
	        				s4_s_cata1.putExtra("category_element", "show");	
	        				startActivity(s4_s_cata1);            			
	            			
	            		}
	            		
	            	} else {
		 				// A chemical name is passed to s5_chem_info as a UN search with attribute
		 				// type "0".
		 				Intent s5_chem_page = new Intent(view.getContext(), s5_chem_info.class);    				
		 				s5_chem_page.putExtra("SearchOption", "By_UN");
		 				s5_chem_page.putExtra("Chem_Name", o_temp);
		 				s5_chem_page.putExtra("Att_type","0");    		
		 				startActivity(s5_chem_page);            			
	            	}    		        			
            	}
            	            	            
            }
       
        });		
	}
	
	private class StableArrayAdapter extends ArrayAdapter<String> {

	    /**
	     * Maps each label to its position; when labels repeat, the later position replaces the
	     * earlier one.
	     */
	    HashMap<String, Integer> mIdMap = new HashMap<String, Integer>();

	    public StableArrayAdapter(Context context, int textViewResourceId,
	        List<String> objects) {
	      super(context, textViewResourceId, objects);
	      for (int i = 0; i < objects.size(); ++i) {
	        mIdMap.put(objects.get(i), i);
	      }
	    }	    

	}	
	
    /* If a menu item is selected */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Any menu item closes the screen.
    	finish();    
    	return true;
    }	
	
	/**
	 * Only the back view is handled; clicks from other ids do nothing.
	 */
	public void onClick(View evntV){
		switch (evntV.getId()){
			case R.id.s4_cata_title_back:
				finish();
				break;
		}
	}	
}

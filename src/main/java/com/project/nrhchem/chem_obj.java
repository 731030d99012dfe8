/*
 * Application-level store of chemical data as parallel string lists: attribute metadata, one UN
 * number per chemical, and att_data, a grid with one row per chemical whose columns follow
 * att_name. All lists start null, so init_data, cata_init and init_search must run before anything
 * is added. Rows are appended with init_new_data and filled with set_data. Then each addSearchBy
 * method appends one search string per chemical, in UN_Number order, built from columns it finds
 * by name through string resources.
 */
package com.project.nrhchem;

import android.app.Application;

import java.util.ArrayList;

public class chem_obj extends Application {

	public int flag_load_data = 0;
	
	public ArrayList<String> att_name = null;
	public ArrayList<String> att_type = null;
	public ArrayList<String> att_parent = null;
	public ArrayList<String> att_order = null;
	public ArrayList<String> att_show = null;
	public ArrayList<String> UN_Number = null;
	public ArrayList<String> att_id = null;
	/**
	 * att_data.get(i).get(j) is chemical i's value for attribute att_name.get(j).
	 */
	public ArrayList<ArrayList<String>> att_data = null;
	
	public ArrayList<String> searchByName = null;
	public ArrayList<String> searchByUN = null;
	public ArrayList<String> searchByPhysical = null;
	public ArrayList<String> searchBySymptom = null;
	public ArrayList<String> searchByDetail = null;
	public ArrayList<String> searchByAll = null;
	
	public ArrayList<String> cata_id= null;
	public ArrayList<String> cata_name= null;
	public ArrayList<String> cata_type= null;
	public ArrayList<String> cata_parent= null;
	public ArrayList<String> cata_map_attr= null;
	public ArrayList<String> cata_order= null;
	public ArrayList<String> cata_show= null;
	
	/**
	 * Three parallel lists: the same index across them describes one entry.
	 */
	public ArrayList<String> cata_data_cata_id = null;
	public ArrayList<String> cata_data_cata_unNumber = null;
	public ArrayList<String> cata_data_cata_show = null;
	
	public void init_data(){
		att_data = new ArrayList<ArrayList<String>>();
	}
	
	public void cata_init(){
		
		   cata_id= new ArrayList<String>();
		   cata_name= new ArrayList<String>();
		   cata_type= new ArrayList<String>();
		   cata_parent= new ArrayList<String>();
		   cata_map_attr= new ArrayList<String>();
		   cata_order= new ArrayList<String>();
		   cata_show= new ArrayList<String>();
		   
		   cata_data_cata_id = new ArrayList<String>();
		   cata_data_cata_unNumber = new ArrayList<String>();
		   cata_data_cata_show = new ArrayList<String>();
		
	}
	
	public void init_search(){
		searchByName = new ArrayList<String>();
		searchByUN = new ArrayList<String>();
		searchByPhysical = new ArrayList<String>();
		searchBySymptom = new ArrayList<String>();
		searchByDetail = new ArrayList<String>();
		searchByAll = new ArrayList<String>();
	}
	
	// Appends an empty row with one slot per attribute
	public void init_new_data(ArrayList<String> att) {
		// Row length equals att.size(), so set_data can later fill columns 0 to att.size() - 1.
		ArrayList<String> temp = new ArrayList<String>();
		for(int i=0; i<att.size(); i++){
			temp.add("");
		}
		att_data.add(temp);
	}

	public void set_data(int chem_index, int att_index, String value){
		
		// set replaces an existing slot, so the row must come from init_new_data first, or set
		// throws IndexOutOfBoundsException.
		att_data.get(chem_index).set(att_index, value);
	}

	/**
	 * Linear scan returning the first match; when no name matches it returns 0, so a missing field
	 * silently reads column 0.
	 */
	private int find_field_att(String chk) {
		int index = 0;
		for (int i = 0; i < att_name.size(); i++) {
			if (att_name.get(i).equals(chk)) {
				index = i;
				break;
			}
		}
		return index;
	}

	public void addSearchByName() {

		int index = find_field_att(this.getString(R.string.search_field_name));

		// The bound is UN_Number.size(), so att_data needs at least that many rows.
		for (int i = 0; i < UN_Number.size(); i++) {
			searchByName.add(att_data.get(i).get(index));
		}
	}
	
	public void addSearchByUN() {

		for (int i = 0; i < UN_Number.size(); i++) {
			searchByUN.add(UN_Number.get(i));
		}
	}
	
	public void addSearchByPhysical() {
		int index = find_field_att(this.getString(R.string.search_field_physical));

		for (int i = 0; i < UN_Number.size(); i++) {
			searchByPhysical.add(att_data.get(i).get(index));
		}
	}
	
	public void addSearchBySymptom() {
		int index = find_field_att(this.getString(R.string.search_field_symptom1));
		int index2 = find_field_att(this.getString(R.string.search_field_symptom2));
		for (int i = 0; i < UN_Number.size(); i++) {
			// Joins the two symptom columns with no separator between them.
			searchBySymptom.add(att_data.get(i).get(index)+att_data.get(i).get(index2));
		}
	}

	public void addSearchByDetail() {

		int index1, index2, index3, index4;
		index1 = find_field_att(this.getString(R.string.search_field_name));
		index2 = find_field_att(this.getString(R.string.search_field_physical));
		index3 = find_field_att(this.getString(R.string.search_field_symptom1));
		index4 = find_field_att(this.getString(R.string.search_field_symptom2));

		for (int i = 0; i < UN_Number.size(); i++) {
			String temp = "";
			for (int j = 0; j < att_name.size(); j++) {
				// Skips the four columns the other searches use; for six attributes with indices
				// 1, 2, 3, 4, columns 0 and 5 give " x y".
				if (index1 != j && index2 != j && index3 != j && index4 != j) {
					temp += " " + att_data.get(i).get(j);
				} else {
					continue;
				}
			}
			searchByDetail.add(temp);
		}
	}
	
	public void addSearchByAll() {
		for (int i = 0; i < UN_Number.size(); i++) {
			String temp = "";
			for (int j = 0; j < att_name.size(); j++) {
				// Each column is prefixed with a space, so every entry starts with one.
				temp += " " + att_data.get(i).get(j);
			}
			searchByAll.add(temp);
		}
	}
	
}

/*
 * Loads the chemical reference data from XML files in the app's private storage into the shared
 * chem_obj object, then shows the search menu. On the first creation, while flag_load_data is 0,
 * onCreate runs the loaders in a fixed order: fresh lists, attribute definitions, chemical values
 * keyed by UN number, a sort of the chemicals, the search indexes, then categories and their
 * chemical mappings. Each loader reads one file with readXml, takes its row elements and appends
 * one entry per row to parallel lists, which are then handed to chem_obj. Later creations skip
 * loading and only wire the buttons, which start the search screens.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class s3_search extends Activity implements View.OnClickListener{
	
	public String r_UN_Number = null;
	/**
	 * Parallel lists filled by the loaders: index i in every r_att_* list describes the same
	 * attribute row, and likewise for r_cata_* and r_cata_data_*. They are assigned to chem_obj by
	 * reference, so chem_obj holds these same list objects.
	 */
	private ArrayList<String> r_att_name = null;
	private ArrayList<String> r_att_type = null;
	private ArrayList<String> r_att_parent = null;
	private ArrayList<String> r_att_order = null;
	private ArrayList<String> r_att_show = null;
	private ArrayList<String> r_att_data = null;
	private ArrayList<String> r_att_id = null;
	private ArrayList<String> r_cata_id = null;
	private ArrayList<String> r_cata_name = null;
	private ArrayList<String> r_cata_type = null;
	private ArrayList<String> r_cata_parent = null;
	private ArrayList<String> r_cata_map_attr = null;
	private ArrayList<String> r_cata_order = null;
	private ArrayList<String> r_cata_show = null;
	private ArrayList<String> r_cata_data_cata_id = null;
	private ArrayList<String> r_cata_data_cata_unNumber = null;
	private ArrayList<String> r_cata_data_cata_show = null;
	public chem_obj edit_chemObj;
	
	/**
	 * Each loader overwrites this with its own row count, so after the load sequence in onCreate
	 * it holds the row count of the category-data file.
	 */
	static int  attr_count = 0 ;
	/**
	 * Tag names read from each row element; the attribute and category keys for order and show are
	 * the same strings.
	 */
	static final String KEY_ROW = "row";
	static final String KEY_att_id = "att_id";
	static final String KEY_att_name = "att_name";
	static final String KEY_att_type = "att_type";
	static final String KEY_att_parent = "att_parent";
	static final String KEY_order = "order";
	static final String KEY_show = "show";
	static final String KEY_value = "value";
	static final String KEY_un_number = "un_number";
	static final String KEY_Chem_Data = "data_chemical_data"; 
	static final String KEY_Chem_Attribute = "chemical_attribute"; 
	static final String KEY_cata_id = "category_id";
	static final String KEY_cata_name = "category_name";
	static final String KEY_cata_type = "category_type";
	static final String KEY_cata_parent = "category_parent";
	static final String KEY_cata_map_attr = "mapping_attribute";
	static final String KEY_cata_order = "order";
	static final String KEY_cata_show = "show";
	static final String KEY_cata_unNum = "un_number";
	
	/**
	 * Plain file names, looked up by readXml in the xml folder of the app's files directory.
	 */
	static final String path_chem_data = "data_chemical_data.xml"; 
	static final String path_chem_attribute = "data_chemical_attribute.xml";
	static final String path_chem_cata = "data_chemical_category.xml";
	static final String path_chem_cata_data = "data_chemical_category_data.xml";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The application context is cast to chem_obj, which holds the shared lists and
		// flag_load_data for as long as the process lives.
		edit_chemObj = (chem_obj) getApplicationContext();
		setContentView(R.layout.s3_search);
		
		// The lists must exist before addAttribute runs, and attributes must be loaded before
		// addChemData places values by attribute position.
		if (edit_chemObj.flag_load_data == 0){
			initArrayList();
			addAttribute();
			addChemData();
			ChemObjSort();
			addSearchData();
			add_cata();
		}		
		View sBtnName = findViewById(R.id.imgBtnS1);
		sBtnName.setOnClickListener(this);
		View sBtnUn = findViewById(R.id.imgBtnS2);
		sBtnUn.setOnClickListener(this);
		View sBtnCata = findViewById(R.id.imgBtnS3);
		sBtnCata.setOnClickListener(this);
		View sBtnPhysical = findViewById(R.id.imgBtnS4);
		sBtnPhysical.setOnClickListener(this);
		View sBtnSymptom = findViewById(R.id.imgBtnS5);
		sBtnSymptom.setOnClickListener(this);
		View sBtnDetail = findViewById(R.id.imgBtnS6);
		sBtnDetail.setOnClickListener(this);
		View sBtnAll = findViewById(R.id.imgBtnS7);
		sBtnAll.setOnClickListener(this);
		View title_back = findViewById(R.id.s3_search_title_back);
		title_back.setOnClickListener(this);
	}

	/**
	 * Every menu item closes the screen, whatever its id.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
			finish();
		}
		return true;
	}

	public void onClick(View evntV) {
		switch (evntV.getId()) {
		case R.id.s3_search_title_back:
			finish();
			break;
		// Every search button except the category one opens s4_s_name; they differ only in the
		// SearchOption extra.
		case R.id.imgBtnS1:
			Intent s4_s_name1 = new Intent(this,s4_s_name.class);
			s4_s_name1.putExtra("SearchOption", "By_name");
			startActivity(s4_s_name1);
			break;
		case R.id.imgBtnS2:
			Intent s4_s_UN = new Intent(this,s4_s_name.class);
			s4_s_UN.putExtra("SearchOption", "By_UN");
			startActivity(s4_s_UN);
			break;
		case R.id.imgBtnS3: 
			// Category browsing starts at the root level, with type and parent both 0.
			Intent s4_s_cata1 = new Intent(this,s4_s_cata.class);
			s4_s_cata1.putExtra("category_type","0");
			s4_s_cata1.putExtra("category_parent","0");
			s4_s_cata1.putExtra("category_element","hide");
			s4_s_cata1.putExtra("title", getString(R.string.title_s4_s_cata));
			startActivity(s4_s_cata1);
			break;
		case R.id.imgBtnS4:
			Intent s4_s_Physical = new Intent(this,s4_s_name.class);
			s4_s_Physical.putExtra("SearchOption", "By_Physical");
			startActivity(s4_s_Physical);
			break;
		case R.id.imgBtnS5:
			Intent s4_s_Symptom = new Intent(this,s4_s_name.class);
			s4_s_Symptom.putExtra("SearchOption", "By_Symptom");
			startActivity(s4_s_Symptom);
			break;
		case R.id.imgBtnS6:
			Intent s4_s_Detail = new Intent(this,s4_s_name.class);
			s4_s_Detail.putExtra("SearchOption", "By_Detail");
			startActivity(s4_s_Detail);
			break;
		case R.id.imgBtnS7:
			Intent s4_s_All = new Intent(this,s4_s_name.class);
			s4_s_All.putExtra("SearchOption", "By_All");
			startActivity(s4_s_All);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Categories load before their chemical mappings; both run after ChemObjSort has already set
	 * the load flag.
	 */
	protected void add_cata(){
		add_cata_data();
		add_cata_data_data();
	}
	
	protected void add_cata_data(){
		String chem_category_txt = readXml(path_chem_cata);
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(chem_category_txt);
		NodeList nl = doc.getElementsByTagName(KEY_ROW);
		attr_count = nl.getLength();
		
		// Each row appends to all seven lists, so the lists stay the same length whatever getValue
		// returns for a missing tag.
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			r_cata_id.add(parser.getValue(e, KEY_cata_id));
			r_cata_name.add(parser.getValue(e, KEY_cata_name));
			r_cata_type.add(parser.getValue(e, KEY_cata_type));
			r_cata_parent.add(parser.getValue(e, KEY_cata_parent));
			r_cata_map_attr.add(parser.getValue(e, KEY_cata_map_attr));
			r_cata_order.add(parser.getValue(e, KEY_cata_order));
			r_cata_show.add(parser.getValue(e, KEY_cata_show));
		}
		edit_chemObj.cata_id = r_cata_id;
		edit_chemObj.cata_name = r_cata_name;
		edit_chemObj.cata_type = r_cata_type;
		edit_chemObj.cata_parent = r_cata_parent;
		edit_chemObj.cata_map_attr = r_cata_map_attr;
		edit_chemObj.cata_order = r_cata_order;
		edit_chemObj.cata_show = r_cata_show;
	}
	
	/**
	 * Each row pairs a category id with a UN number and a show value, stored in three parallel
	 * lists.
	 */
	protected void add_cata_data_data(){
		String chem_category_data_txt = readXml(path_chem_cata_data);
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(chem_category_data_txt);
		NodeList nl = doc.getElementsByTagName(KEY_ROW);
		attr_count = nl.getLength();
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			r_cata_data_cata_id.add(parser.getValue(e, KEY_cata_id));
			r_cata_data_cata_unNumber.add(parser.getValue(e, KEY_cata_unNum));
			r_cata_data_cata_show.add(parser.getValue(e, KEY_cata_show));
		}
		edit_chemObj.cata_data_cata_id = r_cata_data_cata_id;
		edit_chemObj.cata_data_cata_unNumber = r_cata_data_cata_unNumber;
		edit_chemObj.cata_data_cata_show = r_cata_data_cata_show;
	}
	
	private void ChemObjSort(){
		// Bubble sort of the chemicals, ascending by String.compareTo on column 0 of each data
		// row. UN_Number is swapped in step so that index i still names the same chemical in both
		// lists. Example: column-0 values "b","a","c" swap at j=0 and become "a","b","c". Because
		// the comparison is on strings, "10" sorts before "9". With zero or one chemical, size()-1
		// is at most 0 and neither loop runs.
		for (int i = 0; i < edit_chemObj.UN_Number.size()-1; i++){
			for (int j = 0; j < edit_chemObj.UN_Number.size()-1; j++){
				if (edit_chemObj.att_data.get(j).get(0).compareTo(edit_chemObj.att_data.get(j+1).get(0)) > 0){
					Collections.swap(edit_chemObj.att_data, j+1, j);
					Collections.swap(edit_chemObj.UN_Number, j+1, j);
				}
			}
		}
		// Set here, before the search and category loading, so any later onCreate skips the whole
		// load.
		edit_chemObj.flag_load_data = 1;
	}
	
	/**
	 * Must run before any loader: the loaders only append, and the fields start null.
	 */
	private void initArrayList(){
		r_att_name = new ArrayList<String>();
		r_att_type = new ArrayList<String>();
		r_att_parent = new ArrayList<String>();
		r_att_order = new ArrayList<String>();
		r_att_show = new ArrayList<String>();
		r_att_data = new ArrayList<String>();
		r_att_id = new ArrayList<String>();
		r_cata_id = new ArrayList<String>();
		r_cata_name = new ArrayList<String>();
		r_cata_type = new ArrayList<String>();
		r_cata_parent = new ArrayList<String>();
		r_cata_map_attr = new ArrayList<String>();
		r_cata_order = new ArrayList<String>();
		r_cata_show = new ArrayList<String>();
		r_cata_data_cata_id = new ArrayList<String>();
		r_cata_data_cata_unNumber = new ArrayList<String>();
		r_cata_data_cata_show = new ArrayList<String>();
	}
	
	private void addSearchData(){
		// init_search runs first, then each search kind is built in turn. This happens after
		// ChemObjSort has fixed the order of UN_Number and att_data.
		edit_chemObj.init_search();
		edit_chemObj.addSearchByName();
		edit_chemObj.addSearchByUN();
		edit_chemObj.addSearchByPhysical();
		edit_chemObj.addSearchBySymptom();
		edit_chemObj.addSearchByDetail();
		edit_chemObj.addSearchByAll();
	}
	
	/**
	 * Fills parallel attribute lists, one entry per row. r_att_data gets one null per attribute
	 * and sets the size of each new chemical's data row.
	 */
	private void addAttribute(){
		
		String chem_attribute_txt = readXml(path_chem_attribute);
		
		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(chem_attribute_txt);
		NodeList nl = doc.getElementsByTagName(KEY_ROW);
		attr_count = nl.getLength();
		
		for (int i = 0; i < nl.getLength(); i++) {
			Element e = (Element) nl.item(i);
			r_att_name.add(parser.getValue(e, KEY_att_name));
			r_att_type.add(parser.getValue(e, KEY_att_type));
			r_att_parent.add(parser.getValue(e, KEY_att_parent));
			r_att_order.add(parser.getValue(e, KEY_order));
			r_att_show.add(parser.getValue(e, KEY_show));
			r_att_id.add(parser.getValue(e, KEY_att_id));
			r_att_data.add(null);
		}
		edit_chemObj.att_name = r_att_name;
		edit_chemObj.att_type = r_att_type;
		edit_chemObj.att_parent = r_att_parent;
		edit_chemObj.att_order = r_att_order;
		edit_chemObj.att_show = r_att_show;
		edit_chemObj.att_id = r_att_id;
		// A fresh UN number list is set before init_data, so the chemicals found in addChemData
		// are numbered from index 0.
		edit_chemObj.UN_Number = new ArrayList<String>();
		edit_chemObj.init_data();
	}
	
	private void addChemData(){
		
		String chem_data_txt = readXml(path_chem_data);

		XMLParser parser = new XMLParser();
		Document doc = parser.getDomElement(chem_data_txt);
		NodeList nl = doc.getElementsByTagName(KEY_ROW);
		int key;
		Element e;
		
		// Each row holds one value of one attribute for one chemical, named by its UN number.
		for (int i = 0; i < nl.getLength(); i++) {
			e = (Element) nl.item(i);
			// The chemical entry is looked up or created before the attribute check, so a row with
			// an out-of-range att_id still adds its UN number.
			int indexUn = find_index_UN_number(parser.getValue(e, KEY_un_number));
			if (indexUn != -1){
				// att_id must parse as an int and lie between 1 and the number of attributes. With
				// three attributes, ids 1 to 3 pass and ids 0 or 4 are skipped. The value is then
				// stored at the position whose att_id string matches, not at key itself.
				key = Integer.parseInt(parser.getValue(e, KEY_att_id));
				if (key <= r_att_type.size() && key > 0)
					addDataToChemObj(indexUn, find_att_id(parser.getValue(e, KEY_att_id)), parser.getValue(e, KEY_value));
			}		
		}		
	}
	
	/**
	 * Linear scan over att_id that returns the first matching position, or 0 when no id matches.
	 */
	private int find_att_id(String aId){
		int index = 0;
		for (int i = 0; i < edit_chemObj.att_name.size(); i++){
			if (aId.equals(edit_chemObj.att_id.get(i))){
				index = i;
				break;
			}
		}
		return index;
	}	
	
	private void addDataToChemObj(int index, int key, String objData){	
		edit_chemObj.set_data(index, key, objData);
	}
	
	// Returns the index of the UN number, appending a new entry when it is not yet known
	private int find_index_UN_number(String un){
		int un_cc_check = 0;
		int un_index = 0;
		// Each new chemical gets a data row from init_new_data, built from r_att_data, which holds
		// one null per attribute. The returned index is the list size before the append: 0 for the
		// first chemical, 3 when three are already known.
		if (!edit_chemObj.UN_Number.isEmpty()){
			for (int in = 0; in < edit_chemObj.UN_Number.size(); in++){
				if (edit_chemObj.UN_Number.get(in).equals(un)){
					return in;
				}
			}
			if (un_cc_check == 0){
				un_index = edit_chemObj.UN_Number.size();
				edit_chemObj.init_new_data(r_att_data);
				edit_chemObj.UN_Number.add(un);
			}
			else
				un_index = -1;
		}
		else{
			edit_chemObj.UN_Number.add(un);
			edit_chemObj.init_new_data(r_att_data);
		}
		return un_index;
	}
	
	/**
	 * Joins the file's lines with their line breaks dropped, so a file with lines "<a>" and "</a>"
	 * comes back as "<a></a>". The whole text is also written to the debug log.
	 */
	public String readXml(String fName) {
		StringBuilder total  = null;
		File myDir = getFilesDir();
		
		try {
			File xmlFile = new File(myDir+"/xml/", fName);
			InputStream xmlInputStream = new BufferedInputStream(new FileInputStream(xmlFile));
			BufferedReader r = new BufferedReader(new InputStreamReader(xmlInputStream));
			total = new StringBuilder();
			String line;
			while ((line = r.readLine()) != null) {
				total.append(line);
			}
			r.close();
			xmlInputStream.close();
			Log.d("File", "File contents: " + total);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return total.toString();
	}
}

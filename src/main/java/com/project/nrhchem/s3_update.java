/*
 * Shows the locally stored data version and last update date, asks the server for its current
 * version on a worker thread, and lets the user download fresh chemical data when the two differ.
 * initUpdate runs on every onStart and sets both flagUpdate and the update button; a click starts
 * work only when flagUpdate is 1. startProgressBar then drives runUpdateStep from a worker thread,
 * doing one download or one file write per call, while the shared updateProgress counter moves
 * from 0 to 100 in steps of 10. The last step stores the new version and date in the "load"
 * preferences, empties the cached lists in the application's chem_obj, and then returns to
 * s2_menu.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class s3_update extends Activity implements View.OnClickListener{
	
	static final String path_ttt = "webservice/xml/ttt.xml";

	private String url_host_name = "http://apphost.example/";
    private String url_app_db_ver = "http://www.chemdata.example/nrhc/webservice/appversion.php?param=app_ver";
    private String url_last_update = "http://www.chemdata.example/nrhc/webservice/appversion.php?param=last_update";
    
    private String url_data_chemical_attribute = "http://www.chemdata.example/nrhc/webservice/xml/data_chemical_attribute.xml";
    private String url_data_chemical_category = "http://www.chemdata.example/nrhc/webservice/xml/data_chemical_category.xml";
    private String url_data_chemical_category_data = "http://www.chemdata.example/nrhc/webservice/xml/data_chemical_category_data.xml";
    private String url_data_chemical_data = "http://www.chemdata.example/nrhc/webservice/xml/data_chemical_data.xml";
    
    
    private String d_title;
    private String d_data;
    
    SrcGrabber mGrabber;
	String[] tags = new String[] {
    		"ARTIST"
    	};
	String code="";
	String parsed ="";

	public chem_obj edit_chemObj;
    ImageButton img_update;
    
    /**
     * Set to 1 only when the server answered with a version that differs from the stored one;
     * onClick starts a download only at 1.
     */
    private int flagUpdate = 0;
    
    /* Shared management data */
    static SharedPreferences settings;	
    /**
     * Static, so every instance shares the same preferences and editor; both are set in onCreate,
     * which runs before onStart uses them.
     */
    static SharedPreferences.Editor pf_editor;    
    
    TextView dVer;
    TextView sVer;
    TextView dDate;    
    TextView svStat;
    TextView swName;
    TextView swVer;
    ProgressDialog progressBar;
    /**
     * Written by the progress thread and read in the posted UI runnable; it holds 0 to 100, or -1
     * after a failed step.
     */
    private int progressBarStatus = 0;
    /**
     * Created with the activity on the main thread, so runnables posted to it update the dialog on
     * the UI thread.
     */
    private Handler progressBarHandler = new Handler();
    
    /**
     * Downloaded bodies are kept here across runUpdateStep calls, because each call fetches only
     * one of them and the writes happen in later calls.
     */
    String app_db_ver;
    String app_last_update;
    String app_data_chemical_attribute;
    String app_data_chemical_category;
    String app_data_chemical_category_data;
    String app_data_chemical_data;
    
    TextView result;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);        
        
        // The application object is cast to chem_obj, which holds the parsed data lists that
        // clearChemObj empties after an update.
        edit_chemObj = (chem_obj) getApplicationContext(); 
		
		setContentView(R.layout.s3_update);
		
		dVer = (TextView) findViewById(R.id.s3_updata_txtview1);
		sVer = (TextView) findViewById(R.id.s3_updata_txtview2);
		dDate = (TextView) findViewById(R.id.s3_updata_txtview3);
		svStat = (TextView) findViewById(R.id.s3_updata_txtview4);
		swName = (TextView) findViewById(R.id.s3_updata_txtview5);
		swVer = (TextView) findViewById(R.id.s3_updata_txtview6);
		
		View title_back = findViewById(R.id.s3_update_title_back);
		View title_update = findViewById(R.id.s3_update_title_update);
        
        img_update = (ImageButton) findViewById(R.id.s3_update_title_update);
         
		title_back.setOnClickListener(this);
        title_update.setOnClickListener(this);	              
        
        //Shared_preference
        settings = getSharedPreferences("load", MODE_PRIVATE);		
		pf_editor = settings.edit();	   

	}
	
	@Override
	protected void onStart(){
		super.onStart();
			
		// Runs on every start, so returning to this screen checks the server again.
		initUpdate();		
	}
	
	private void initUpdate(){
		
		if (haveNetworkConnection()){   
					
			// These defaults apply when no update has ever been stored; a successful update
			// overwrites both keys.
			final String dbVer = settings.getString("dbVer", "1.00");
			String lastUpdate = settings.getString("lastUpdate","2012-12-15 18:13:40");
						
			dVer.setText(dbVer);
			dDate.setText(lastUpdate);
			
			// the server is asked off the UI thread, and its answer is shown on it
			new Thread(new Runnable() {
				public void run() {
					// This local shadows the app_db_ver field, which only runUpdateStep fills.
					// getHttpGet blocks for up to its timeouts, so it runs on this worker thread.
					final String app_db_ver = getHttpGet(url_app_db_ver);
					runOnUiThread(new Runnable() {
						public void run() {
							// Both branches first disable the button; the check below enables it
							// again only when a real, different version came back.
							if (app_db_ver.equals("error")) {
								sVer.setText("x.xx");
								svStat.setText(getText(R.string.s3_update_svStat_Off_txt));
								svStat.setTextColor(Color.parseColor("#ff0000"));
								img_update.setClickable(false);
								img_update.setFocusable(false);
								img_update.setBackgroundResource(R.drawable.update_x_btn);	
							
							} else {
								sVer.setText(app_db_ver);
								svStat.setText(getText(R.string.s3_update_svStat_On_txt));
								svStat.setTextColor(Color.parseColor("#00ff00"));
								img_update.setClickable(false);
								img_update.setFocusable(false);
								img_update.setBackgroundResource(R.drawable.update_x_btn);		
			
							}

							// Example: stored "1.00" and server "1.00" give flagUpdate 0 and the
							// done image, while server "1.01" gives flagUpdate 1 and a clickable
							// download button. An "error" answer keeps whatever value flagUpdate
							// already had, but the button stays unclickable.
							if (app_db_ver.equals(dbVer)) {				
								flagUpdate = 0;
								img_update.setClickable(false);
								img_update.setFocusable(false);
								img_update.setBackgroundResource(R.drawable.update_done_btn);
							} else if (!app_db_ver.equals("error")) {
								flagUpdate = 1;
								img_update.setClickable(true);	
								img_update.setFocusable(true);	
								img_update.setBackgroundResource(R.drawable.update_download_btn);
							}									
						}
					});
				}
			}).start();
		
		} else {
			// Without a Wi-Fi or mobile connection the server is not asked, and the screen shows
			// the offline state.
			sVer.setText("x.xx");
			svStat.setText(getText(R.string.s3_update_svStat_Off_txt));
			svStat.setTextColor(Color.parseColor("#ff0000"));
			img_update.setClickable(false);
			img_update.setFocusable(false);
			img_update.setBackgroundResource(R.drawable.update_x_btn);			
		}
	}
	
	private String readFromFile(String file) {
		StringBuilder total = null;
		File myDir = getFilesDir();
				
	    try {
	    	File xmlFile = new File(myDir + "/xml/", file);
	    	InputStream xmlInputStream = new BufferedInputStream(new FileInputStream(xmlFile));
	    	
	    	BufferedReader reader = new BufferedReader(new InputStreamReader(xmlInputStream));
	    	total = new StringBuilder();
	    	String line;
		    
	        while ((line = reader.readLine()) != null) {
	            total.append(line);
	        }
	        
	        reader.close();
	        xmlInputStream.close();
	        
	        Log.d("File", "File contents: " + total);
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	    }
	    
	    return total.toString();
	}
	
	/**
	 * Downloads all six resources in turn on the calling thread and writes the four XML files only
	 * if none came back as "error"; it returns "complete" or "error". A failed write returns at
	 * once, so files written before it stay replaced while the version and date keys keep their
	 * old values.
	 */
	private String updateData() {
		
		String result;
		
		String app_db_ver = getHttpGet(url_app_db_ver);
		String app_last_update = getHttpGet(url_last_update);
		
		String app_data_chemical_attribute = getHttpGet(url_data_chemical_attribute);
		String app_data_chemical_category = getHttpGet(url_data_chemical_category);
		String app_data_chemical_category_data = getHttpGet(url_data_chemical_category_data);
		String app_data_chemical_data = getHttpGet(url_data_chemical_data);
				
		String temp_err = "error";
		if (app_db_ver.equals(temp_err) || app_last_update.equals(temp_err) || app_data_chemical_attribute.equals(temp_err) || app_data_chemical_category.equals(temp_err) || app_data_chemical_category_data.equals(temp_err) || app_data_chemical_data.equals(temp_err)) {
			result = "error";
		} else {
			if (!writeXml("data_chemical_attribute.xml", app_data_chemical_attribute)) return "error";
			if (!writeXml("data_chemical_category.xml", app_data_chemical_category)) return "error";
			if (!writeXml("data_chemical_category_data.xml", app_data_chemical_category_data)) return "error";
			if (!writeXml("data_chemical_data.xml", app_data_chemical_data)) return "error";
			
			// The version and date change only after every file write has succeeded.
			pf_editor.putString("dbVer", app_db_ver);	
			pf_editor.putString("lastUpdate", app_last_update);	
			pf_editor.commit();
		
			clearChemObj();			
			
			result = "complete";
		}
		
		return result;
	}		
	
	/**
	 * Acts only when flag_load_data is 1: it resets the flag to 0 and empties every cached list,
	 * so no entries from before the update stay in the shared object.
	 */
	private void clearChemObj(){
		
		if (edit_chemObj.flag_load_data == 1) {
    		edit_chemObj.flag_load_data = 0;

    		/* chemical data */
    		edit_chemObj.att_name.clear();   
    		edit_chemObj.att_type.clear();   
    		edit_chemObj.att_parent.clear();   
    		edit_chemObj.att_order.clear();   
    		edit_chemObj.att_show.clear();     
    		edit_chemObj.UN_Number.clear();   
    		edit_chemObj.att_id.clear();
    		edit_chemObj.att_data.clear();
    		edit_chemObj.searchByName.clear();		    
    		edit_chemObj.searchByUN.clear();
    		edit_chemObj.searchByPhysical.clear();
    		edit_chemObj.searchBySymptom.clear();
    		edit_chemObj.searchByDetail.clear();		    
    		edit_chemObj.searchByAll.clear();
    		
    		/* category data */    		
    		edit_chemObj.cata_id.clear();		    
    		edit_chemObj.cata_name.clear();
    		edit_chemObj.cata_type.clear();
    		edit_chemObj.cata_parent.clear();
    		edit_chemObj.cata_map_attr.clear();
    		edit_chemObj.cata_order.clear();
    		edit_chemObj.cata_show.clear();
    		    
    		edit_chemObj.cata_data_cata_id.clear();
    		edit_chemObj.cata_data_cata_unNumber.clear();
    		// This one is set to null rather than cleared, so code that reads it must not run
    		// before it is assigned again.
    		edit_chemObj.cata_data_cata_show = null;		    		
    	}	
	}
	
	/**
	 * Overwrites filesDir/xml/fName with the text encoded in the platform default charset.
	 * FileOutputStream does not create the xml directory, so a missing directory, like any other
	 * exception, makes this return false.
	 */
	public boolean writeXml(String fName, String data) {
	     File myDir = getFilesDir();
	    
	    try {
	        File xmlFile = new File(myDir + "/xml/", fName);
	        FileOutputStream outputStream = new FileOutputStream(xmlFile);
	        outputStream.write(data.getBytes());
	        outputStream.close();
	    }
	    catch(Exception e) {
	        e.printStackTrace();
	        return false;
	    }
	    return true;
	}
	
	/**
	 * Reads an asset whole into a buffer sized by available() and decodes it with the default
	 * charset; it returns null if the asset cannot be opened or read.
	 */
	public String readXml(String fName) {
		AssetManager assetManager = getAssets();
		InputStream input;
		String text = null;
		
		try {
			input = assetManager.open(fName);
			
			int size = input.available();
			byte[] buffer = new byte[size];
			input.read(buffer);
			input.close();

			// byte buffer into a string
			text = new String(buffer);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return text;		
	}
	
	/**
	 * Blocking GET that returns the body with line breaks removed. It returns the string "error"
	 * on a non-200 status, a timeout or any I/O failure. Callers test for that value, so a body
	 * that is exactly "error" also counts as a failure.
	 */
	public String getHttpGet(String url_name){
		StringBuilder result = new StringBuilder();
		
	    // Milliseconds: 3 s are allowed to connect, then 5 s between reads.
	    int timeoutConnection = 3000;
	    int timeoutSocket = 5000;
	    HttpParams httpParameters = new BasicHttpParams();
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    
        HttpClient client = new DefaultHttpClient(httpParameters);
		HttpGet httpGet = new HttpGet(url_name);

		try {
			HttpResponse response = client.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();
			 int status = statusLine.getStatusCode();
			 
			 if(status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(content));
				String line = null;
				
				while ((line = reader.readLine()) != null) {
					result.append(line);
				}
			} else {
				Log.e("Log", "Failed to download result..");
				return "error";
			} 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return "error";
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			return "error";
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
			return "error";
		} catch (IOException e) {
			e.printStackTrace();
			return "error";
		} finally {
			// Runs on every path, including the early "error" returns, so each call's client
			// always shuts down its connection manager.
			client.getConnectionManager().shutdown();
		}
		
		return result.toString();
		
	}
	
    /* If a menu item is selected */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Any menu item closes the screen.
    	finish();    
    	return true;
    }
	
	/**
	 * True if any network reported as WIFI or MOBILE is connected; other network types do not
	 * count.
	 */
	private boolean haveNetworkConnection() {
	    boolean haveConnectedWifi = false;
	    boolean haveConnectedMobile = false;

	    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	    for (NetworkInfo ni : netInfo) {
	        if (ni.getTypeName().equalsIgnoreCase("WIFI"))
	            if (ni.isConnected())
	                haveConnectedWifi = true;
	        if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
	            if (ni.isConnected())
	                haveConnectedMobile = true;
	    }
	    
	    return haveConnectedWifi || haveConnectedMobile;
	}	
	
	@Override
	public void onClick(View evntV) {
		switch (evntV.getId()){
		case R.id.s3_update_title_back:
			finish();
			break;		
			
		case R.id.s3_update_title_update:
			
			if (flagUpdate == 1) {
				// Reset so that a second click starts again from the first download instead of
				// from 100.
				updateProgress = 0;
				startProgressBar(evntV);
			}
			break;			
		}
	}
	
	private void startProgressBar(View v){
		// prepare for a progress bar dialog
        progressBar = new ProgressDialog(v.getContext());
        // The dialog cannot be cancelled, so it stays until the worker thread dismisses it.
        progressBar.setCancelable(false);
        progressBar.setMessage("File Updating ...");
        progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        progressBar.show();
        //reset progress bar status
        progressBarStatus = 0;
        
        new Thread(new Runnable() {
            public void run() {
                // Ten steps in all: six downloads take the status to 60 and four writes take it to
                // 100. Each step is followed by a 1 s pause, so a full update takes at least ten
                // seconds plus the download time.
                while (progressBarStatus < 100) {
                    // run the next update step
                    progressBarStatus = runUpdateStep();

                    // a failed download ends the update
                    if (progressBarStatus < 0) {
                        // On failure the dialog closes and this screen stays open; flagUpdate is
                        // still 1, so the user can try again.
                        progressBar.dismiss();
                        return;
                    }
 
                    try {
                        // sleep 1 second
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
 
                    // Update the progress bar
                    progressBarHandler.post(new Runnable() {
                        public void run() {
                            progressBar.setProgress(progressBarStatus);
                        }
                    });
                }
 
                // all files are downloaded and written
                if (progressBarStatus >= 100) {
                	
                	try {
                		// sleep 2 seconds
                		Thread.sleep(2000);
                	} catch (InterruptedException e) {
                		e.printStackTrace();
                	}
                		// close the progress bar dialog
                		progressBar.dismiss();   
                		
            			// NEW_TASK with CLEAR_TOP brings up s2_menu and removes any activities
            			// above an existing s2_menu in its task; finish() closes this screen
            			// either way.
            			Intent s2 = new Intent(getBaseContext(),s2_menu.class);
            			s2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            			startActivity(s2);
            			finish();
                	}              
            }
        }).start();		
	}
	
    int updateProgress = 0;
	/**
	 * Does one unit of the update per call, chosen by updateProgress, and returns the new value or
	 * -1. Values 0 to 50 each fetch one resource. From 60 on, all six results are checked before
	 * every write, so an error in any download stops the update before any file is touched.
	 */
	private int runUpdateStep() {
		
		String temp_err = "error";
		
		if (updateProgress == 0) {
			app_db_ver = getHttpGet(url_app_db_ver);
			updateProgress += 10;
		} else if (updateProgress == 10) {
			app_last_update = getHttpGet(url_last_update);
			updateProgress += 10;
		} else if (updateProgress == 20) {
			app_data_chemical_attribute = getHttpGet(url_data_chemical_attribute);
			updateProgress += 10;
		} else if (updateProgress == 30) {
			app_data_chemical_category = getHttpGet(url_data_chemical_category);
			updateProgress += 10;
		} else if (updateProgress == 40) {
			app_data_chemical_category_data = getHttpGet(url_data_chemical_category_data);
			updateProgress += 10;
		} else if (updateProgress == 50) {
			app_data_chemical_data = getHttpGet(url_data_chemical_data);			
			updateProgress += 10;
		} else if (updateProgress > 50){			
			
			if (app_db_ver.equals(temp_err) || app_last_update.equals(temp_err) || app_data_chemical_attribute.equals(temp_err) || app_data_chemical_category.equals(temp_err) || app_data_chemical_category_data.equals(temp_err) || app_data_chemical_data.equals(temp_err)) {
				return -1;	
			} else {
				
				// Writes go in a fixed order. A failing write returns -1 and leaves the files
				// already written in place, and the version keys are stored only at 90.
				if (updateProgress == 60) {
					if (!writeXml("data_chemical_attribute.xml", app_data_chemical_attribute)) return -1;		
					updateProgress += 10;										
				} else if (updateProgress == 70) {
					if (!writeXml("data_chemical_category.xml", app_data_chemical_category)) return -1;	
					updateProgress += 10;					
				} else if (updateProgress == 80) {
					if (!writeXml("data_chemical_category_data.xml", app_data_chemical_category_data)) return -1;	
					updateProgress += 10;					
				} else if (updateProgress == 90) {				
					if (!writeXml("data_chemical_data.xml", app_data_chemical_data)) return -1;						
					
					pf_editor.putString("dbVer", app_db_ver);	
					pf_editor.putString("lastUpdate", app_last_update);	
					pf_editor.commit();
				
					// The cached lists are cleared only at the final step, after the preferences
					// are committed.
					clearChemObj();		
					updateProgress += 10;											
				}
			}		
		}
			
		return updateProgress;
	}
	
}

/*
 * Lets the user type a title and a suggestion and posts both, together with a phone id, as a
 * URL-encoded form to a web endpoint, then shows the outcome in a dialog. Send first checks for a
 * connected Wi-Fi or mobile network and for non-empty fields. It then copies the text into d_title
 * and d_data, runs postData on a new thread and shows the result on the UI thread. Confirming that
 * result dialog closes the screen.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class s3_suggestion extends Activity implements View.OnClickListener{

	TextView s3_txt;
	private EditText Title;
	private EditText Suggestion;
	/**
	 * Sent as phone_id: the TelephonyManager device id with "android " in front.
	 */
	private String android_id;
	/**
	 * Set in send before the worker thread starts; postData reads them on that thread.
	 */
	private String d_title;
	private String d_data;
	private static String Url = "http://www.chem-service.example/nrhc/webservice/suggestion_FN.php";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.s3_suggestion);

		s3_txt = (TextView)findViewById(R.id.s3_sug_txt);
		Title = (EditText) findViewById(R.id.s3_edit_txt_title);	
		Suggestion = (EditText) findViewById(R.id.s3_edit_txt_data);
		TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		android_id = "android "+tManager.getDeviceId(); 
		
		// The keyboard starts hidden; each later click in onClick toggles it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		View sug_bth = findViewById(R.id.s3_sug_layout);
		sug_bth.setOnClickListener(this);
		View titel_back_bth = findViewById(R.id.s3_sug_titel_back);
		titel_back_bth.setOnClickListener(this);
		View titel_send_bth = findViewById(R.id.s3_sug_titel_send);
		titel_send_bth.setOnClickListener(this);
		s3_txt.clearFocus();
	}
	
	/**
	 * Returns the dialog text. That is the success string on HTTP 200, and the protocol-error
	 * string on any other status or on a ClientProtocolException. Either timeout gives "error",
	 * and other I/O failures give the I/O-error string. The connect timeout is 3000 ms and the
	 * read timeout 5000 ms.
	 */
	public String postData(){
		String postStat = null;
		String dataSend_complete = getResources().getString(R.string.s3_sug_send_data_complete);
		HttpResponse response;
		HttpParams httpParameters = new BasicHttpParams();
		int timeoutConnection = 3000;	
		int timeoutSocket = 5000;		
		HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		HttpClient httpclient = new DefaultHttpClient(httpParameters);
		HttpPost httppost = new HttpPost(Url);

		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("phone_id",android_id));
			nameValuePairs.add(new BasicNameValuePair("title",d_title));
			nameValuePairs.add(new BasicNameValuePair("suggestion",d_data));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// Both timeout exceptions are IOException subclasses, so their catch clauses must come
			// before the IOException one or the compiler rejects that clause as unreachable.
			response = httpclient.execute(httppost);
			StatusLine statusLine = response.getStatusLine();
			if (statusLine.getStatusCode() == HttpStatus.SC_OK)
				postStat = dataSend_complete;
			else
				postStat = getResources().getString(R.string.s3_sug_send_data_protocol_err);
		}
		catch (ClientProtocolException e) {
			postStat = getResources().getString(R.string.s3_sug_send_data_protocol_err);
		}
		catch (SocketTimeoutException e) {
			e.printStackTrace();	
			postStat = "error";
		} 
		catch (ConnectTimeoutException e) {				
			e.printStackTrace();	
			postStat = "error";
		}
		catch (IOException e) {
			postStat = getResources().getString(R.string.s3_sug_send_data_io_err);
		}
		// Each call builds its own client, so its connection manager is shut down before the
		// method returns.
		httpclient.getConnectionManager().shutdown();

		return postStat;
	}

	/**
	 * Does nothing with the item; returning true marks every item as handled.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		default:
		}
		return true;
	}
	
	private void send(){		
		if(haveNetworkConnection()){
			final AlertDialog.Builder dDialog = new AlertDialog.Builder(this);
			// Both fields must be non-empty; text made only of spaces still passes this check.
			if (!Title.getText().toString().equals("") && !Suggestion.getText().toString().equals("")){
			
				d_title = Title.getText().toString();
				d_data = Suggestion.getText().toString();
				// the suggestion is sent off the UI thread, and the answer is shown on it
				new Thread(new Runnable() {
					public void run() {
						final String sendLog = postData();
						runOnUiThread(new Runnable() {
							public void run() {
								dDialog.setTitle(getText(R.string.s3_suggestion_notify_txt));
								dDialog.setIcon(R.drawable.notification_suggestion);
								dDialog.setMessage(sendLog);
								dDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,	int which) {
										finish();
									}
								});
								// a screen closed while the suggestion was sent has no window for the dialog
								if (!isFinishing())
									dDialog.show();
							}
						});
					}
				}).start();
			}
			else{
				dDialog.setTitle(getText(R.string.s3_suggestion_notify_txt));
				dDialog.setIcon(R.drawable.notification_suggestion);
				dDialog.setMessage(getResources().getString(R.string.s3_sug_send_data_empty));
				dDialog.setPositiveButton("Ok", null);
				dDialog.show();
			}
		}
		else{
			// The no-network dialog reuses the empty-input message, and the no-connection notice
			// appears only as the button label.
			AlertDialog.Builder dDialog = new AlertDialog.Builder(this);
			dDialog.setTitle(getText(R.string.s3_suggestion_notify_txt));
			dDialog.setIcon(R.drawable.notification_suggestion);
			dDialog.setMessage(getResources().getString(R.string.s3_sug_send_data_empty));
			dDialog.setPositiveButton("No Network Connection!!!", null);
			dDialog.show();
		}
	}
	
	/**
	 * True when any network of type WIFI or MOBILE is connected; other types are ignored, and an
	 * empty array gives false.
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

	public void onClick(View evntV) {
		s3_txt.clearFocus();
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		// Every click, including one on the layout itself, toggles the keyboard before the view id
		// is dispatched.
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,0);
		switch(evntV.getId()){
		case R.id.s3_sug_titel_back:
			finish();
			break;
		case R.id.s3_sug_titel_send:
			send();
			break;
		default:
			break;
		}		
	}
}

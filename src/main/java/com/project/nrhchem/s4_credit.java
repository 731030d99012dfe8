/*
 * Shows the credit layout without a title bar; tapping the back view finishes the activity.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class s4_credit extends Activity implements View.OnClickListener{
	 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 requestWindowFeature(Window.FEATURE_NO_TITLE);           
		 
		 setContentView(R.layout.s4_credit);
		 
		 View title_back = findViewById(R.id.s4_credit_title_back);         
		 title_back.setOnClickListener(this);
		 
	}
	
	/**
	 * Any registered click closes the screen, and only the back view is registered.
	 */
	public void onClick(View v){
		finish();
	}
}

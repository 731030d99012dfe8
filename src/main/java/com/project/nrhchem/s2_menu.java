/*
 * Shows the main menu without a title bar and sends each of its five buttons to the screen it
 * opens. The activity is the one click listener for all of them, so onClick tells the buttons
 * apart by view id.
 */
package com.project.nrhchem;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The main menu: opens the search menu, the questionnaire, the suggestion form, the data update
 * and the credits.
 */
public class s2_menu extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, because Android throws if a
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.s2_menu);

		findViewById(R.id.s2_btn_search).setOnClickListener(this);
		findViewById(R.id.s2_btn_question).setOnClickListener(this);
		findViewById(R.id.s2_btn_suggestion).setOnClickListener(this);
		findViewById(R.id.s2_btn_update).setOnClickListener(this);
		findViewById(R.id.s2_btn_credit).setOnClickListener(this);
	}

	public void onClick(View evntV) {
		// A click from any other id does nothing. The menu never calls finish, so it stays under
		// each screen it starts.
		switch (evntV.getId()) {
		case R.id.s2_btn_search:
			startActivity(new Intent(this, s3_search.class));
			break;
		case R.id.s2_btn_question:
			startActivity(new Intent(this, s3_question.class));
			break;
		case R.id.s2_btn_suggestion:
			startActivity(new Intent(this, s3_suggestion.class));
			break;
		case R.id.s2_btn_update:
			startActivity(new Intent(this, s3_update.class));
			break;
		case R.id.s2_btn_credit:
			startActivity(new Intent(this, s4_credit.class));
			break;
		}
	}
}

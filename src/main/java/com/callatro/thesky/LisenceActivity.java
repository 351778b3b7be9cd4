/*
 * Shows the legal string in the legal TextView of the settings layout, over the bkcolor
 * background; that layout must hold a TextView with that id.
 */
package com.callatro.thesky;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Licence screen: the layout settings with the legal text in its TextView.
 */
public class LisenceActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		
		TextView legal = findViewById(R.id.legal);
		legal.setText(R.string.legal);
		
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bkcolor));
	}
		
}

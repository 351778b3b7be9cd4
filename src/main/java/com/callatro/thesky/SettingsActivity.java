/*
 * Shows a one-entry preference screen built in code. Tapping the entry opens AboutActivity, which
 * in turn leads on to LisenceActivity. onCreate installs the screen and then sets the window
 * background.
 */
package com.callatro.thesky;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class SettingsActivity extends PreferenceActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		this.setPreferenceScreen(create());
		
		getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.bkcolor));
	}
	
	private PreferenceScreen create() 
	{
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        
        // sub-preference
        Preference pref = new Preference(this);
        pref.setTitle(getString(R.string.about));
        root.addPreference(pref);

        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent aboutIntent = new Intent();
				aboutIntent.setClass(SettingsActivity.this, AboutActivity.class);
				startActivity(aboutIntent);
				// Returning false marks the click as not consumed, so the preference's default
				// handling still runs after the activity is launched.
				return false;
			}
		});
        
        return root;
    }
		
}

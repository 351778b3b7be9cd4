/*
 * Shows a one-entry preference screen built in code. Tapping the entry opens LisenceActivity.
 * onCreate installs the screen from create() and then sets the window background.
 */
package com.callatro.thesky;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

public class AboutActivity extends PreferenceActivity 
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
        pref.setTitle(getString(R.string.lisence));
        root.addPreference(pref);
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() 
        {
			@Override
			public boolean onPreferenceClick(Preference preference) 
			{
				Intent lisenceIntent = new Intent();
				lisenceIntent.setClass(AboutActivity.this, LisenceActivity.class);
				startActivity(lisenceIntent);
				// Returning false reports the click as not consumed, so the preference's default
				// click handling still runs after the activity is started.
				return false;
			}
		});
        
        return root;
    }
		
}

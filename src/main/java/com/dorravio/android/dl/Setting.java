/*
 * A settings screen hosted inside a ScrollableTabActivity, with spinners for language, colour,
 * plus/minus layout and update type. Their starting positions are parsed from ConnectionTool's
 * string fields. Each listener ignores its first callback, then writes all positions back through
 * ConnectionTool.changeSetting. A language change also switches the locale, tells the trade server
 * the new language code when trading is present, and asks the parent to rebuild. The "from" extra
 * set to "home" hides the colour and plus/minus rows and sends the return button back to Home.
 */
package com.dorravio.android.dl;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorravio.android.ConnectionTool;
import com.dorravio.android.Home;
import com.dorravio.android.R;
import com.dorravio.android.ScrollableTabActivity;
import com.telvezo.util.Util;

public class Setting extends Activity {
    
	ArrayAdapter<CharSequence> adapter;
    Spinner setting_language;
    Spinner setting_color;
    Spinner setting_plusandminus;
    Spinner setting_update;
    Button setting_logout;
    Button setting_disclaimer;
    TextView setting_update_title;
    TextView setting_color_title;
    TextView setting_plusandminus_title;
    /**
     * The intent's "from" extra; it is null when the extra is absent, which is why every use
     * checks for null first.
     */
    String param;
    
    /**
     * Reset to true in onCreate; a listener's first callback comes from the initial setSelection
     * and is swallowed, so opening the screen does not rewrite the stored settings.
     */
    boolean setting_languageIsFirst;
    boolean setting_colorIsFirst;
    boolean setting_plusandminusIsFirst;
    boolean setting_updateIsFirst;
    LayoutInflater inflater;
    
    Button newsContent_returnbutton;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("Setting", "onCreate");
        setContentView(R.layout.setting);
        param = getIntent().getStringExtra("from");
        
        setting_languageIsFirst = true;
        setting_colorIsFirst = true;
        setting_plusandminusIsFirst = true;
        setting_updateIsFirst = true;
        
        setting_language = (Spinner) findViewById(R.id.setting_language);
        setting_color = (Spinner) findViewById(R.id.setting_color);
        setting_plusandminus = (Spinner) findViewById(R.id.setting_plusandminus);
        setting_update = (Spinner) findViewById(R.id.setting_update);
        setting_logout = (Button) findViewById(R.id.setting_logout);
        setting_disclaimer = (Button) findViewById(R.id.setting_disclaimer);
        
        setting_update_title = (TextView) findViewById(R.id.setting_update_title);
        setting_color_title = (TextView) findViewById(R.id.setting_color_title);
        setting_plusandminus_title = (TextView) findViewById(R.id.setting_plusandminus_title);
        
        setting_update_title.setVisibility(View.GONE);
        
        // The adapter field is reused for each spinner, so after onCreate it holds only the last
        // one created.
        adapter = ArrayAdapter.createFromResource(this, R.array.setting_language, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setting_language.setAdapter(adapter);

        adapter = ArrayAdapter.createFromResource(this, R.array.setting_color, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setting_color.setAdapter(adapter);
        
        adapter = ArrayAdapter.createFromResource(this, R.array.setting_update, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        
        adapter = ArrayAdapter.createFromResource(this, R.array.setting_plusandminus, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        setting_plusandminus.setAdapter(adapter);
        
        // The global settings hold positions as decimal strings, e.g. "1" selects the second
        // entry; a non-numeric value throws NumberFormatException here.
        setting_language.setSelection(Integer.parseInt(ConnectionTool.globalLan));
        setting_color.setSelection(Integer.parseInt(ConnectionTool.arrowColor));
        setting_update.setSelection(Integer.parseInt(ConnectionTool.updateType));
        setting_plusandminus.setSelection(Integer.parseInt(ConnectionTool.plusMinusLayout));
        
        setting_update.setVisibility(View.GONE);
        
        setting_disclaimer.setVisibility(View.GONE);
        
        // The logout button stays visible only when a user product id is set.
        if(ConnectionTool.userProductId.equals("")){
        	setting_logout.setVisibility(View.GONE);
        }
        
        ((LinearLayout.LayoutParams)setting_logout.getLayoutParams()).leftMargin = 0;
        
        inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        
        
        setting_language.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (setting_languageIsFirst) {
					setting_languageIsFirst = false;
				}
				else {
					Log.e("setting_language onItemSelected", "yes");
					// changeSetting takes the positions in the order language, colour, update,
					// plus/minus, so each listener puts its own new position in its slot and reads
					// the other three from their spinners.
					ConnectionTool.changeSetting(position, setting_color.getSelectedItemPosition(), setting_update.getSelectedItemPosition(), setting_plusandminus.getSelectedItemPosition());
					ConnectionTool.changeLan(getBaseContext(), position);
					//保存语言
					if (ConnectionTool.isContainTrade) {
						getSharedPreferences("PrefsETrade", MODE_PRIVATE);
						String sessionId = ConnectionTool.loginDataMap.get("sessionId");
						// getLanguage reads ConnectionTool.globalLan at this point, so the code
						// sent depends on the value the two calls above leave there.
						Util.changeLanguage(getResources(), sessionId, getLanguage());
					}
					
					// The parent is told to rebuild either way; when no one is logged in it also
					// gets "from|home".
					if (ConnectionTool.isLoginOn) {
						((ScrollableTabActivity)getParent()).forSettingOnly(false);
					}else{
						((ScrollableTabActivity)getParent()).forSettingOnly(false, "from|home");
					}
					
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        setting_color.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (setting_colorIsFirst) {
					setting_colorIsFirst = false;
				}
				else {
					Log.e("setting_color onItemSelected", "yes");
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(), position, setting_update.getSelectedItemPosition(), setting_plusandminus.getSelectedItemPosition());
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        setting_plusandminus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				if (setting_plusandminusIsFirst) {
					setting_plusandminusIsFirst = false;
				}
				else {
					Log.e("setting_plusandminus onItemSelected", "yes");
					ConnectionTool.changeSetting(setting_language.getSelectedItemPosition(), setting_color.getSelectedItemPosition(), setting_update.getSelectedItemPosition(), position);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
        
        setting_logout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((ScrollableTabActivity)getParent()).openLogoutDialogForBack();
			}
		});
        
        newsContent_returnbutton = ((Button)findViewById(R.id.newsContent_returnbutton));
        newsContent_returnbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Matches the hide logic below: a screen opened from home returns to Home, any
				// other returns to the previous page.
				if (param != null && param.equals("home")) {
					((ScrollableTabActivity)getParent()).forBackPage(Home.class);
				}else{
					((ScrollableTabActivity)getParent()).forMoreBackPage();
				}
				
			}
		});
        
        // Opened from home, only the language row is shown, because the update row and disclaimer
        // were hidden above.
        if (param != null && param.equals("home")) {
        	setting_color.setVisibility(View.GONE);
            setting_plusandminus.setVisibility(View.GONE);
            setting_color_title.setVisibility(View.GONE);
            setting_plusandminus_title.setVisibility(View.GONE);
		}
        
    }
    
    /**
     * Maps the stored language position to a one-letter code: 0 gives "B", 1 "G", 2 "E", and any
     * other position keeps the default "B".
     */
    private String getLanguage() {
    	int selectPosi = Integer.parseInt(ConnectionTool.globalLan);
    	String selectLan = "B";
        switch (selectPosi) {
	        case 0:
	            selectLan = "B";
	            break;
	        case 1:
	            selectLan = "G";
	            break;
	        case 2:
	            selectLan = "E";
	            break;
        }
        return selectLan;
	}

	/**
	 * Logs and defers to the superclass only; all setup happens in onCreate.
	 */
	@Override
    protected void onResume() {
		Log.e("Setting", "onResume");
		super.onResume();
    }
}

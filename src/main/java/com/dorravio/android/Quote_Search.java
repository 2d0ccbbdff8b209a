/*
 * Lets the user pick a stock code by typing it or by tapping a past search, then opens the quote
 * screen for it. Each path stores the code in ConnectionTool.searching_code, starts
 * ScrollableTabActivity with FLAG_ACTIVITY_CLEAR_TOP and a "from_quote_search" extra, and closes
 * this screen.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.talrotia.utilities.StockFormatter;

public class Quote_Search extends Activity{

	EditText quote_search_inputcode;
	ImageButton quote_search_button;
	ListView quote_search_listview;
	String[] array;
	SharedPreferences pref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.quote_search);
		quote_search_inputcode = (EditText)findViewById(R.id.quote_search_inputcode);
		quote_search_button = (ImageButton)findViewById(R.id.quote_search_button);
		// The code field takes numbers only.
		quote_search_inputcode.setInputType(InputType.TYPE_CLASS_NUMBER);

		quote_search_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = quote_search_inputcode.getText().toString(); 
				// An empty field does nothing, so the search screen stays open.
				if(!code.equals("")){
					ConnectionTool.searching_code = code;
					Intent intent = new Intent(Quote_Search.this,ScrollableTabActivity.class);
					intent.putExtra("from_quote_search", "true");
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}
		});

		quote_search_inputcode.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter works like the search button; returning false lets the key event carry on
				// to its default handling.
				if( (event.getAction() == KeyEvent.ACTION_DOWN) && 
						(event.getKeyCode() == KeyEvent.KEYCODE_ENTER) )
				{
					// Perform action on key press
					String code = quote_search_inputcode.getText().toString(); 
					if(!code.equals("")){
						ConnectionTool.searching_code = code;
						Intent intent = new Intent(Quote_Search.this,ScrollableTabActivity.class);
						intent.putExtra("from_quote_search", "true");
						intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
				return false;
			}
		});

		quote_search_listview = (ListView)findViewById(R.id.quote_search_listview);
		// Each row shows the formatted code, two spaces and the name stored for that code, in the
		// same order as searchCodeHistory.
		array = new String[ConnectionTool.searchCodeHistory.size()];
		for(int i=0;i<ConnectionTool.searchCodeHistory.size();i++){
			array[i] = StockFormatter.formatCode(ConnectionTool.searchCodeHistory.get(i))+"  "+ConnectionTool.searchNameHistory.get(ConnectionTool.searchCodeHistory.get(i));
		}
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.layout.quote_search_text,array);
		quote_search_listview.setAdapter(arrayAdapter);
		quote_search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The tapped position indexes searchCodeHistory directly, which is right only
				// because the rows were built in that list's order.
				String code =ConnectionTool.searchCodeHistory.get(arg2);
				ConnectionTool.searching_code = code;
				Intent intent = new Intent(Quote_Search.this,ScrollableTabActivity.class);
				intent.putExtra("from_quote_search", "true");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}

		});
	}
}

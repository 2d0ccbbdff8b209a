/*
 * Shows a numeric keypad in a popup that edits a caller-supplied EditText and reports a validated
 * stock code through OnChangeListener. Digit keys append up to five or six characters. Backspace
 * deletes the selection, or the character before the cursor. Search checks and normalises the
 * text, calls onChange, and then calls onDismiss unless the lock is on. None of the key handlers
 * call dismiss() on the popup; search and close leave that to the listener.
 */
package com.talrotia.components;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.global.MQS;
import com.talrotia.storage.staticdata.DataLoadScreen;
import com.talrotia.utilities.StockFormatter;

public class KeyboardPopupWindow extends PopupWindow {
	public interface OnChangeListener {
		void onChange(String sml);
		void onDismiss();
	}
	private View view;
	Button keyboard_btn1;
	Button keyboard_btn2;
	Button keyboard_btn3;
	Button keyboard_btn4;
	Button keyboard_btn5;
	Button keyboard_btn6;
	Button keyboard_btn7;
	Button keyboard_btn8;
	Button keyboard_btn9;
	Button keyboard_btn0;
	Button keyboard_btn_back;
	Button keyboard_btn_search;
	EditText searchEdit;
	ImageView keyboard_dismiss;
	ImageView keyboard_lock;
	LayoutInflater inflater;
	ImageView btn_close;
	String fromClass;
	Intent intent;
	boolean isLock;
	boolean is5digit;
	OnChangeListener mCallback;

	public KeyboardPopupWindow(OnChangeListener fragment, EditText edit, boolean isShowLockBtn, boolean isDualQuote) {
		super(MQS.overall_context);
		mCallback = fragment;
		searchEdit = edit;
		inflater =  (LayoutInflater) MQS.overall_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view =inflater.inflate(R.layout.keyboard_layout, null);
		
		setContentView(view);
		setInputMethodMode(INPUT_METHOD_FROM_FOCUSABLE);
		setWidth(LayoutParams.FILL_PARENT);
		// Height is 250 scaled by density and MQS.resize. initView must run before the lock key's
		// visibility is set, because initView looks the views up.
		setHeight((int)(250*MQS.density*MQS.resize));
		setAnimationStyle(1);
		initView();
		
		if(!isShowLockBtn){
			keyboard_lock.setVisibility(View.GONE);
		}
		// Five-digit entry is forced when the user is not logged in or MQS reports no A-share
		// type; otherwise isDualQuote decides.
		is5digit = isDualQuote;
		if(!MQS.isLoginOn){
			is5digit = true;
		}
		if(MQS.getAShareType()==MQS.AShare_Type.ASHARE_NONE){
			is5digit = true;
		}
	}
	private void initView() {
		keyboard_btn1 = (Button) view.findViewById(R.id.keyboard_1);
		keyboard_btn2 = (Button) view.findViewById(R.id.keyboard_2);
		keyboard_btn3 = (Button) view.findViewById(R.id.keyboard_3);
		keyboard_btn4 = (Button) view.findViewById(R.id.keyboard_4);
		keyboard_btn5 = (Button) view.findViewById(R.id.keyboard_5);
		keyboard_btn6 = (Button) view.findViewById(R.id.keyboard_6);
		keyboard_btn7 = (Button) view.findViewById(R.id.keyboard_7);
		keyboard_btn8 = (Button) view.findViewById(R.id.keyboard_8);
		keyboard_btn9 = (Button) view.findViewById(R.id.keyboard_9);
		keyboard_btn0 = (Button) view.findViewById(R.id.keyboard_0);
		keyboard_btn_back = (Button) view.findViewById(R.id.keyboard_back);
		keyboard_btn_search = (Button) view.findViewById(R.id.keyboard_search);
		keyboard_dismiss = (ImageView) view.findViewById(R.id.keyboard_dismiss);
		keyboard_lock = (ImageView) view.findViewById(R.id.keyboard_lock);
		// The array is ordered so that each button's index equals its digit, which the captured j
		// then appends.
		Button[] numbtn = {keyboard_btn0,keyboard_btn1,keyboard_btn2,keyboard_btn3,keyboard_btn4,keyboard_btn5,keyboard_btn6,keyboard_btn7,keyboard_btn8,keyboard_btn9};
		for(int i=0;i<numbtn.length;i++){
			final int j=i;
			numbtn[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The limit is 5 characters when is5digit is set, else 6; presses past it are
					// ignored.
					if (is5digit?searchEdit.getText().length()<5:searchEdit.getText().length()<6) {
						searchEdit.append(String.valueOf(j));
					}
				}
			});
		}
		keyboard_btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int st = searchEdit.getSelectionStart();
				int end = searchEdit.getSelectionEnd();
				if (st == end) {
					if (st > 0)
						searchEdit.getText().delete(st - 1, end);
				} else {
					searchEdit.getText().delete(st, end);
				}
			}
		});
		keyboard_btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean parseFailed = false;
				if(searchEdit.length()<=0){
					Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.keyboard_emptycode), Toast.LENGTH_SHORT).show();
				}else{
					try{
						// Zero in any form, such as "000", is rejected and the text is left as
						// typed. Text that does not parse as a long is rejected the same way.
						if (Long.parseLong(searchEdit.getText().toString())==0) {
							Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.keyboard_errorcode), Toast.LENGTH_SHORT).show();
							return;
						}
					}catch(Exception e){
						parseFailed = true;
					}
					if (parseFailed) {
						Toast.makeText(MQS.overall_context, MQS.overall_resources.getString(R.string.keyboard_errorcode), Toast.LENGTH_SHORT).show();
					}else{
						if (mCallback != null) {
							// Parsing as an int drops leading zeros: "000700" becomes "700", which
							// then takes the non-six-digit branch.
							int value = Integer.parseInt(searchEdit.getText().toString());
							String code = String.valueOf(value);
							
							// A six-digit code is sent only if DataLoadScreen.isAShareCode accepts
							// it, after being formatted and prefixed with "SH.". Otherwise nothing
							// is sent, but the field is still cleared.
							if(code.length()==6){
								boolean isAShareCode = DataLoadScreen.isAShareCode(code);
								if(isAShareCode){
									code = StockFormatter.formatAShareCode(code);
									code="SH."+code;
									mCallback.onChange(code);
									if(!isLock)
										mCallback.onDismiss();
								}
							}else{
								mCallback.onChange(code);
								if(!isLock)
									mCallback.onDismiss();
							}
						}
						// The field is cleared after every accepted entry, even when no listener
						// is set.
						searchEdit.setText("");
					}
				}
			
			}
		});
		keyboard_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCallback.onDismiss();
			}
		});
		keyboard_lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isLock) {
					keyboard_lock.setBackgroundResource(R.drawable.keyboard_unlock);
				} else {
					keyboard_lock.setBackgroundResource(R.drawable.keyboard_lock);
				}
				// isLock starts false, and the icon set just above shows the new state. While
				// locked, a successful search keeps the keypad open.
				isLock = !isLock;
			}
		});

	}
}

/*
 * Shows a full-screen popup that asks for selected characters of a second password, one character
 * per box, across up to eight boxes. The constructor shows the first docLen boxes and reads
 * docPosition, a comma-separated list of 1-based box numbers. Only the listed boxes become
 * editable, get a position label and pass focus on to the next listed box. Confirm joins the text
 * of all eight boxes and passes it to the listener's onRequest. Cancel calls the listener's
 * onDismiss.
 */
package com.talrotia.android;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorravio.android.R;
import com.talrotia.global.SettingHandler;
import com.talrotia.utilities.LogUtil;

import java.util.Arrays;
import java.util.List;

public class SecondPwPopupWindow extends PopupWindow {


	/**
	 * The boxes and labels are kept in layout order, so index i in the arrays built below is
	 * position i+1. Boxes not listed in docPosition stay non-focusable and cannot be typed into.
	 */
	private EditText pw1, pw2, pw3, pw4, pw5, pw6, pw7, pw8;
	private TextView type, question_string, tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8;
	private Button confirm, cancel;
	private View view;
	private OnDismissListener mCallback;

	/**
	 * docLen sets how many boxes are visible: values above 8 show all eight, and 0 or less hides
	 * them all. Each entry of docPosition must parse as an integer from 1 to 8. Otherwise
	 * Integer.valueOf throws, or the array index goes out of bounds. An empty docPosition splits
	 * into one empty string and fails the same way.
	 */
	public SecondPwPopupWindow(final Context context, String docType, String question, final String docPosition, final int docLen, final OnDismissListener fragment) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		view = inflater.inflate(R.layout.second_password, null);
		setContentView(view);
		mCallback = fragment;
		setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		setHeight(ViewGroup.LayoutParams.FILL_PARENT);
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);

		type = (TextView) view.findViewById(R.id.textView1);
		question_string = (TextView) view.findViewById(R.id.question_string);

		pw1 = (EditText) view.findViewById(R.id.pw_1);
		pw2 = (EditText) view.findViewById(R.id.pw_2);
		pw3 = (EditText) view.findViewById(R.id.pw_3);
		pw4 = (EditText) view.findViewById(R.id.pw_4);
		pw5 = (EditText) view.findViewById(R.id.pw_5);
		pw6 = (EditText) view.findViewById(R.id.pw_6);
		pw7 = (EditText) view.findViewById(R.id.pw_7);
		pw8 = (EditText) view.findViewById(R.id.pw_8);

		tv1 = (TextView) view.findViewById(R.id.text_1);
		tv2 = (TextView) view.findViewById(R.id.text_2);
		tv3 = (TextView) view.findViewById(R.id.text_3);
		tv4 = (TextView) view.findViewById(R.id.text_4);
		tv5 = (TextView) view.findViewById(R.id.text_5);
		tv6 = (TextView) view.findViewById(R.id.text_6);
		tv7 = (TextView) view.findViewById(R.id.text_7);
		tv8 = (TextView) view.findViewById(R.id.text_8);

		List<EditText> pwList = Arrays.asList(pw1, pw2, pw3, pw4, pw5, pw6, pw7, pw8);
		List<TextView> tvList = Arrays.asList(tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8);

		// Example: with docLen 6, boxes and labels 1 to 6 are VISIBLE and 7 and 8 are GONE.
		for (int i = 0; i < pwList.size(); i++) {
			if (i < docLen) {
				pwList.get(i).setVisibility(View.VISIBLE);
				tvList.get(i).setVisibility(View.VISIBLE);
			} else {
				pwList.get(i).setVisibility(View.GONE);
				tvList.get(i).setVisibility(View.GONE);
			}
		}

		confirm = (Button) view.findViewById(R.id.confirm);
		cancel = (Button) view.findViewById(R.id.cancel);
		type.setText(context.getResources().getString(R.string.second_pw_title) + "(" + docType + ")");
		question_string.setText(question);

		// Example: "2,5,7" splits into ["2","5","7"], which selects editTemp[1], editTemp[4] and
		// editTemp[6].
		final String[] pwItem =docPosition.split("\\,");
		final TextView[] temp =  {tv1, tv2, tv3, tv4, tv5, tv6, tv7, tv8};
		final EditText[] editTemp =  {pw1, pw2, pw3, pw4, pw5, pw6, pw7, pw8};

		// Every box is locked and given the unselected background first, so the loop below only
		// has to unlock the listed ones.
		for(int i=0; i<editTemp.length; i++) {
			editTemp[i].setFocusable(false);
			editTemp[i].setFocusableInTouchMode(false);
			editTemp[i].setBackgroundResource(R.drawable.edittext_bg_unselected);
		}
		// Density is truncated to an int before the multiply. A density of 2.0 gives 90 and 1.5
		// gives 45. A density of 0.75 gives 0, which the check at the next step turns into 45.
		int editHight = (int)context.getResources().getDisplayMetrics().density*45;
		LogUtil.d("dev_pos", "getMeasuredHeight = "+context.getResources().getDisplayMetrics().density);
		for(int i=0; i<pwItem.length; i++) {
			final int no = Integer.valueOf(pwItem[i]);
			//set editText focusable
			editTemp[no-1].setFocusable(true);
			editTemp[no-1].setFocusableInTouchMode(true);
			if(editHight<10){ editHight = 45;}
			// Zero width with weight 1.0 makes the listed boxes share the row width equally.
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					0, editHight,1.0f);
			editTemp[no-1].setLayoutParams(params);
			editTemp[no-1].setBackgroundResource(android.R.drawable.edit_text);
			LogUtil.d("dev_pos", "no = "+(no-1));
			// The last listed position gets no watcher. Focus follows the order written in
			// docPosition, not numeric order, so "5,2" moves from box 5 to box 2.
			if(i != pwItem.length-1) {
				final int no_next = Integer.valueOf(pwItem[i+1])-1;
				// move focus to the next required box once a character is entered
				editTemp[no-1].addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start, int before,
											  int count) {
						// Focus moves only when the box holds exactly one character, so it jumps
						// right after the first character is typed.
						if (editTemp[no-1].length() == 1) {
							editTemp[no-1].clearFocus();
							editTemp[no_next].requestFocus();
							editTemp[no_next].setCursorVisible(true);
						}

					}
					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}
					@Override
					public void afterTextChanged(Editable arg0) {
					}
				});
			}
		}

		// Only listed boxes get a label here; the other labels keep whatever the layout gives
		// them.
		for(int i=0; i<pwItem.length; i++) {
			int no = Integer.valueOf(pwItem[i]);
			//set string
			if(SettingHandler.globalLan.equals("2")){
				if (no == 1) {
					temp[no - 1].setText(no + "st");
				} else if (no == 2) {
					temp[no - 1].setText(no + "nd");
				} else if (no == 3) {
					temp[no - 1].setText(no + "rd");
				} else {
					temp[no - 1].setText(no + "th");
				}
			}else{
				temp[no-1].setText("第"+pwItem[i]);
			}
		}

		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LogUtil.d("dev_pw", "onclick");
				if (mCallback != null) {
					// The button is disabled before the callback so that a second tap cannot send
					// the password twice. Nothing in this class enables it again.
					confirm.setEnabled(false);
					// All eight boxes are joined in box order, and the locked boxes add their own
					// text too. Example: if boxes 2, 5 and 7 hold a, b and c and the rest are
					// empty, the result is "abc".
					String pw = pw1.getText().toString()
							+ pw2.getText().toString()
							+ pw3.getText().toString()
							+ pw4.getText().toString()
							+ pw5.getText().toString()
							+ pw6.getText().toString()
							+ pw7.getText().toString()
							+ pw8.getText().toString();
					mCallback.onRequest(pw);
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Cancel only notifies the listener; the popup is not dismissed here.
				mCallback.onDismiss();
			}
		});
	}


	public interface OnDismissListener {
		public void onRequest(String pw);

		public void onDismiss();
	}
}

/*
 * Numeric keypad screen for entering a stock code of up to five digits without the system
 * keyboard. Digit buttons append to search_code, a leading zero is wiped at once, and back deletes
 * the last character. On search, a non-empty, numeric code that does not start with zero is stored
 * in ConnectionTool.searching_code, returned as the "returnCode" extra, or both, depending on the
 * "fromClass" extra. The launching intent is then sent back with RESULT_OK. Close finishes without
 * setting a result.
 */
package com.dorravio.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talrotia.global.ConnectionTool;

public class Keyboard_Activity extends Activity {

    Intent intent;
    ImageView keyboard_btn1, keyboard_btn2, keyboard_btn3, keyboard_btn4,
            keyboard_btn5, keyboard_btn6, keyboard_btn7, keyboard_btn8,
            keyboard_btn9, keyboard_btn0, keyboard_btn_back,
            keyboard_btn_search, btn_close;
    EditText search_code;
    /**
     * Taken from the launching intent's "fromClass" extra; it decides whether the code goes to the
     * shared static field, the result extra, or both.
     */
    String fromClass;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.keyboard);

        intent = getIntent();
        fromClass = intent.getStringExtra("fromClass");

        search_code = (EditText) findViewById(R.id.search_code);
        keyboard_btn1 = (ImageView) findViewById(R.id.keyboard_btn1);
        keyboard_btn2 = (ImageView) findViewById(R.id.keyboard_btn2);
        keyboard_btn3 = (ImageView) findViewById(R.id.keyboard_btn3);
        keyboard_btn4 = (ImageView) findViewById(R.id.keyboard_btn4);
        keyboard_btn5 = (ImageView) findViewById(R.id.keyboard_btn5);
        keyboard_btn6 = (ImageView) findViewById(R.id.keyboard_btn6);
        keyboard_btn7 = (ImageView) findViewById(R.id.keyboard_btn7);
        keyboard_btn8 = (ImageView) findViewById(R.id.keyboard_btn8);
        keyboard_btn9 = (ImageView) findViewById(R.id.keyboard_btn9);
        keyboard_btn0 = (ImageView) findViewById(R.id.keyboard_btn0);
        keyboard_btn_back = (ImageView) findViewById(R.id.keyboard_btn_back);
        keyboard_btn_search = (ImageView) findViewById(R.id.keyboard_btn_search);
        btn_close = (ImageView) findViewById(R.id.btn_close);

        // The array index equals the digit, so numbtn[i] appends i; reordering this array would
        // make the buttons type the wrong digits.
        ImageView[] numbtn = {keyboard_btn0, keyboard_btn1, keyboard_btn2,
                keyboard_btn3, keyboard_btn4, keyboard_btn5, keyboard_btn6,
                keyboard_btn7, keyboard_btn8, keyboard_btn9};

        search_code.setInputType(InputType.TYPE_NULL);// input comes only from the on-screen buttons
        for (int i = 0; i < 10; i++) {
            // Each listener captures its own copy of the loop index, so each button appends its
            // own digit.
            int j = i;
            numbtn[i].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Caps the code at five characters; further taps are ignored.
                    if (search_code.getText().length() < 5) {
                        search_code.append(String.valueOf(j));
                        // A zero typed into an empty field becomes "0" and is cleared here, so the
                        // buttons can never build a code with a leading zero.
                        if (search_code.getText().toString().startsWith("0"))
                            search_code.setText("");
                    }
                }
            });

        }

        keyboard_btn_back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (search_code.length() > 0) {
                    // Drops the last character, for example "1234" becomes "123"; an empty field
                    // is left alone.
                    search_code.setText(search_code.getText().toString()
                            .substring(0, search_code.length() - 1));
                    search_code.clearFocus();
                }
            }
        });

        keyboard_btn_search.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty code skips validation and shows the keyboard_emptycode toast instead.
                if (search_code.length() > 0) {

                    //we check the code first, if we think its valid , we return the searching code //
                    // if invalid, show an error
                    boolean	Invalid = false;
                    try {
                        // parseLong accepts only a plain decimal number, and at most five digits
                        // always fit in a long, so only non-numeric text sets Invalid.
                        Long.parseLong(search_code.getText().toString());
                    } catch (Exception e) {
                        Invalid = true;
                    }
                    if (Invalid) {
                        Toast.makeText(Keyboard_Activity.this,
                                getResources().getString(R.string.keyboard_errorcode),
                                Toast.LENGTH_SHORT).show();
                    }else if(search_code.getText().toString().startsWith("0")) {
                        Toast.makeText(Keyboard_Activity.this,
                                getResources().getString(R.string.keyboard_errorcode),
                                Toast.LENGTH_SHORT).show();
                    }
                    else {
                        if (fromClass != null) {
                            // A "QuoteMain_Flip" caller gets the code both in the static field and
                            // in the extra; any other non-null caller gets only the extra.
                            if (fromClass.equalsIgnoreCase("QuoteMain_Flip")) {
                                // From flip  mode
                                ConnectionTool.searching_code = search_code.getText()
                                        .toString();
                            }
                            // The extra is written onto the intent that started this activity,
                            // which is reused as the result intent.
                            intent.putExtra("returnCode",
                                    search_code.getText().toString());
                        }

                        else {
                            // From normal mode
                            ConnectionTool.searching_code = search_code.getText().toString();

                        }

                        setResult(RESULT_OK, intent);
                        finish();

                    }

                } else {
                    Toast.makeText(Keyboard_Activity.this,
                            getResources().getString(R.string.keyboard_emptycode),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the default result, RESULT_CANCELED, for the
                // caller.
                finish();
            }
        });
    }

}

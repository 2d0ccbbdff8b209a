/*
 * Shows a bottom popup form for adding one stock code to a portfolio, with holding shares, average
 * price, fee and a date. showAddWindow fills the form and, when the chosen portfolio map is empty,
 * first syncs it through a background fetch it waits for. The save button validates the fields,
 * checks the map for duplicates and capacity, then starts Thread4Add2Porfolio. That thread posts
 * result codes to mHandler, which closes the popup, shows or hides a progress dialog and raises
 * toasts. The map, the Calendar and the view holder are shared by all these steps.
 */
package com.talrotia.android.quote;

import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.dorravio.android.R;
import com.talrotia.android.portfolio.ASharePortfolioFrag;
import com.talrotia.android.portfolio.PortfolioFrag;
import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.storage.struct.portfliostruct.PorDataStruct;
import com.talrotia.utilities.StockFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class AddToPortfolioPop extends PopupWindow {

	private String code;
	private String name;

	/**
	 * Message codes sent to mHandler; ISSAVING must be sent before any of the others, because they
	 * dismiss the progress dialog it shows.
	 */
	final int ISSAVING = 1001;
	final int SUCCESS_ADD = 1002;
	final int FAIL_ADD = 1005;
	final int BAD_CODE = 1007;
	final int MAX = 1009;

	private AddViewHolder avh;

	/**
	 * Chooses which fragment's resultMap and add2Porfolio are used; false at construction, so the
	 * first map is PortfolioFrag.resultMap.
	 */
	private boolean isSelectedAShare = false;

	ProgressDialog mPrgDlg;

	/**
	 * This initial empty map is replaced at the end of initViews by a fragment's resultMap, so
	 * duplicate and capacity checks read that fragment's entries.
	 */
	private Map<String, PorDataStruct> mPorfolioStatus = new HashMap<String, PorDataStruct>();

	DatePickerDialog mDatePicker;

	/**
	 * Handler created on the UI thread; message codes are the constants above.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The popup is closed before the progress dialog appears; the dialog is built once,
			// cannot be cancelled by the user, and is reused on later saves.
			case ISSAVING:
				dismiss();
				if (mPrgDlg == null) {
					mPrgDlg = new ProgressDialog(MQS.overall_activity);
					mPrgDlg.setCancelable(false);
					mPrgDlg.setMessage(MQS.overall_resources.getString(R.string.saving));
				}
				mPrgDlg.show();
				break;

			case SUCCESS_ADD:
				if (mPrgDlg != null)
					mPrgDlg.dismiss();
                Toast.makeText(MQS.overall_context,
                        MQS.overall_resources.getString(R.string.save_success),
                        Toast.LENGTH_SHORT).show();
                break;

            case FAIL_ADD:
                if (mPrgDlg != null)
					mPrgDlg.dismiss();
                Toast.makeText(MQS.overall_context,
                        MQS.overall_resources.getString(R.string.save_failed),
                        Toast.LENGTH_SHORT).show();
                break;

            case BAD_CODE:
                if (mPrgDlg != null)
                    mPrgDlg.dismiss();
                Toast.makeText(MQS.overall_context,
                        MQS.overall_resources.getString(R.string.invalid_cannot_add), Toast.LENGTH_SHORT)
						.show();
				break;

            // The portfolio-full toast is raised directly by the save handler, so this case only
            // hides the progress dialog that ISSAVING showed just before.
            case MAX:
                if (mPrgDlg != null)
                    mPrgDlg.dismiss();
                break;
            }
        }
    };

	/**
	 * Inflates the form, wires all input filters and buttons, and binds mPorfolioStatus; called
	 * once from the constructor, so the listeners live as long as the popup.
	 */
	private void initViews() {
		View addView = LayoutInflater.from(MQS.overall_context).inflate(R.layout.portfolio_iqlist_addview, null);
		this.setContentView(addView);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // A background drawable is set so that the focusable popup can be closed by touching
        // outside it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setInputMethodMode(INPUT_METHOD_NEEDED);
        this.setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED);

        avh = new AddViewHolder();
        avh.code = (EditText) addView.findViewById(R.id.code);
        avh.name = (TextView) addView.findViewById(R.id.name);
        avh.hld_shr = (EditText) addView.findViewById(R.id.holdingshares);
        avh.avg_price = (EditText) addView.findViewById(R.id.avgprice);
        avh.fee = (EditText) addView.findViewById(R.id.fee);
        avh.date = (TextView) addView.findViewById(R.id.date);
        avh.save = (Button) addView.findViewById(R.id.save);
        avh.close = (Button) addView.findViewById(R.id.close);

		// Returning false lets the touch continue to the EditText's own handling, so the cursor
		// and keyboard still respond after focus is reset.
		OnTouchListener otl = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				v.clearFocus();
				v.requestFocus();
				return false;
			}
		};
		avh.code.setOnTouchListener(otl);
		avh.hld_shr.setOnTouchListener(otl);
		avh.avg_price.setOnTouchListener(otl);
		avh.fee.setOnTouchListener(otl);

		// Moves the cursor to the end whenever a numeric field gains focus, so typing appends
		// rather than inserts.
		OnFocusChangeListener ofc = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					EditText et = (EditText) v;
					et.setSelection(et.getText().length());
				}
			}
		};
		avh.hld_shr.setOnFocusChangeListener(ofc);
		avh.avg_price.setOnFocusChangeListener(ofc);
		avh.fee.setOnFocusChangeListener(ofc);

		TextWatcher cutTXH = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps at most 10 characters; the setText call fires this watcher again, but the
				// shortened text no longer matches, so it stops there.
				if (s.length() > 10) {
					avh.hld_shr.setText(s.subSequence(0, 10));
					avh.hld_shr.setSelection(10);
				}
			}
		};
		avh.hld_shr.addTextChangedListener(cutTXH);

		TextWatcher cutTXA = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Each setText below fires this watcher again, and the rules repeat until the text
			// matches none of them. Examples: "00" becomes "0", "." becomes "0.", "05" becomes
			// "5".
			@Override
			public void afterTextChanged(Editable s) {
				String ss = s.toString();
				if (ss.startsWith("00")) {
					ss = "0";
					avh.avg_price.setText(ss);
					avh.avg_price.setSelection(ss.length());
				} else if (ss.startsWith(".")) {
					ss = "0.";
					avh.avg_price.setText(ss);
					avh.avg_price.setSelection(ss.length());
				} else if (ss.startsWith("0") && ss.length() >= 2 && !ss.startsWith("0.")) {
					ss = ss.substring(1, ss.length());
					avh.avg_price.setText(ss);
					avh.avg_price.setSelection(ss.length());
				} else {
					int i = ss.indexOf(".");
					// The part from the dot on may hold at most four characters, so three
					// decimals: "1.2345" is cut to "1.234".
					if (i != -1 && ss.substring(i, ss.length()).length() > 4) {
						ss = ss.substring(0, i + 4);
						avh.avg_price.setText(ss);
						avh.avg_price.setSelection(ss.length());
					} else
						switch (ss.length()) {
						case 10:
							if (ss.endsWith(".")) {
								ss = s.subSequence(0, 9).toString();
								avh.avg_price.setText(ss);
								avh.avg_price.setSelection(ss.length());
							}
							break;
						case 11:
							if (ss.endsWith(".") || i == -1) {
								ss = s.subSequence(0, 10).toString();
								avh.avg_price.setText(ss);
								avh.avg_price.setSelection(ss.length());
							}
							break;
						case 12:
							if (i != -1) {
								ss = s.subSequence(0, 11).toString();
								avh.avg_price.setText(ss);
								avh.avg_price.setSelection(ss.length());
							}
							break;
						}
				}
			}
		};
		avh.avg_price.addTextChangedListener(cutTXA);

		TextWatcher cutTXF = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// Same leading-zero rules as the average price, but the fee keeps only two decimals.
			@Override
			public void afterTextChanged(Editable s) {
				String ss = s.toString();
				if (ss.startsWith("00")) {
					ss = "0";
					avh.fee.setText(ss);
					avh.fee.setSelection(ss.length());
				} else if (ss.startsWith(".")) {
					ss = "0.";
					avh.fee.setText(ss);
					avh.fee.setSelection(ss.length());
				} else if (ss.startsWith("0") && ss.length() >= 2 && !ss.startsWith("0.")) {
					ss = ss.substring(1, ss.length());
					avh.fee.setText(ss);
					avh.fee.setSelection(ss.length());
				} else {
					int i = ss.indexOf(".");
					if (i != -1 && ss.substring(i, ss.length()).length() > 3) {
						// A third decimal after ".00" is not dropped but turns the value into the
						// smallest fee: "1.005" becomes "1.01", while "1.234" becomes "1.23".
						if (ss.substring(i, i + 3).equals(".00"))
							ss = ss.substring(0, i + 2) + "1";
						else
							ss = ss.substring(0, i + 3);
						avh.fee.setText(ss);
						avh.fee.setSelection(ss.length());
					} else {
						// Same length limits as the average price at 10 and 11 characters; the fee
						// has no case for length 12.
						switch (ss.length()) {
						case 10:
							if (ss.endsWith(".")) {
								ss = s.subSequence(0, 9).toString();
								avh.fee.setText(ss);
								avh.fee.setSelection(ss.length());
							}
							break;
						case 11:
							if (ss.endsWith(".") || i == -1) {
								ss = s.subSequence(0, 10).toString();
								avh.fee.setText(ss);
								avh.fee.setSelection(ss.length());
							}
							break;
						}
					}
				}
			}
		};
		avh.fee.addTextChangedListener(cutTXF);
        
	    avh.save.setOnClickListener(new OnClickListener() {
	      @SuppressWarnings("deprecation")
		@Override
	      public void onClick(View v) {
	        
	        String hld = avh.hld_shr.getText().toString();
	        String avg = avh.avg_price.getText().toString();
	        String fee = avh.fee.getText().toString();
	        String date = avh.date.getText().toString();
	        
	        // A missing code or a code already in the map closes the popup instead of leaving the
	        // form open.
	        if (code == null || code.equals("")) {
	          Toast.makeText(MQS.overall_context,
	              MQS.overall_resources.getString(R.string.code_empty),
	              Toast.LENGTH_SHORT).show();
	          dismiss();
	          return;
	        }
	        if (mPorfolioStatus.containsKey(code)) {
	            Toast.makeText(MQS.overall_context,
	                MQS.overall_resources.getString(R.string.code_exist),
	                Toast.LENGTH_SHORT).show();
	            dismiss();
	            return;
	        }
	        // Entered only when the three fields are neither all empty nor all filled. A filled
	        // fee with empty shares reports empty shares; shares and price with an empty fee pass
	        // on with no message.
	        if (!((hld.equals("") && avg.equals("") && fee.equals("")) || (!hld
	            .equals("")
	            && !avg.equals("") && !fee.equals("")))) {
	          String msg = "";
	          if (hld.equals("") && (!avg.equals("") || !fee.equals(""))) {
	            avh.hld_shr.requestFocus();
	            msg = MQS.overall_resources.getString(R.string.hld_empty);
	          } else if (avg.equals("") && (!hld.equals("") || !fee.equals(""))) {
	            avh.avg_price.requestFocus();
	            msg = MQS.overall_resources.getString(R.string.avg_empty);
	          } else if (fee.equals("") && (!hld.equals("") || !avg.equals(""))) {
	            // an empty fee is accepted
	            msg = "";
	          }
	          if (!msg.equals("")) {
	            Toast.makeText(MQS.overall_context, msg, Toast.LENGTH_SHORT)
	                .show();
	            return;
	          }
	        }
	        // Runs only when shares and price are both given; the price must be at most
	        // 9999999.999 and the fee, if given, at most 99999999.99.
	        if (!hld.equals("") && !avg.equals("")) {
	          String msg = "";
	          if (Double.valueOf(hld).doubleValue() == 0.0D) {
	            avh.hld_shr.requestFocus();
	            msg = MQS.overall_resources.getString(R.string.hld_0);
	          } else if (Double.valueOf(avg).doubleValue() == 0.0D) {
	            avh.avg_price.requestFocus();
	            msg = MQS.overall_resources.getString(R.string.avg_0);
	          } else if (Double.valueOf(avg).doubleValue() > 9999999.999D) {
	            avh.avg_price.requestFocus();
	            msg = MQS.overall_resources.getString(R.string.avg_big);
	          } else if (!fee.equals("")
	              && Double.valueOf(fee).doubleValue() > 99999999.99D) {
	            avh.fee.requestFocus();
	            msg = MQS.overall_resources.getString(R.string.fee_big);
	          }
	          if (!msg.equals("")) {
	            Toast.makeText(MQS.overall_context, msg, Toast.LENGTH_SHORT)
	                .show();
	            return;
	          }
	        }
	        // Queued before the capacity check, so the progress dialog is shown first and the MAX
	        // message that follows in the same queue hides it again.
	        mHandler.sendEmptyMessage(ISSAVING);
	        if (mPorfolioStatus.size() >= MQS.MAX_PORTFOLIO_NUM) {
	          Toast.makeText(MQS.overall_context,
	              MQS.overall_resources.getString(R.string.portfolio_full),
	              Toast.LENGTH_SHORT).show();
	          mHandler.sendEmptyMessage(MAX);
	          return;
	        }
	        // When no name was passed in, it is fetched by code on a separate thread that this
	        // click handler joins, waiting for it; an empty result is treated as an invalid code.
	        if (name.equals("")) {
	          Thread t = new Thread() {
	            @Override
	            public void run() {
	              name = ConnectionTool.getNameData(code);
	            }
	          };
	          t.start();
	          try {
	            t.join();
	          } catch (InterruptedException e1) {
	            e1.printStackTrace();
	          }
	          if (TextUtils.isEmpty(name)) {
	            mHandler.sendEmptyMessage(BAD_CODE);
	            return;
	          }
	        }
	        String url_AddPorfolio = MQS.overall_resources.getString(R.string.add_porfolio);
	        String url_userInfo = "&uid=" + ConnectionTool.uid + "&token="
	            + ConnectionTool.login_token;

	        // Normalizes values before sending: "007" shares become "7", and a price of "3"
	        // becomes "3.0".
	        if (!hld.equals(""))
	          hld = Long.valueOf(hld).toString();
	        if (!avg.equals("")) {
	        	avg = (Double.valueOf(avg)).toString();
	        } 
	        if (!fee.equals("")) {
	        	fee = (Double.valueOf(fee)).toString();
	        }
	        new Thread4Add2Porfolio(MQS.overall_context, url_AddPorfolio,
	            url_userInfo, code, hld, avg, fee, date).start();
	      }
	    });
	    avh.close.setOnClickListener(new OnClickListener() {
	      @Override
	      public void onClick(View v) {
	        dismiss();
	      }
	    });
	    avh.date.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showDatePicker();
			}
		});
		// Binds the map for the current flag; showAddWindow rebinds it only when the flag changes.
		this.mPorfolioStatus = (this.isSelectedAShare ?
				ASharePortfolioFrag.resultMap : PortfolioFrag.resultMap);
	}
	
	Calendar cal;

	/**
	 * The dialog is built once, starting at cal's date; later calls show that same dialog again.
	 */
	void showDatePicker() {
		if (mDatePicker == null)
			mDatePicker = new DatePickerDialog(MQS.overall_activity, listener, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		mDatePicker.show();
	}

	public AddToPortfolioPop() {
		cal = Calendar.getInstance();
		initViews();
	}

	/**
	 * Writes the picked day into cal, which keeps it for the next form reset, then refreshes the
	 * label.
	 */
	private OnDateSetListener listener = new OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			cal.set(Calendar.YEAR, year);
			cal.set(Calendar.MONTH, monthOfYear);
			cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
			updateDate();
		}
	};

	private void updateDate() {
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		avh.date.setText(sdf.format(date));
	}

	@SuppressWarnings("deprecation")
	void initAddViewHolder(AddViewHolder avh) {
		avh.code.setText(StockFormatter.formatCode(this.code).replace("SH.", ""));
		avh.code.setEnabled(false);
		avh.name.setText(this.name);
		avh.hld_shr.setText("");
		avh.avg_price.setText("");
		avh.fee.setText("");
		Date date = cal.getTime();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		avh.date.setText(sdf.format(date));
	}

	/**
	 * Must be called after construction to fill and show the form. If the chosen map holds no
	 * entries, it is first loaded by the matching fragment's initPorfolioStatus on a thread this
	 * method joins, so showing waits for the sync to finish.
	 */
	public void showAddWindow(String code, String name, boolean isSelectedAShare) {
		this.code = code;
		this.name = name;

		if (isSelectedAShare != this.isSelectedAShare) {
			this.isSelectedAShare = isSelectedAShare;
			this.mPorfolioStatus = (this.isSelectedAShare ?
					ASharePortfolioFrag.resultMap : PortfolioFrag.resultMap);
		}
		if (this.mPorfolioStatus.size() == 0) {
			Thread t = new Thread() {
				@Override
				public void run() {
					String url_SyncPorfolio = MQS.overall_resources.getString(R.string.sync_porfolio);

					String url_userInfo = "&uid=" + ConnectionTool.uid
							+ "&token=" + ConnectionTool.login_token;
					if (!isSelectedAShare) {
						PortfolioFrag.initPorfolioStatus(url_SyncPorfolio,
								url_userInfo);
					} else {
						ASharePortfolioFrag.initPorfolioStatus(
								url_SyncPorfolio, url_userInfo);
					}
				}
			};
			t.start();
			try {
				t.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		initAddViewHolder(avh);

		View view = MQS.overall_activity.findViewById(R.id.bottomBar);
		// Anchored to the activity's bottomBar view, so the popup opens full-width at the bottom
		// of the screen.
		showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	class AddViewHolder {
		EditText code;
		TextView name;
		EditText hld_shr;
		EditText avg_price;
		EditText fee;
		TextView date;
		Button save;
		Button close;
	}

	/**
	 * Sends one add request off the UI thread and reports the outcome to mHandler as SUCCESS_ADD
	 * or FAIL_ADD.
	 */
	class Thread4Add2Porfolio extends Thread {
		Context ctx;
		String url_AddPorfolio;
		String url_userInfo;
		String code;
		String hld;
		String avg;
		String fee;
		String date;

		public Thread4Add2Porfolio(Context ctx, String url_AddPorfolio,
				String url_userInfo, String code, String hld, String avg,
				String fee, String date2) {
			this.ctx = ctx;
			this.url_AddPorfolio = url_AddPorfolio;
			this.url_userInfo = url_userInfo;
			this.code = code;
			this.hld = hld;
			this.avg = avg;
			this.fee = fee;
			this.date = date2;
		}

		@Override
		public void run() {
			boolean isAdd = false;
			if (isSelectedAShare)
				isAdd = ASharePortfolioFrag.add2Porfolio(MQS.overall_context,
						this.url_AddPorfolio, this.url_userInfo,
						this.code.toString(), this.hld, this.avg, this.fee, this.date);
			else {
				isAdd = PortfolioFrag.add2Porfolio(MQS.overall_context,
						this.url_AddPorfolio, this.url_userInfo,
						this.code.toString(), this.hld, this.avg, this.fee, this.date);
			}
			// On success a placeholder entry holding only the code is put into the shared map, so
			// a repeat add of the same code is rejected and the capacity count grows before any
			// resync.
			if (isAdd) {
				PorDataStruct ps = new PorDataStruct();
				ps.code = this.code;
				mPorfolioStatus.put(code, ps);
				mHandler.sendEmptyMessage(SUCCESS_ADD);
			} else {
				mHandler.sendEmptyMessage(FAIL_ADD);
			}
		}
	}
}

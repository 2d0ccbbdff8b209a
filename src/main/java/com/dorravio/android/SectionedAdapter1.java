/*
 * Turns a list of strings into text rows and shows at most the first 40 entries. An entry ending
 * in "|titleTag" is drawn as a header: the suffix is stripped and the row takes the colour given
 * to the constructor. Other rows get background 0.
 */
package com.dorravio.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class SectionedAdapter1 extends BaseAdapter {
	
	LayoutInflater layoutInflater;
	List<String> list;
	int color;
	
	public SectionedAdapter1(Context context, List<String> list, int color){
		layoutInflater = LayoutInflater.from(context);
		this.list = list;
		this.color = color;
	}

	/**
	 * Returns the position itself, not the string at that position.
	 */
	public Object getItem(int position) {
		return position;
	}

	public int getCount() {
		return list.size()<=40?list.size():40;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
				
		
		// A new row is inflated on every call because convertView is not reused.
		LinearLayout ll = (LinearLayout)layoutInflater.inflate(R.layout.quote_broker_text, null);
		TextView textview = (TextView)ll.findViewById(R.id.text1);
		
		
		String value = "";
		
		if(list.get(position)!=null){
			value = list.get(position);
		}
		
		// "Brokers|titleTag" shows "Brokers" on the header colour, while "A|B" has another last
		// part and shows "A|B" on background 0.
		if(value.lastIndexOf("|")>=0){
			if(value.substring(value.lastIndexOf("|")+1).equals("titleTag")){
				value = value.substring(0, value.lastIndexOf("|"));
				ll.setBackgroundColor(this.color);
			}else{
				ll.setBackgroundColor(0);
			}
		}else{
			ll.setBackgroundColor(0);
		}
		
		textview.setText(value);
		
		return ll;
	}

	public long getItemId(int position) {
		return position;
	}
}

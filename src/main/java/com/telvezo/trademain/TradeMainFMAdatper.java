/*
 * Serves a fixed, caller-built list of QuoteIntegrate fragments to a pager, with page position
 * equal to list index. The list is held by reference, so later changes to it show up in getCount
 * and getItem.
 */
package com.telvezo.trademain;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talrotia.integrate.QuoteIntegrate;

import java.util.ArrayList;

/**
 * Pages of the trade screen: order ticket, order book, portfolio, history.
 */
public class TradeMainFMAdatper extends FragmentPagerAdapter {
	private ArrayList<QuoteIntegrate> fragments;

	public TradeMainFMAdatper(FragmentManager fm, ArrayList<QuoteIntegrate> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// The pager caches fragments per position and calls this only for positions it has not
		// created, so it reuses the same instance.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}

package com.lordeza.infochannel.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pager adapter over the seven day fragments of the weekly programme. A FragmentPagerAdapter
 * finds fragments already added by their tag, so a new adapter over the same fragments can be set
 * again on every resume.
 */
public class PagerProgrammeAdapter extends FragmentPagerAdapter {

	/**
	 * Page i is fragments.get(i), so the list order is the page order.
	 */
	private List<Fragment> fragments;

	public PagerProgrammeAdapter(FragmentManager fm, List<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when no fragment tagged for this position is
		// already in the manager.
		return this.fragments.get(position);
	}

	@Override
	public int getCount() {
		return this.fragments.size();
	}
}

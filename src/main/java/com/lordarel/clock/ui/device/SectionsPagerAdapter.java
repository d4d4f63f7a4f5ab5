package com.lordarel.clock.ui.device;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per TabItem, each a platform Fragment made by the tab's FragmentCreator. A fragment is
 * tagged by its position, so one restored by the FragmentManager is found again instead of made
 * anew.
 */
class SectionsPagerAdapter extends PagerAdapter {
	private final FragmentManager fragmentManager;
	private final List<TabItem> tabs;
	private FragmentTransaction transaction;

	SectionsPagerAdapter(FragmentManager fragmentManager, List<TabItem> tabs) {
		this.fragmentManager = fragmentManager;
		this.tabs = tabs;
	}

	/**
	 * Changes no page: a disabled page stays in the pager, so its fragment can fill itself on
	 * connection; its touches are locked by ActivityDevice.setNavigationEnabled.
	 */
	void setEnabledTab(int index, boolean enabled) {
	}

	@Override
	public int getCount() {
		return tabs.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return tabs.get(position).getTitle();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		String tag = "tab:" + position;
		Fragment fragment = fragmentManager.findFragmentByTag(tag);
		if (fragment != null) {
			transaction.attach(fragment);
		} else {
			fragment = tabs.get(position).getFragmentCreator().create();
			transaction.add(container.getId(), fragment, tag);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		if (transaction == null) {
			transaction = fragmentManager.beginTransaction();
		}
		transaction.detach((Fragment) object);
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (transaction != null) {
			transaction.commitAllowingStateLoss();
			transaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}
}

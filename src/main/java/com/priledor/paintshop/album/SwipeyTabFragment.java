/*
 * Fragment whose view is fragment_swipeytab with its text set to the title given to newInstance.
 * The title travels in the arguments bundle, which the system keeps when it recreates the
 * fragment.
 */
package com.priledor.paintshop.album;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.priledor.paintshop.R;

/**
 * A page that shows its title.
 */
public class SwipeyTabFragment extends Fragment {

	public static Fragment newInstance(String title) {
		SwipeyTabFragment fragment = new SwipeyTabFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_swipeytab, container, false);
		((TextView) root.findViewById(R.id.text)).setText(getArguments().getString("title"));
		return root;
	}
}

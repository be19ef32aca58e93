/*
 * Builds its view in code with no layout resource: a vertical, centred column with an
 * indeterminate spinner and an optional text under it. The text is read from the arguments under a
 * fixed key, and subclasses can replace that source by overriding getWaitingText.
 */
package com.dalvolix.libandroid.manager.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Wait screen: a spinning progress bar and, when given, a waiting text under it.
 */
public class DefaultWaitFragment extends ManagerFragment {

	private static final String KEY_WAITINGTEXT = "DefaultWaitFragment_key_waitingtext";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		ProgressBar progress = new ProgressBar(getActivity());
		progress.setIndeterminate(true);
		layout.addView(progress);

		String text = getWaitingText();
		if (text != null) {
			TextView textView = new TextView(getActivity());
			textView.setText(text);
			textView.setGravity(Gravity.CENTER);
			layout.addView(textView);
		}

		return layout;
	}

	/**
	 * Null when there are no arguments or the key is absent, and then onCreateView adds no text
	 * view at all.
	 */
	protected String getWaitingText() {
		Bundle args = getArguments();
		return args != null ? args.getString(KEY_WAITINGTEXT) : null;
	}
}

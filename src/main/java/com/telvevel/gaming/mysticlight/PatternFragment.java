/*
 * Shows a grid of lighting patterns loaded from resources and sends the tapped one to the bridge.
 * onCreateView inflates the grid, starts a background HandlerThread and takes the bridge.
 * onActivityCreated runs after it, fills patterns from typed arrays, and binds a SimpleAdapter and
 * a PatternItemClickListener. The listener reads host, patterns and workHandler from this
 * fragment. onDestroyView clears the grid and host, and onDetach stops the thread.
 */
package com.telvevel.gaming.mysticlight;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.dalvolix.bridge.Bridge;
import com.dalvolix.libandroid.ui.fragment.BridgeFragment;
import com.dalvolix.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

/*
 Pattern的選單
 
*/

public class PatternFragment extends BridgeFragment {

	PatternInfo[] patterns;
	Bridge host;

	private final boolean enabled = false;

	private GridView gridView;
	private HandlerThread workThread;
	Handler workHandler;

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		TypedArray patterns = null;
		TypedArray patterns_name = null;
		TypedArray patterns_image = null;
		TypedArray patterns_color = null;
		try {
			// pattern_desc holds the resource ids of three further arrays: index 0 holds the
			// images, index 1 the names and index 2 the colour lists.
			patterns = getResources().obtainTypedArray(R.array.pattern_desc); // 記得要命名array
			patterns_name = getResources().obtainTypedArray(
					patterns.getResourceId(1, -1));
			patterns_image = getResources().obtainTypedArray(
					patterns.getResourceId(0, -1));
			patterns_color = getResources().obtainTypedArray(
					patterns.getResourceId(2, -1));

			// The count comes from the image array. The name and colour arrays are read at the
			// same indices, so each must be at least that long.
			final int count = patterns_image.length();
			if (count > 0) {
				final Resources resources = getResources();
				this.patterns = new PatternInfo[count];
				for (int i = 0; i < count; i++) {
					// The id is the array position i, which the click listener later uses to index
					// straight back into patterns.
					this.patterns[i] = new PatternInfo(
							patterns_name.getString(i),
							i,
							patterns_image.getResourceId(i, -1),
							resources.getIntArray(patterns_color.getResourceId(
									i, -1)));
				}
			}

			// Create a new ArrayList
			final ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

			for (final PatternInfo pattern : this.patterns) {
				final HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("ItemImage", pattern.imageRes);
				item.put("ItemText", pattern.name);
				// ItemID is not mapped to any view below; it only carries the pattern index
				// through the adapter row to the click listener.
				item.put("ItemID", pattern.id);
				data.add(item);
			}
			// The two keys are matched by position to the two view ids, so ItemImage fills
			// R.id.ItemImage and ItemText fills R.id.ItemText.
			final SimpleAdapter adapter = new SimpleAdapter(
					getActivity(),
					data,
					R.layout.grid_item, // Which layout we're using
					// 填上key值, 對應key的內容會填入item view中view.id所對應的component
					new String[] { "ItemImage", "ItemText" }, new int[] {
							R.id.ItemImage, R.id.ItemText });

			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new PatternItemClickListener(this));

		} catch (final Exception e) {

			// Any failure while loading is only logged, which leaves the grid without an adapter
			// or click listener.
			Log.error(TAG, e);

		} finally {
			// Each array is checked for null because a failure can stop the try block before the
			// later arrays are obtained.
			if (patterns != null)
				patterns.recycle();
			if (patterns_name != null)
				patterns_name.recycle();
			if (patterns_image != null)
				patterns_image.recycle();
			if (patterns_color != null)
				patterns_color.recycle();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View rootView = inflater.inflate(R.layout.fragment_pattern,
				container, false);
		gridView = (GridView) rootView.findViewById(R.id.gridView);

		// A view made again (without a detach) replaces the thread of the earlier view.
		if (workThread != null)
			workThread.quit();
		workThread = new HandlerThread("BridgeWorkThread",
				android.os.Process.THREAD_PRIORITY_BACKGROUND);

		workThread.start();
		workHandler = new Handler(workThread.getLooper());

		host = getBridge();
		return rootView;
	}

	@Override
	public void onDestroyView() {
		gridView.setAdapter(null);
		gridView.setOnItemClickListener(null);
		gridView = null;
		host = null;
		super.onDestroyView();

	}
	

	@Override
	public void onDetach() {
		
		// quit stops the looper, and interrupt also breaks any sleep or wait on that thread.
		workThread.quit();    	
		workThread.interrupt();
		
		super.onDetach();
	}

	

}

/*
 * Shows the manager's saved items in a ListView built in code, with a text view for the empty
 * case. While started, it registers a Runnable with the DeviceManager, and each call to it
 * rebuilds the adapter from getItems; onStop removes it. Clicks and context-menu choices become
 * the row's pairing info and go to hooks that subclasses override, while openItem and editItem
 * forward to the activity.
 */
package com.dalvolix.libandroid.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvolix.device.DeviceItem;
import com.dalvolix.device.DeviceManager;
import com.dalvolix.device.ServiceManager;
import com.dalvolix.libandroid.manager.AddressUtils;
import com.dalvolix.libandroid.manager.DeviceListListener;
import com.dalvolix.libandroid.manager.fragment.ManagerFragment;

/**
 * Lists the manager's saved items with their state. Rows are keyed by the item's pairing info,
 * which is what the click and context menu hooks get. The activity is the DeviceListListener.
 */
public abstract class ItemListFragment extends ManagerFragment {

	/**
	 * The empty text takes textColor once in onCreateView, while rows read both colours each time
	 * they are drawn.
	 */
	private int accentColor = Color.BLUE;
	private int textColor = Color.BLACK;

	private ListView listView;
	private ItemAdapter adapter;
	/**
	 * The manager the listener was added to, held so onStop removes it from that same one; null
	 * when the activity's manager was not a DeviceManager at start.
	 */
	private DeviceManager listening;

	private final Runnable listListener = new Runnable() {
		@Override
		public void run() {
			refresh();
		}
	};

	public void setAccentColor(int color) {
		accentColor = color;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Context context = getActivity();
		FrameLayout layout = new FrameLayout(context);

		adapter = new ItemAdapter(context);
		listView = new ListView(context);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onItemClicked(adapter.getItem(position).getPairingInfo());
			}
		});
		layout.addView(listView);

		TextView emptyView = new TextView(context);
		emptyView.setText("No saved devices. Search to add one.");
		emptyView.setTextColor(textColor);
		emptyView.setGravity(Gravity.CENTER);
		layout.addView(emptyView);
		// The list hides itself and shows this text while the adapter is empty, which includes the
		// case where no manager is bound.
		listView.setEmptyView(emptyView);

		registerForContextMenu(listView);
		return layout;
	}

	@Override
	public void onStart() {
		super.onStart();

		ServiceManager manager = getServiceManager();
		if (manager instanceof DeviceManager) {
			listening = (DeviceManager) manager;
			listening.addListListener(listListener);
		}
		// Runs even without a DeviceManager, so the list is cleared rather than left with rows
		// from before.
		refresh();
	}

	@Override
	public void onStop() {
		if (listening != null) {
			listening.removeListListener(listListener);
			listening = null;
		}
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		unregisterForContextMenu(listView);
		listView = null;
		// With the adapter gone, a later refresh returns early instead of filling an adapter that
		// no list shows.
		adapter = null;
		super.onDestroyView();
	}

	private void refresh() {
		if (adapter == null)
			return;

		// Rebuilds the whole list on each change; the ArrayAdapter notifies the ListView on both
		// clear and addAll.
		adapter.clear();
		if (listening != null)
			adapter.addAll(listening.getItems());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		onCreateItemContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenu.ContextMenuInfo menuInfo = item.getMenuInfo();
		if (adapter != null && menuInfo instanceof AdapterView.AdapterContextMenuInfo) {
			int position = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			// The bounds check covers a list that shrank after the menu opened, since position is
			// the row long-pressed then. Only when the hook declines does the choice go to the
			// superclass.
			if (position >= 0 && position < adapter.getCount()
					&& onItemContextMenuSelected(adapter.getItem(position).getPairingInfo(), item))
				return true;
		}
		return super.onContextItemSelected(item);
	}

	protected void onCreateItemContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
	}

	protected boolean onItemClicked(String listItem) {
		return false;
	}

	protected boolean onItemContextMenuSelected(String listItem, MenuItem item) {
		return false;
	}

	protected void openItem(String listItem) {
		getScanner().toggleConnection(listItem);
	}

	protected void editItem(String listItem) {
		getScanner().editItem(listItem);
	}

	/**
	 * openItem and editItem both depend on this cast, so the activity must implement
	 * DeviceListListener.
	 */
	protected DeviceListListener getScanner() {
		return (DeviceListListener) getActivity();
	}

	private static String stateText(int state) {
		switch (state) {
		case DeviceItem.DISCONNECTED:
			return "Disconnected";
		case DeviceItem.CONNECTING:
			return "Connecting...";
		case DeviceItem.CONNECTED:
			return "Connected";
		case DeviceItem.DISCONNECTING:
			return "Disconnecting...";
		case DeviceItem.FAILED:
			return "Failed";
		default:
			// Unknown states add no text, so the row shows only name and address.
			return "";
		}
	}

	private CharSequence rowText(DeviceItem item) {
		SpannableStringBuilder text = new SpannableStringBuilder();
		text.append(item.getName()).append("  ")
				.append(AddressUtils.format(item.getAddress())).append("  ");

		int start = text.length();
		text.append(stateText(item.getState()));
		if (item.getState() == DeviceItem.CONNECTED)
			text.setSpan(new ForegroundColorSpan(accentColor), start, text.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
	}

	private class ItemAdapter extends ArrayAdapter<DeviceItem> {

		ItemAdapter(Context context) {
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row only when it is a TextView, which is what every row made here
			// is.
			TextView row = convertView instanceof TextView ? (TextView) convertView
					: new TextView(getContext());
			// 12 density-independent pixels, so on a display density of 2.0 each side gets 24
			// pixels.
			int padding = (int) (12 * getContext().getResources().getDisplayMetrics().density);
			row.setPadding(padding, padding, padding, padding);
			row.setTextColor(textColor);
			row.setText(rowText(getItem(position)));
			return row;
		}
	}
}

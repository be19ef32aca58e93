/*
 * Lists saved items and opens an item when it is tapped. A context menu offers edit or delete.
 * Both context actions need a bridge from getBridge; when it is null, neither runs and the method
 * returns false. The options menu adds a search action that starts a scan, and falls back to the
 * base handling when startScan returns false.
 */
package com.telvevel.gaming.mysticlight;

import android.graphics.Color;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.dalvolix.bridge.Bridge;
import com.dalvolix.libandroid.ui.fragment.ItemListFragment;
import com.dalvolix.util.Log;

/*
 預設的設定檔
 
*/
public class SavedListFragment extends ItemListFragment {

	private final boolean enabled = false;

	public SavedListFragment() {

		// The accent and text colours are fixed at construction, before any view exists.
		setAccentColor(Color.RED);
		setTextColor(Color.WHITE);
	}

	@Override
	protected void onCreateItemContextMenu(final ContextMenu menu, final View v,
			final ContextMenu.ContextMenuInfo menuInfo) {
		final MenuInflater inflater = getActivity().getMenuInflater();
		inflater.inflate(R.menu.menu_lupilist_contextmenu, menu);
	}

	@Override
	protected boolean onItemClicked(final String listItem) {
		openItem(listItem);
		return true;
	}

	@Override
	protected boolean onItemContextMenuSelected(final String listItem, final MenuItem item) {
		final Bridge businessBridge = getBridge();
		if (businessBridge != null) {
			if (item.getItemId() == R.id.menu_lupilist_delete) {
				// Delete goes through the bridge, while edit stays inside this fragment through
				// editItem.
				businessBridge.remove(listItem);
				return true;
			}
			else if (item.getItemId() == R.id.menu_lupilist_edit) {
				editItem(listItem);
				return true;
			}
		}

		// Reached for any other menu id, or when no bridge is available.
		return false;
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu,
			final MenuInflater inflater) {
		Log.debug(TAG, "onCreateOptionsMenu");

		inflater.inflate(R.menu.menu_lupilist, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		final int id = item.getItemId();
		if (id == R.id.action_searching) {
			if (getScanner().startScan())
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		Log.debug(TAG, "onPrepareOptionsMenu");
		super.onPrepareOptionsMenu(menu);
	}

}

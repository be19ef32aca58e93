/*
 * Builds a column in code with the item's address, an editable name and a save button.
 * onCreateView reads the pairing info from the arguments and looks the item up through the bound
 * manager, so the manager must be bound before the view is made. Without it the name starts empty
 * and the address line shows the pairing info as given.
 */
package com.dalvolix.libandroid.manager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvolix.device.DeviceItem;
import com.dalvolix.device.DeviceManager;
import com.dalvolix.libandroid.manager.AddressUtils;
import com.dalvolix.libandroid.manager.ItemEditorListener;

/**
 * Renames the saved item whose pairing info is in the arguments. Save stores the new name; back
 * leaves the item as it was. Either way the activity is told through ItemEditorListener.
 */
public class ItemEditorFragment extends ManagerFragment {

	private static final String KEY_PAIRINFO = "LupiMgrFragmentBase_key_pairinfo";

	private String pairInfo;
	private String currentName;
	private EditText nameEdit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Bundle args = getArguments();
		pairInfo = args != null ? args.getString(KEY_PAIRINFO) : null;

		DeviceItem item = getItem();
		// Kept as it was when the view was built, so back reports the old name even after edits in
		// the field.
		currentName = item != null ? item.getName() : "";

		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);

		TextView addressView = new TextView(getActivity());
		addressView.setText(AddressUtils.format(item != null ? item.getAddress() : pairInfo));
		layout.addView(addressView);

		nameEdit = new EditText(getActivity());
		nameEdit.setSingleLine(true);
		nameEdit.setText(currentName);
		layout.addView(nameEdit);

		Button saveButton = new Button(getActivity());
		saveButton.setText("Save");
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		layout.addView(saveButton);

		return layout;
	}

	@Override
	public boolean onBackPressed() {
		((ItemEditorListener) getActivity()).onItemEdited(currentName);
		return true;
	}

	private DeviceItem getItem() {
		DeviceManager manager = (DeviceManager) getServiceManager();
		if (manager == null || pairInfo == null)
			return null;

		return manager.getItem(pairInfo);
	}

	/**
	 * The item is looked up again at save time rather than kept from onCreateView. When none is
	 * found the typed name is still reported to the activity but is stored nowhere.
	 */
	private void save() {
		String name = nameEdit.getText().toString();
		DeviceItem item = getItem();
		if (item != null)
			item.setName(name);

		((ItemEditorListener) getActivity()).onItemEdited(name);
	}
}

package com.dalvolix.libandroid.manager.fragment;

import android.app.Activity;
import android.app.Fragment;

import com.dalvolix.bridge.Bridge;
import com.dalvolix.core.Session;
import com.dalvolix.device.ServiceManager;
import com.dalvolix.libandroid.manager.ServiceManagerProvider;

/**
 * Base of the library screens: reaches the service's manager through the activity, which is a
 * ServiceManagerProvider.
 */
public abstract class ManagerFragment extends Fragment {

	protected static final String TAG = "ManagerFragment";

	/**
	 * Called by the activity on back; true when the fragment has handled it.
	 */
	public boolean onBackPressed() {
		return false;
	}

	/**
	 * Null when the fragment is not attached to a provider or no service is bound.
	 */
	protected ServiceManager getServiceManager() {
		Activity activity = getActivity();
		if (activity instanceof ServiceManagerProvider)
			return ((ServiceManagerProvider) activity).getServiceManager();

		return null;
	}

	protected Bridge getBridge() {
		ServiceManager manager = getServiceManager();
		return manager != null ? manager.getBridge() : null;
	}

	protected Session getSession() {
		ServiceManager manager = getServiceManager();
		return manager != null ? manager.getSession() : null;
	}
}

package com.dalvolix.libandroid.app.fragment;

import com.dalvolix.libandroid.manager.fragment.ManagerFragment;

/**
 * Base of the app's own screens that work on the service's session.
 */
public abstract class BaseFragment extends ManagerFragment {
}

package com.dalvolix.libandroid.ui.fragment;

import com.dalvolix.libandroid.manager.fragment.ManagerFragment;

/**
 * Base of the effect screens that send their commands through the service's bridge.
 */
public abstract class BridgeFragment extends ManagerFragment {
}

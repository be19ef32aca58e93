package com.dalvolix.libandroid.manager;

/**
 * Told when the item editor is done, with the name the item has then.
 */
public interface ItemEditorListener {
	void onItemEdited(String name);
}

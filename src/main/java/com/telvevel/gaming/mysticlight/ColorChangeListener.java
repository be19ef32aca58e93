/*
 * Callbacks a colour picker fires: a preview while dragging and a final selection.
 */
package com.telvevel.gaming.mysticlight;

public interface ColorChangeListener {
    void onColorPreview(int color);
    void onColorSelected(int color);
}

package com.ralsatec.global.ui.dialog.manger;

/**
 * Marker interface for dialogs.
 */
public interface DialogMarker {

}

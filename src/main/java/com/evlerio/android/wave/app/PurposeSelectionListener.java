/*
 * Declares one callback that receives the selected purposes as a single string.
 */
package com.evlerio.android.wave.app;

public interface PurposeSelectionListener {
    void PurposeSelectionFinished(String purposes);
}

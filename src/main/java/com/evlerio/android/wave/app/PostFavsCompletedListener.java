/*
 * Declares one no-argument callback, PostFavsCompleted, for implementers to receive.
 */
package com.evlerio.android.wave.app;

public interface PostFavsCompletedListener {
     public void PostFavsCompleted();
}

/*
 * Adds nothing to AsyncTask; the forecast and popularity tasks extend it.
 */
package com.evlerio.android.wave.util;

import android.os.AsyncTask;

public abstract class AbstractWebTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {


};  // AbstractWebTask

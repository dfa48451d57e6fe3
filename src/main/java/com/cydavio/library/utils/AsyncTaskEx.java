package com.cydavio.library.utils;

import android.os.AsyncTask;

/** A background task with its result handed to the main thread, as AsyncTask does it. */
public abstract class AsyncTaskEx<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}

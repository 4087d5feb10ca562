package com.dorvinex.common.util;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for the common library's usage reporter: the service it reports to is not named, so the
 * event is only logged.
 */
public class RequestSender {

    private static final RequestSender instance = new RequestSender();

    public static RequestSender getInstance() {
        return instance;
    }

    public void send(Context context, String url, String methodName, String[] argNames, Object[] argValues) {
        Log.i("RequestSender", url + "/" + methodName + " " + Arrays.toString(argNames) + " " + Arrays.toString(argValues));
    }
}

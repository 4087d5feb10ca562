/*
 * Receives a move request's server reply; both move dialogs implement it.
 */
package com.dorvinex.yourmove.ui;

public interface SubmitResultListener {
    void onSubmitResult(String serverResponse);
}

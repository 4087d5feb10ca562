/*
 * Receives a login outcome; LoginActivity treats an empty string as success.
 */
package com.dorvinex.yourmove.ui;

public interface LoginCallback {
    void onLoginResult(String result);
}

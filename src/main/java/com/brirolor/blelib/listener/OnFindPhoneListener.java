/*
 * Two paired callbacks that mark the start and the end of a find-phone request.
 */
package com.brirolor.blelib.listener;

public interface OnFindPhoneListener {

    void onFindPhone();

    void onFindPhoneEnd();
}

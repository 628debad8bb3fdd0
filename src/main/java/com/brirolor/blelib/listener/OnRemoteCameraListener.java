/*
 * Three no-argument callbacks for opening the camera, taking a picture and closing the camera.
 */
package com.brirolor.blelib.listener;

public interface OnRemoteCameraListener {

    void onOpenCamera();

    void onTakePicture();

    void onCloseCamera();
}

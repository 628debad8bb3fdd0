/*
 * Four no-argument callbacks for the play, pause, last and next music commands.
 */
package com.brirolor.blelib.listener;

public interface OnMusicControlListener {
    void onMusicPlay();
    void onMusicPause();
    void onMusicLast();
    void onMusicNext();
}

package com.alvivia.edu345.os.ui.callback;

public interface OpenVideoUrlListener {
    void openVideoByUrl(String title, String url);
    /**
     * Opens a video by title plus either a direct URL or a UUID.
     */
    void openVideoByUUID(String title, String uuid, int finishCurrent);
}

package com.alvivia.edu345.os.ui.callback;

public interface OpenVideoUrlListener {
    void openVideoByUrl(String url, String playPosition);
    /**
     * Opens the episode with these LeCloud ids at this position of the catalogue.
     */
    void openVideoByUUID(String uuID, String vuID, int playPosition);
}

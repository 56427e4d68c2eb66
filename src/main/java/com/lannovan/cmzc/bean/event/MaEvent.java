package com.lannovan.cmzc.bean.event;

import android.net.Uri;

/**
 * Carries the picked logo picture to the manager form.
 */
public class MaEvent {
    private Uri uri;

    public MaEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}

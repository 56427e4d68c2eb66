package com.lannovan.cmzc.bean.event;

import android.net.Uri;

/**
 * Carries the picked logo picture to the issuer and sponsor forms.
 */
public class IsEvent {
    private Uri uri;

    public IsEvent(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }
}

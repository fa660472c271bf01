/* Stand-in for Google Play services' WebImage (not served in a version that joins this build). */
package com.google.android.gms.common.images;

import android.net.Uri;

public class WebImage {
    private final Uri url;

    public WebImage(Uri url) {
        this.url = url;
    }
}

/* Stand-in for Google Maps' BitmapDescriptor (see SupportMapFragment): a marker's image. */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** The colour at the image's centre, which the map's text shows. */
    public int getColor() {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }
}

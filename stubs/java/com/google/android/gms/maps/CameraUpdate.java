/* Stand-in for Google Maps' CameraUpdate (see SupportMapFragment): where the camera goes. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    final LatLng alvo;

    CameraUpdate(LatLng alvo) {
        this.alvo = alvo;
    }
}

/*
 * Stand-in for Google Maps' GoogleMap (see SupportMapFragment). It keeps what was added and
 * writes it, one line each, into the fragment's TextView: the map type, the camera, each fence's
 * point count, each marker's title, position, colour and snippet, and the route's points.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_HYBRID = 4;

    private TextView view;
    private int mapType = MAP_TYPE_NORMAL;
    private LatLng camera;
    private final List<String> linhas = new ArrayList<>();

    GoogleMap() {
    }

    void setView(TextView view) {
        this.view = view;
        render();
    }

    public void setMapType(int type) {
        mapType = type;
        render();
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.alvo;
        render();
    }

    public void clear() {
        linhas.clear();
        render();
    }

    /**
     * Returns nothing, where the real addMarker returns a Marker; a marker with no icon throws
     * here because getIcon() is read, while the real map draws its default marker.
     */
    public void addMarker(MarkerOptions options) {
        linhas.add("Marcador " + options.getTitle() + " em " + texto(options.getPosition())
                + String.format(", cor #%06X", 0xFFFFFF & options.getIcon().getColor())
                + ": " + options.getSnippet());
        render();
    }

    /**
     * Returns nothing, unlike the real addPolygon and addPolyline, which return the shape they
     * drew.
     */
    public void addPolygon(PolygonOptions options) {
        linhas.add("Cerca com " + options.getPoints().size() + " pontos");
        render();
    }

    public void addPolyline(PolylineOptions options) {
        StringBuilder sb = new StringBuilder("Rota com " + options.getPoints().size() + " pontos:");
        for (LatLng p : options.getPoints()) {
            sb.append(' ').append(texto(p));
        }
        linhas.add(sb.toString());
        render();
    }

    private static String texto(LatLng p) {
        return "(" + p.latitude + ", " + p.longitude + ")";
    }

    private void render() {
        if (view == null) {
            return;
        }
        StringBuilder sb = new StringBuilder("Mapa: ")
                .append(mapType == MAP_TYPE_SATELLITE ? "satélite" : mapType == MAP_TYPE_HYBRID ? "híbrido" : "normal");
        if (camera != null) {
            sb.append("\nCâmera em ").append(texto(camera));
        }
        for (String linha : linhas) {
            sb.append('\n').append(linha);
        }
        view.setText(sb.toString());
    }
}

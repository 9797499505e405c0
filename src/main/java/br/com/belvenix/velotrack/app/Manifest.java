/*
 * Holds a custom permission name as a string constant nested under permission.
 */
package br.com.belvenix.velotrack.app;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="br.com.sintesis.protex.permission.C2D_MESSAGE";
  }
}

package br.com.belvenix.velotrack.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.sintesis.protex";
  public static final String BUILD_TYPE = "velotrack";
  public static final String FLAVOR = "defaultFlavor";
  public static final int VERSION_CODE = 22;
  public static final String VERSION_NAME = "5.2.6";
}

package br.com.quametia.pitangua;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "br.com.quametia.pitangua";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.44.5";
  public static final int VERSION_CODE = 24405;
}

package ru.dravotro.share;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ru.dravotro.car4you";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "car4you";
  public static final int VERSION_CODE = 93;
  public static final String VERSION_NAME = "v. 0.9.3";
}

package com.syvetor.callerid;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}

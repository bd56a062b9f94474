/*
 * Seven int constants with consecutive values from 2131492961 to 2131492967, each one above the
 * field before.
 */
package com.google.android.gms.ads.c;

public final class string
{
  public static final int s1 = 2131492961;
  public static final int s2 = 2131492962;
  public static final int s3 = 2131492963;
  public static final int s4 = 2131492964;
  public static final int s5 = 2131492965;
  public static final int s6 = 2131492966;
  public static final int s7 = 2131492967;
}

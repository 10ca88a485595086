/*
 * Stands in for the BuildConfig class that the Android build generates; it holds only the member
 * the sources read.
 */
package ch.renlevo.sator;

public final class BuildConfig {
  public static final String BUILD_TYPE = "debug";
}

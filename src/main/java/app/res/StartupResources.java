/*
 * Exposes one integer resource identifier as a mutable static field.
 */
package app.res;

public final class StartupResources {
  public static int androidx_startup = 2132017279;
}

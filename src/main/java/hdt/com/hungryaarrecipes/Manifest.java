/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package hdt.com.hungryaarrecipes;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="hdt.com.hungryaarrecipes.permission.C2D_MESSAGE";
  }
}

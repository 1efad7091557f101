/*
 * Exposes the app's custom push-message permission name as a constant.
 */
package newdim.com.dwgview;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE = "newdim.com.dwgview.permission.JPUSH_MESSAGE";
  }
}

package app.bottombar;

import app.shape.LayoutStateBase;

/**
 * All fields are primitive floats, so a shallow copy shares no state.
 */
public final class BottomAppBarSavedState extends LayoutStateBase implements Cloneable {

  public float stateWidth;
  public float stateHeight;
  public float horizontalOffset;
  public float verticalOffset;
  public float cradleRadius;
}

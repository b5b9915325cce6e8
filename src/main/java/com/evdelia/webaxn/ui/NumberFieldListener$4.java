package com.evdelia.webaxn.ui;

import android.content.Context;

/**
 * Maps swipes to the model's "rightswipe" and "leftswipe" gestureActions. Up, down, double tap and
 * long press only reach the base class.
 */
class NumberFieldListener$4
  extends SwipeGestureListener
{
  final NumberFieldListener owner;

  NumberFieldListener$4(NumberFieldListener owner, Context context, boolean enabled)
  {
    super(context, enabled);
    this.owner = owner;
  }
  /**
   * Fires whenever the action is configured, whatever detected says.
   */
  @Override
  public void onSwipeRight(boolean detected)
  {
    super.onSwipeRight(detected);
    if ((this.owner.model.gestureActions != null) && (this.owner.model.gestureActions.get("rightswipe") != null)) {
      this.owner.callback.onSwipe(this.owner.model, this.owner.model.gestureActions.get("rightswipe").action, this.owner.model.gestureActions.get("rightswipe").target);
    }
  }
  @Override
  public void onSwipeLeft(boolean detected)
  {
    super.onSwipeLeft(detected);
    if ((this.owner.model.gestureActions != null) && (this.owner.model.gestureActions.get("leftswipe") != null)) {
      this.owner.callback.onSwipe(this.owner.model, this.owner.model.gestureActions.get("leftswipe").action, this.owner.model.gestureActions.get("leftswipe").target);
    }
  }
  @Override
  public void onSwipeUp(boolean detected)
  {
    super.onSwipeUp(detected);
  }
  @Override
  public void onSwipeDown(boolean detected)
  {
    super.onSwipeDown(detected);
  }
  /**
   * The tap action is sent only when detected is true.
   */
  @Override
  public void onTap(boolean detected)
  {
    super.onTap(detected);
    if (detected) {
      this.owner.callback.onTap(this.owner.model.tapAction);
    }
  }
  @Override
  public void onDoubleTap(boolean detected)
  {
    super.onDoubleTap(detected);
  }
  @Override
  public void onLongPress(boolean detected)
  {
    super.onLongPress(detected);
  }
}

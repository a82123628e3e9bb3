/*
 * Callback for a tap on a view's drawable, reporting which side it sits on.
 */
package com.pelbeza.culliganap.views;

public interface DrawableClickListener {
    public static enum DrawablePosition {TOP, BOTTOM, LEFT, RIGHT};
    public void onClick(DrawablePosition target);
}

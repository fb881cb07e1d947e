/*
 * Callback told which of four positions, as a DrawablePosition, was clicked.
 */
package com.dravavel.fleettrack.view;

public interface DrawableClickListener {

    enum DrawablePosition {
        TOP, BOTTOM, LEFT, RIGHT
    }

    void onClick(DrawablePosition target);
}

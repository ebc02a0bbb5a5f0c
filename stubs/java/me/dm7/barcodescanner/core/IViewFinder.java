// Stand-in for me.dm7.barcodescanner's IViewFinder (the library is not served by any registry
// here): the overlay drawn over the camera preview, which reports where the scan frame is.
package me.dm7.barcodescanner.core;

import android.graphics.Rect;

public interface IViewFinder {
    /** The scan frame in view coordinates, or null while the view has no size. */
    Rect getFramingRect();
}

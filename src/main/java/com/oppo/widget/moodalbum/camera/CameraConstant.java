/*
 * Declares a public interface in the camera package with no members.
 */
package com.oppo.widget.moodalbum.camera;

public interface CameraConstant {
}

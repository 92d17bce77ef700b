/*
 * An empty class: it declares no fields and no methods.
 */
package com.oppo.widget.moodalbum.camera;

public class Thumbnail {
}

/*
 * Stand-in for com.youth.banner.loader.ImageLoader (of a banner library no registry here serves): the
 * app's loader draws each banner item into the ImageView the banner hands it.
 */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

/**
 * Unlike the library's, this class has no createImageView to override.
 */
public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);
}

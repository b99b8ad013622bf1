// Stand-in for GalleryFinal's ImageLoader (cn.finalteam.galleryfinal): the type the app's loader implements. The
// stand-in's picker is the system one, which draws its own thumbnails, so nothing here calls it.
package cn.finalteam.galleryfinal;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.widget.GFImageView;

import java.io.Serializable;

public interface ImageLoader extends Serializable {

    void displayImage(Activity activity, String path, GFImageView imageView, Drawable defaultDrawable, int width, int height);

    void clearMemoryCache();
}

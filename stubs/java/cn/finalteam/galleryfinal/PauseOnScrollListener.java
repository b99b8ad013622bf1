// Stand-in for GalleryFinal's PauseOnScrollListener (cn.finalteam.galleryfinal): the type the app's listener extends.
// The stand-in's picker is the system one, with no thumbnail list of its own to scroll, so nothing here calls it.
package cn.finalteam.galleryfinal;

import android.app.Activity;

public abstract class PauseOnScrollListener {

    public PauseOnScrollListener(boolean pauseOnScroll, boolean pauseOnFling) {
    }

    public abstract void resume();

    public abstract void pause();

    /** The activity whose photo list scrolls; the system picker has none here. */
    public Activity getActivity() {
        return null;
    }
}

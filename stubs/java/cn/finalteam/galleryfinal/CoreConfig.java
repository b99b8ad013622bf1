// Stand-in for GalleryFinal's CoreConfig (cn.finalteam.galleryfinal): keeps the context the picker starts from.
package cn.finalteam.galleryfinal;

import android.content.Context;

public class CoreConfig {

    final Context context;

    private CoreConfig(Context context) {
        this.context = context;
    }

    public static class Builder {

        private final Context mContext;

        /**
         * Keeps only the context, whereas GalleryFinal's builder also keeps the image loader and
         * theme.
         */
        public Builder(Context context, ImageLoader imageLoader, ThemeConfig themeConfig) {
            mContext = context;
        }

        public Builder setFunctionConfig(FunctionConfig functionConfig) {
            return this;
        }

        public Builder setPauseOnScrollListener(PauseOnScrollListener listener) {
            return this;
        }

        public Builder setNoAnimcation(boolean noAnimation) {
            return this;
        }

        public CoreConfig build() {
            return new CoreConfig(mContext);
        }
    }
}

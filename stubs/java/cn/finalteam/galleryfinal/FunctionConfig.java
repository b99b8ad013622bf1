// Stand-in for GalleryFinal's FunctionConfig (cn.finalteam.galleryfinal): the app sets no functions.
package cn.finalteam.galleryfinal;

public class FunctionConfig {

    public static class Builder {

        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}

/*
 * Plain stand-in of the video player library's native player (no native code here): loading the
 * libraries and the profiler switch only record their state.
 */
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer implements IMediaPlayer {
    private static boolean librariesLoaded;
    private static String profiling;

    /** The library's loader argument; null means the default system loader. */
    public static synchronized void loadLibrariesOnce(Object libLoader) {
        librariesLoaded = true;
    }

    public static synchronized void native_profileBegin(String libName) {
        if (librariesLoaded) {
            profiling = libName;
        }
    }

    public static synchronized void native_profileEnd() {
        profiling = null;
    }
}

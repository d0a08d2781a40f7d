/*
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.AnimationListener (the served
 * artifact is Android-native code that cannot load on this JVM).
 */
package pl.droidsonroids.gif;

/** Told by a GifDrawable each time it has played all of its frames once. */
public interface AnimationListener {
    /** @param loopNumber 0-based number of the loop that has just been completed */
    void onAnimationCompleted(int loopNumber);
}

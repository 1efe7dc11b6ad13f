/*
 * Stand-in for the FloatingView library (not served): only the members the app calls.
 */
package jp.co.recruit_lifestyle.android.floatingview;

public interface FloatingViewListener {
    void onFinishFloatingView();

    void onTouchFinished(boolean isFinishing, int x, int y);
}

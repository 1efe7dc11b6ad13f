/*
 * Stand-in for the FloatingView library (not served): only the members the app calls. The view
 * floats over other apps at the options' position and follows drags; while it is dragged a
 * trash icon shows at the bottom of the screen, and dropping the view on it finishes it. A touch
 * that doesn't move is a click.
 */
package jp.co.recruit_lifestyle.android.floatingview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class FloatingViewManager {
    public static class Options {
        public int floatingViewX;
        public int floatingViewY;
        /**
         * moveDirection is never read in this stub, so a dropped view stays exactly where it was
         * released; the FloatingView library instead moves the view after release according to
         * this direction, by default to the nearer side of the screen.
         */
        public int moveDirection;
    }

    private final Context mContext;
    private final FloatingViewListener mListener;
    private final WindowManager mWindowManager;
    private final List<View> mViews = new ArrayList<>();
    private final ImageView mTrash;
    private final WindowManager.LayoutParams mTrashParams;

    public FloatingViewManager(Context context, FloatingViewListener listener) {
        mContext = context;
        mListener = listener;
        mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mTrash = new ImageView(context);
        mTrashParams = params(0, 0);
        mTrashParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    }

    public void setActionTrashIconImage(int resourceId) {
        mTrash.setImageResource(resourceId);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void addViewToWindow(View view, Options options) {
        WindowManager.LayoutParams params = params(options.floatingViewX, options.floatingViewY);
        params.gravity = Gravity.TOP | Gravity.START;
        int slop = ViewConfiguration.get(mContext).getScaledTouchSlop();
        view.setOnTouchListener(new View.OnTouchListener() {
            private float mDownX, mDownY;
            private int mStartX, mStartY;
            private boolean mDragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getRawX();
                        mDownY = event.getRawY();
                        mStartX = params.x;
                        mStartY = params.y;
                        mDragging = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - mDownX, dy = event.getRawY() - mDownY;
                        if (!mDragging && Math.hypot(dx, dy) > slop) {
                            mDragging = true;
                            mWindowManager.addView(mTrash, mTrashParams);
                        }
                        if (mDragging) {
                            params.x = mStartX + (int) dx;
                            params.y = mStartY + (int) dy;
                            mWindowManager.updateViewLayout(v, params);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!mDragging) {
                            v.performClick();
                            return true;
                        }
                        boolean finishing = overTrash(event.getRawX(), event.getRawY());
                        mWindowManager.removeView(mTrash);
                        mListener.onTouchFinished(finishing, params.x, params.y);
                        if (finishing) {
                            mListener.onFinishFloatingView();
                        }
                        return true;
                    default:
                        return false;
                }
            }
        });
        mWindowManager.addView(view, params);
        mViews.add(view);
    }

    /**
     * Whether the screen point is within the trash icon's reach at the bottom centre.
     */
    private boolean overTrash(float x, float y) {
        int width = mContext.getResources().getDisplayMetrics().widthPixels;
        int height = mContext.getResources().getDisplayMetrics().heightPixels;
        float reach = 80 * mContext.getResources().getDisplayMetrics().density;
        return Math.hypot(x - width / 2f, y - height) < reach;
    }

    public void removeAllViewToWindow() {
        for (View view : mViews) {
            mWindowManager.removeView(view);
        }
        mViews.clear();
    }

    private static WindowManager.LayoutParams params(int x, int y) {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.x = x;
        params.y = y;
        return params;
    }
}

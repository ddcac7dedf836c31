/*
 * Keeps a full-screen activity's content above the soft keyboard. Call assistActivity after
 * setContentView, because it hooks a global layout listener on the content view's first child.
 * Each layout pass then runs resizeChild, which resizes that child only when the visible frame
 * height differs from the last height it saw.
 */
package com.raldeto.king;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 全屏时软键盘不遮挡输入框
 */
public class InputMethodHelper {

    private View childView;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new InputMethodHelper(activity);
    }

    private InputMethodHelper(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        childView = content.getChildAt(0);
        childView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                resizeChild();
            }
        });
    }

    private void resizeChild() {
        Rect r = new Rect();
        childView.getWindowVisibleDisplayFrame(r);
        int usableHeight = r.bottom - r.top;
        if (usableHeight != usableHeightPrevious) {
            // Example: the root is 1920 and the visible frame is 1000, so the gap of 920 exceeds
            // 1920/4 = 480 and the child gets height 1000. When the gap falls under 480, the child
            // returns to MATCH_PARENT.
            int fullHeight = childView.getRootView().getHeight();
            // 高度差超过 1/4 认为软键盘弹出
            childView.getLayoutParams().height = fullHeight - usableHeight > fullHeight / 4
                    ? usableHeight : ViewGroup.LayoutParams.MATCH_PARENT;
            childView.requestLayout();
            usableHeightPrevious = usableHeight;
        }
    }
}

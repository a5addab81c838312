package android.widget;

import android.view.View;

import java.util.WeakHashMap;

/**
 * Stand-in for the hover popup of the maker's devices, which the stock framework lacks: a popup
 * that a view shows while a pen hovers over it. Only devices with the feature
 * "com.sec.feature.hovering_ui" use it, so here it only holds what the app sets; nothing shows.
 * The framework's View.setHoverPopupType and View.getHoverPopupWindow are the static methods of
 * the same names below.
 */
public class HoverPopupWindow {

    public interface HoverPopupListener {
        boolean onSetContentView(View panelOwner, HoverPopupWindow window);
    }

    private static final WeakHashMap<View, HoverPopupWindow> WINDOWS = new WeakHashMap<View, HoverPopupWindow>();

    private final View owner;
    private int type;
    private View content;
    private HoverPopupListener listener;
    private int offsetX;
    private int offsetY;
    private int gravity;
    private int animationStyle;

    private HoverPopupWindow(View owner) {
        this.owner = owner;
    }

    public static HoverPopupWindow getHoverPopupWindow(View view) {
        HoverPopupWindow window = WINDOWS.get(view);
        if (window == null) {
            window = new HoverPopupWindow(view);
            WINDOWS.put(view, window);
        }
        return window;
    }

    public static void setHoverPopupType(View view, int type) {
        getHoverPopupWindow(view).type = type;
    }

    public void setHoverPopupListener(HoverPopupListener listener) {
        this.listener = listener;
    }

    public View getContent() {
        return content;
    }

    public void setContent(View content) {
        this.content = content;
    }

    public void setPopupPosOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void setPopupGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setAnimationStyle(int animationStyle) {
        this.animationStyle = animationStyle;
    }
}

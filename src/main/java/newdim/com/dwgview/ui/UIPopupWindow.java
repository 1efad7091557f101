package newdim.com.dwgview.ui;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.lang.reflect.Field;

import newdim.com.dwgview.common.FindViewById;

/**
 * PopupWindow whose subclasses mark their view fields with @FindViewById.
 */
public class UIPopupWindow extends PopupWindow {

    public UIPopupWindow(Context context) {
        super(context);
    }

    /**
     * Sets each @FindViewById field of this popup's class to the view with that id in view.
     */
    protected void autoInjectAllField(View view) {
        for (Field field : getClass().getDeclaredFields()) {
            FindViewById annotation = field.getAnnotation(FindViewById.class);
            if (annotation != null) {
                try {
                    field.setAccessible(true);
                    field.set(this, view.findViewById(annotation.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}

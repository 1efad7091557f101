/*
 * A cancelable progress dialog using the myProgressDialog style. show() clears the message each
 * time, and show2() also resizes the window into a small translucent box.
 */
package newdim.com.dwgview.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.WindowManager;

import newdim.com.dwgview.R;

public class UIProgressDialog extends ProgressDialog{


    public UIProgressDialog(Context context){
        super(context,R.style.myProgressDialog);
        setIndeterminate(false);
        setCancelable(true);
    }

    @Override
    public void show() {
        super.show();
        // Clearing after super.show() leaves no message text, whatever was set before.
        setMessage(null);

    }

    /**
     * Sizes the window from the display: on a 1080x1920 screen the box is 216 wide (1/5) and 240
     * high (1/8), at 0.8 alpha with no dimming behind it. It calls show() first so that the window
     * exists before its attributes are changed.
     */
    public void show2(){
        show();
        Point p = new Point();
        // 获取对话框当前的参数值
        getWindow().getWindowManager().getDefaultDisplay().getSize(p);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = 0.8f;
        int screenWidth = p.x;
        int screenHeight = p.y;
        params.gravity = Gravity.CENTER;
        params.height = screenHeight/8;
        params.width = screenWidth/5;
        params.dimAmount = 0.0f; // 设置对话框之外的屏幕黑暗度为0
        getWindow().setAttributes(params);

    }

}

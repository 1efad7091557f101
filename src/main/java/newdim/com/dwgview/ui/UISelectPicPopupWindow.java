/*
 * A full-screen popup sheet with three picking actions: choose a video, choose an image or take a
 * photo. The constructor inflates the layout, binds the annotated view fields and routes every
 * click to onClick. onClick forwards the chosen action to the optional Listener and then dismisses
 * the popup. The backdrop and the cancel button only dismiss it.
 */
package newdim.com.dwgview.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.FindViewById;

public class UISelectPicPopupWindow extends UIPopupWindow implements View.OnClickListener {

    /**
     * These fields are filled from contentView by autoInjectAllField, using the view ids in their
     * annotations.
     */
    @FindViewById(R.id.ll_dismiss)
    private View ll_dismiss;
    @FindViewById(R.id.btn_cancel)
    private Button btn_cancel;
    @FindViewById(R.id.btn_video)
    private Button btn_video;
    @FindViewById(R.id.btn_image)
    private Button btn_image;
    @FindViewById(R.id.btn_photo)
    private Button btn_photo;

    private View contentView;
    private Listener listener;
    private Activity context;

    public UISelectPicPopupWindow(Activity context, Listener listener) {
        super(context);
        this.context = context;
        this.listener = listener;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window_parent, null);

        setContentView(contentView);

        // This must run before the listeners are attached below, because those calls use the
        // injected fields.
        autoInjectAllField(contentView);

        // MATCH_PARENT in both directions makes the translucent backdrop cover the whole screen,
        // so a tap on ll_dismiss closes the popup.
        setWidth(LayoutParams.MATCH_PARENT);
        setHeight(LayoutParams.MATCH_PARENT);
        // A focusable popup receives the back key and touch events while it is shown.
        setFocusable(true);

        ColorDrawable dw = new ColorDrawable(0x50000000);
        setBackgroundDrawable(dw);
        setAnimationStyle(R.style.PopupAnimation);

        ll_dismiss.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
        btn_video.setOnClickListener(this);
        btn_image.setOnClickListener(this);
        btn_photo.setOnClickListener(this);

    }

    /**
     * Each method matches one button; the listener may be null.
     */
    public interface Listener {
        void pickVideo();

        void pickPhoto();

        void takePhoto();
    }

    @Override
    public void onClick(View v) {
        // Each action button calls its listener method before dismissing. ll_dismiss and
        // btn_cancel fall through to the default case and only dismiss.
        switch (v.getId()) {
            case R.id.btn_video:
                if (listener != null) {
                    listener.pickVideo();
                }
                dismiss();
                break;
            case R.id.btn_image:
                if (listener != null) {
                    listener.pickPhoto();
                }
                dismiss();
                break;
            case R.id.btn_photo:
                if (listener != null) {
                    listener.takePhoto();
                }
                dismiss();
                break;
            default:
                dismiss();
                break;
        }

    }

}

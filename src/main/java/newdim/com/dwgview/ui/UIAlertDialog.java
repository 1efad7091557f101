/*
 * A styled modal dialog with a title, a message and two buttons, each reporting to an optional
 * ConformListener. The button labels go through ShowLangText for the current language, both in the
 * constructor and in the setters. The views are looked up once in the constructor and kept in
 * public fields.
 */
package newdim.com.dwgview.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.ShowLangText;

public class UIAlertDialog extends Dialog {

    public TextView tv_title;
    public TextView tv_content;

    public Button btn_confirm;
    public Button btn_cancel;

    public ConformListener conformListener;

    /**
     * The listener may be null; both click handlers check for null before calling it.
     */
    public UIAlertDialog(Context context, ConformListener mConformListener) {
        super(context, R.style.UIAlertDialog);
        setContentView(R.layout.dialog_alert);
        conformListener = mConformListener;

        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_content = (TextView) findViewById(R.id.tv_content);
        btn_confirm = (Button) findViewById(R.id.btn_confirm);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        // Cancel dismisses first and then calls cancel().
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (conformListener != null)
                    conformListener.cancel();
            }
        });
        // Confirm calls confirm() while the dialog is still showing, then dismisses it.
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (conformListener != null)
                    conformListener.confirm();
                dismiss();
            }
        });
        btn_confirm.setText(ShowLangText.getLangText("确定"));
        btn_cancel.setText(ShowLangText.getLangText("取消"));
    }

    /**
     * The left button is btn_cancel. Its text is looked up through ShowLangText, like the defaults
     * set in the constructor.
     */
    public void setLeftButtonText(String text) {
        btn_cancel.setText(ShowLangText.getLangText(text));
    }

    /**
     * The right button is btn_confirm.
     */
    public void setRightButtonText(String text) {
        btn_confirm.setText(ShowLangText.getLangText(text));
    }

    public void setLeftButtonHide() {
        btn_cancel.setVisibility(View.GONE);

    }

    /**
     * A null or empty title falls back to the default prompt text.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            tv_title.setText("提示");
        } else {
            tv_title.setText(title);
        }
    }

    public void setContent(String content) {
        if (TextUtils.isEmpty(content)) {
            tv_content.setText("");
        }
        tv_content.setText(content);
    }

    /**
     * confirm() maps to the right button and cancel() to the left one.
     */
    public interface ConformListener {
        void confirm();

        void cancel();
    }


}

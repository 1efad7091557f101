/*
 * Runs one recording dialog through its states while a voice message is taken. showRecordingDialog
 * builds the dialog from R.layout.dialog_recorder, keeps it and its three views in fields, shows
 * it and sets the recording state. After that, recording, wantToCancel, tooShort and loading swap
 * the icon, the volume image's visibility and the label, and updateVoiceLevel moves the volume
 * image. Every update passes the isShowing check, so calls made before showRecordingDialog or
 * after dimissDialog do nothing. Only the recording state keeps the volume image visible.
 */
package newdim.com.dwgview.ui.mp3ui.manage;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.ShowLangText;

/**
 * The dialog shown while a voice message is recorded: recording with its volume, about to cancel,
 * too short, or being processed.
 */
public class DialogManager {

    /**
     * Null before the first showRecordingDialog and again after dimissDialog; isShowing checks it
     * before any view field is touched.
     */
    private Dialog mDialog;
    private ImageView mIcon;
    private ImageView mVoice;
    private TextView mLabel;
    private Context mContext;

    public DialogManager(Context context) {
        mContext = context;
    }

    public void showRecordingDialog() {
        // A new dialog and new view lookups are made on each call, so the fields always point at
        // the latest dialog.
        mDialog = new Dialog(mContext, R.style.Theme_AudioDialog);
        mDialog.setContentView(R.layout.dialog_recorder);
        mIcon = (ImageView) mDialog.findViewById(R.id.dialog_icon);
        mVoice = (ImageView) mDialog.findViewById(R.id.dialog_voice);
        mLabel = (TextView) mDialog.findViewById(R.id.recorder_dialogtext);
        mDialog.show();
        // Called after show(), because show() changes the views only while isShowing() is true.
        recording();
    }

    public void recording() {
        show(R.drawable.recorder, true, "手指上滑，取消发送");
    }

    public void wantToCancel() {
        show(R.drawable.cancel, false, "松开手指，取消发送");
    }

    public void tooShort() {
        show(R.drawable.voice_to_short, false, "录音时间过短");
    }

    public void loading() {
        show(R.drawable.recorder, false, "录音处理中...");
    }

    /**
     * level is the volume from 0 to 100.
     */
    public void updateVoiceLevel(int level) {
        if (isShowing()) {
            // Scales 0–100 to the drawable level range 0–10000; for example level 50 gives image
            // level 5000.
            mVoice.setImageLevel(level * 100);
        }
    }

    public void dimissDialog() {
        if (isShowing()) {
            mDialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so later state and level calls stay no-ops
        // until showRecordingDialog runs again.
        mDialog = null;
    }

    /**
     * Applies one state: the icon resource, the volume image shown (VISIBLE) or removed from
     * layout (GONE), and the label translated through ShowLangText.getLangText.
     */
    private void show(int icon, boolean withVoice, String text) {
        if (isShowing()) {
            mIcon.setImageResource(icon);
            mVoice.setVisibility(withVoice ? ImageView.VISIBLE : ImageView.GONE);
            mLabel.setText(ShowLangText.getLangText(text));
        }
    }

    private boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}

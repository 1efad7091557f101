/*
 * A full-screen popup that collects either typed text or a held-button voice recording and reports
 * the outcome through Listener.popReturnAppInput. Text arrives as code 1 with the string, voice as
 * its duration in milliseconds with the file path, and closing without a result as -1 with an
 * empty string. The constructor inflates the layout and calls autoInjectAllField before touching
 * the annotated fields. The iscancle flag is cleared once a result has been sent, so dismiss
 * reports -1 only when nothing was delivered. Type 2 locks the popup to voice mode.
 */
package newdim.com.dwgview.ui.mp3ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.FindViewById;
import newdim.com.dwgview.common.ShowLangText;
import newdim.com.dwgview.ui.UIPopupWindow;

/**
 * 录音
 */
public class UIShowVoicePopupWindow extends UIPopupWindow implements View.OnClickListener {
    private Activity context;
    private View contentView;

    /**
     * These fields are bound by id from the popup_window_voice layout and used right after
     * injection in the constructor.
     */
    @FindViewById(R.id.iv_text_right)
    private View iv_text_right;
    @FindViewById(R.id.iv_text_left)
    private View iv_text_left;
    @FindViewById(R.id.iv_voice_left)
    private View iv_voice_left;
    @FindViewById(R.id.pop_layout)
    private View pop_layout;
    @FindViewById(R.id.ll_dismiss)
    private View ll_dismiss;
    @FindViewById(R.id.ll_voice)
    private View ll_voice;
    @FindViewById(R.id.ll_text)
    private View ll_text;

    @FindViewById(R.id.ev_my_text)
    private EditText ev_my_text;

    @FindViewById(R.id.tv_my_voice)
    private View tv_my_voice;

    private Listener listener;

    private AudioRecorderButton mAudioRecorderButton;

    /**
     * With value 2, both panel-switch buttons return without doing anything.
     */
    private int pop_type;
    /**
     * Stays true until a text or voice result has been sent.
     */
    private boolean iscancle=true;
    /**
     * Saved at the end of the constructor and put back when switching from the text panel to the
     * voice panel.
     */
    private ViewGroup.LayoutParams ll_dismissParms;

    /**
     * @param type     1是文字,2是语音
     */
    public UIShowVoicePopupWindow(Activity context, int type, String msg,Listener listener) {
        super(context);
        pop_type = type;
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.popup_window_voice, null);
        setContentView(contentView);
        autoInjectAllField(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable so the EditText can take keyboard input.
        this.setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0x50000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        ll_dismiss.setOnClickListener(this);
        iv_text_right.setOnClickListener(this);
        iv_text_left.setOnClickListener(this);
        iv_voice_left.setOnClickListener(this);
        // The send button is hidden, so text is sent through the keyboard's editor action.
        iv_text_right.setVisibility(View.GONE);
        pop_layout.setOnClickListener(this);
        ev_my_text.setOnEditorActionListener(editorActionListener);
        // Must run before any dismiss, which uses mAudioRecorderButton.
        initeView();
        ShowTextVoice(type, msg);
        ll_dismissParms=ll_dismiss.getLayoutParams();
        // The result is not used here. The call opens and closes the microphone once.
        isHasPermission(context);

    }



    /**
     * Builds a 44100 Hz stereo 16-bit AudioRecord with the minimum buffer and tries to start it.
     * Returns true only if it actually reached the recording state. The recorder is released in
     * every case.
     */
    public static boolean isHasPermission(Context context) {

        int FREQUENCY = 44100;
        int CHANNEL = AudioFormat.CHANNEL_IN_STEREO;
        int ENCOING = AudioFormat.ENCODING_PCM_16BIT;
        int buffersize = AudioRecord.getMinBufferSize(FREQUENCY, CHANNEL, ENCOING);
        AudioRecord ar = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, CHANNEL, ENCOING, buffersize);

        boolean isRecording = false;

        try {
            ar.startRecording();
            isRecording = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

        // startRecording can return without throwing but still not be recording, so the state is
        // checked.
        if (ar.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            isRecording = false;
        } else {
            ar.stop();
            isRecording = true;
        }
        ar.release();
        return isRecording;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Forces iscancle back to true, so this close reports -1.
            case R.id.ll_dismiss:
                iscancle=true;
                dismiss();
                break;
            // A tap on the background closes the popup. -1 is reported only if no result was sent.
            case R.id.pop_layout:
                dismiss();
                break;
            case R.id.iv_text_left:
                toInputTextLeftBtn();
                break;
            case R.id.iv_text_right:
                toInputTextRightBtn();
                dismiss();
                break;
            case R.id.iv_voice_left:
                toInputVoiceLeftBtn();
                break;
            default:
                dismiss();
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        mAudioRecorderButton.destroyDrawingCache();
        // A -1 code with an empty string means the popup closed without input.
        if(iscancle && listener != null) {
            listener.popReturnAppInput(-1, "");
        }
    }

    private void initeView() {
        // The same view as tv_my_voice. The layout must declare it as an AudioRecorderButton for
        // the cast to work.
        mAudioRecorderButton = (AudioRecorderButton) contentView.findViewById(R.id.tv_my_voice);
        mAudioRecorderButton.setText(ShowLangText.getLangText("按住  说话"));
        mAudioRecorderButton.setAudioFinishRecorderListener(new AudioRecorderButton.AudioFinishRecorderListener() {

            @Override
            public void onFinish(float seconds, String data) {
                if(listener != null){
                    // The duration goes in milliseconds (600 and more), apart from the text (1)
                    // and closed (-1) codes.
                    listener.popReturnAppInput((int) (seconds * 1000), data);
                    // Cleared after reporting so the following dismiss adds no -1.
                    iscancle=false;
                }
                // Closes the popup even when there is no listener.
                dismiss();
            }
        });
    }

    private void ShowTextVoice(int type, String msg) {
        // Only type 2 opens in voice mode. Any other value shows the text panel with msg filled
        // in.
        if (type == 2) {
            ll_text.setVisibility(View.GONE);
            ll_voice.setVisibility(View.VISIBLE);
        } else {
            ll_text.setVisibility(View.VISIBLE);
            ll_voice.setVisibility(View.GONE);
            ev_my_text.setText(msg);
            ev_my_text.setFocusable(true);
            ev_my_text.setFocusableInTouchMode(true);
            ev_my_text.requestFocus();

            InputMethodManager imm = (InputMethodManager) ev_my_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

            // Toggles the soft keyboard for the focused EditText.
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }


    }

    //文本输入法左边语音输入按钮事件
    public void toInputTextLeftBtn() {
        if (pop_type == 2) {
            return;
        }
        ll_text.setVisibility(View.GONE);
        ll_voice.setVisibility(View.VISIBLE);

        // Restores the layout params saved when the popup was built.
        ll_dismiss.setLayoutParams(ll_dismissParms);
        InputMethodManager imm = (InputMethodManager) ev_my_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    //文本输入法右边发送按钮事件
    public void toInputTextRightBtn() {
        String str = ev_my_text.getText().toString();
        if (listener != null) {
            // Code 1 marks a text result.
            listener.popReturnAppInput(1, str);
            iscancle=false;
        }
        dismiss();
    }

    //语音输入法左边键盘输入按钮事件
    public void toInputVoiceLeftBtn() {
        if (pop_type == 2) {
            return;
        }
        ll_text.setVisibility(View.VISIBLE);
        ll_voice.setVisibility(View.GONE);
        ev_my_text.setFocusable(true);
        ev_my_text.setFocusableInTouchMode(true);
        ev_my_text.requestFocus();

        InputMethodManager imm = (InputMethodManager) ev_my_text.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public interface Listener {
        void popReturnAppInput(int type, String msg);
    }

    private final TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Treats both unspecified and Done actions as sending the typed text.
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED
                    || actionId == EditorInfo.IME_ACTION_DONE) {
                String str = ev_my_text.getText().toString();
                if (listener != null) {
                    listener.popReturnAppInput(1, str);
                    iscancle=false;
                }
                dismiss();

            }
            // Returning false leaves the event unconsumed for further handling.
            return false;
        }
    };
}

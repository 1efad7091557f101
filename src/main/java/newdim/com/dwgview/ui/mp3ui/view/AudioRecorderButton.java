/*
 * A hold-to-talk button that records audio and reports the clip's length and file path to a
 * listener. A long press starts the recorder. If that succeeds, a message to mHandler shows the
 * dialog and starts a worker thread that adds 0.1 s to mTime about every 100 ms and asks for
 * volume refreshes. Finger moves switch between the recording and cancel looks. Lifting the finger
 * either discards a take under 0.6 s, cancels, or shows a loading state and posts a delayed
 * MSG_VOICE_TIME_OUT that releases the recorder and calls onFinish. Reaching 60 s takes the same
 * delayed path.
 */
package newdim.com.dwgview.ui.mp3ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import java.io.File;

import newdim.com.dwgview.R;
import newdim.com.dwgview.common.ShowLangText;
import newdim.com.dwgview.data.ConfigInfo;
import newdim.com.dwgview.ui.mp3ui.manage.DialogManager;
import newdim.com.dwgview.ui.mp3ui.manage.RecorderAndPlayUtil;

/**
 * 录音显示按钮
 */
public class AudioRecorderButton extends Button {


    /**
     * 获取到录音操作
     *
     */
    public interface AudioFinishRecorderListener {
        /**
         * Receives the duration in seconds and the path returned by the recorder.
         */
        void onFinish(float seconds, String filePath);
    }

    /**
     * The recorder path is built by plain concatenation with "test.mp3", so DIR needs its trailing
     * separator for the file to land inside the directory created in the constructor.
     */
    private static final String DIR = ConfigInfo.saveVoice;
    // 动画效果控制器
    private DialogManager mDialogManager;
    // 初始时不录音，处于准备状态,长按 按钮 准备录音思考时间
    private boolean mIsRecording = false;
    // 当前状态是否是录音短所状态(是否录制声音过短(少于0.6秒) )
    private boolean mIsLittleTime = false;
    // 常态
    private static final int STATE_NORMAL = 1;
    // 正在录音
    private static final int STATE_RECORDING = 2;
    // 想要取消录音
    private static final int STATE_WANT_TO_CANCEL = 3;

    // 录音操作
    private static final int STATE_WANT_TO_LOAD = 4;

    // 当前状态
    private int mCurrentState = STATE_NORMAL;

    /**
     * Message codes handled by mHandler. The long click posts PREPARED, the worker posts
     * VOICE_CHANGED on each tick and TIME_OUT_MESSSAGE at the cap, and a lift after a short take
     * posts DIALOG_DIMISS.
     */
    private static final int MSG_AUDIO_PREPARED = 0x110;
    private static final int MSG_VOICE_CHANGED = 0x111;
    private static final int MSG_DIALOG_DIMISS = 0x112;
    private static final int MSG_VOICE_TIME_OUT = 0x113;
    private static final int MSG_VOICE_TIME_OUT_MESSSAGE = 0x114;
    private static final int MSG_TIME_SHORT = 0x123;



    /**
     * Elapsed seconds, written by the worker thread and read on the handler thread. reset() sets
     * it back to 0.
     */
    private volatile float mTime;
    // 是否触发onLongClick
    private boolean mReady;

    //有没有开始录音

    private volatile boolean isRecording = false;

    /**
     * The duration handed to onFinish: 0 on ACTION_DOWN, a copy of mTime on finger lift, or 60
     * when the cap is hit.
     */
    private float mRecordedTime;

    private Context mContext;

    //  录音操作接口
    private AudioFinishRecorderListener audioFinishRecorderListener;

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        audioFinishRecorderListener = listener;
    }


    public AudioRecorderButton(Context context) {
        this(context, null);
    }

    public AudioRecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDialogManager = new DialogManager(context);
        // Creates the target directory before the recorder is set up to write into it.
        File file = new File(DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        //创建 RecorderAndPlayUtil 工具类
        mRecorderUtil = new RecorderAndPlayUtil(DIR + "test.mp3");
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // mReady records that a long press happened, so ACTION_UP ignores plain taps.
                // isRelease is cleared so this recording's timeout message can release the
                // recorder.
                mReady = true;
                isRelease = false;
                // If starting fails, nothing is posted and isRecording stays false. The later lift
                // then takes the "too short" branch.
                if (mRecorderUtil.startRecording()) {
                    mHandler.sendEmptyMessage(MSG_AUDIO_PREPARED);
                }

                return false;
            }
        });
    }



    private void initRecording() {
        mDialogManager.dimissDialog();
        mRecorderUtil.cancel();
    }

    /**
     * 获取音量大小的Runnable
     */
    private Runnable mGetVoiceLevelRunnable = new Runnable() {

        @Override
        public void run() {
            // reset() clears isRecording, which ends this loop within one 100 ms sleep. The field
            // is volatile so the worker sees the change.
            while (isRecording) {
                try {
                    Thread.sleep(100);
                    mTime += 0.1f;
                    // After about 600 ticks the cap is reached. The loop stops and the handler
                    // takes over the finish.
                    if(mTime>= 60){
                        mRecordedTime = 60;
                        mHandler.sendEmptyMessage(MSG_VOICE_TIME_OUT_MESSSAGE);
                        break;
                    }
                    mHandler.sendEmptyMessage(MSG_VOICE_CHANGED);

                } catch (InterruptedException e) {
                    // An interrupt is only logged. The loop keeps running while isRecording is
                    // true.
                    e.printStackTrace();
                }

            }
        }
    };
    /**
     * Created in the constructor. Every recording reuses the same file path.
     */
    private RecorderAndPlayUtil mRecorderUtil = null;
    private boolean isRelease = false;
    private boolean mIsSendVoice = false;

    /**
     * Created with the view, so it runs on the thread that built the button. All dialog and
     * recorder calls from the worker go through it.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_AUDIO_PREPARED:
                    mDialogManager.showRecordingDialog();
                    // isRecording is set before the thread starts, so the loop does not exit at
                    // once.
                    isRecording = true;
                    new Thread(mGetVoiceLevelRunnable).start();
                    break;
                case MSG_VOICE_CHANGED:
                    mDialogManager.updateVoiceLevel(mRecorderUtil.getVolume());
                    break;
                case MSG_DIALOG_DIMISS:
                    mDialogManager.dimissDialog();
                    break;
                case MSG_VOICE_TIME_OUT_MESSSAGE:
                    // Clearing mReady makes the eventual finger lift only reset, because the
                    // release now happens here, 1 s later.
                    changeState(STATE_WANT_TO_LOAD);
                    mReady = false;
                    mHandler.sendEmptyMessageDelayed(MSG_VOICE_TIME_OUT, 1000);
                    break;

                case MSG_VOICE_TIME_OUT:
                    // The timeout message can be queued by both the time cap and a finger lift.
                    // The isRelease flag lets only the first one release the recorder. Once set,
                    // it also makes MOVE and UP skip their recording logic until the next long
                    // press starts a recording.
                    if (isRelease) {
                        return;
                    }
                    mIsSendVoice = true;
                    isRelease = true;
                    mReady = false;
                    // Releases before the path is read and passed to the listener together with
                    // mRecordedTime.
                    mRecorderUtil.release();
                    mDialogManager.dimissDialog();
                    reset();
                    if (audioFinishRecorderListener != null) {
                        audioFinishRecorderListener.onFinish(mRecordedTime, mRecorderUtil.getRecorderPath());
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };




    /**
     * 触摸事件
     */

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // ACTION_DOWN only changes the button's look. mRecordedTime is cleared for the new
                // press.
                changeState(STATE_RECORDING);
                mRecordedTime = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves matter only while a started, not yet released recording exists after a
                // long press.
                if (isRecording) {
                    if (isRelease) {
                        break;
                    }
                    if (!mReady) {
                        break;
                    }
                    // 如果想要取消，根据x,y的坐标看是否需要取消
                    if (wantToCancle(x, y)) {
                        // See wantToCancle for the area that counts as cancelling.
                        changeState(STATE_WANT_TO_CANCEL);
                    } else {
                        changeState(STATE_RECORDING);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A lift without a long press is a plain tap, so nothing was recorded.
                if(!mReady){
                    reset();
                    return super.onTouchEvent(event);
                }
                // The 60 s cap already scheduled the release, so this lift only restores the
                // button.
                if(isRelease){
                    reset();
                    return super.onTouchEvent(event);
                }
                // Captured before reset() zeroes mTime.
                mRecordedTime = mTime;
                // For example, a 0.5 s hold shows the too-short hint, discards the take and closes
                // the dialog 1 s later. The same happens when the recorder never started.
                if (!isRecording || mTime < 0.6f) {
                    mDialogManager.tooShort();
                    mRecorderUtil.cancel();
                    mHandler.sendEmptyMessageDelayed(MSG_DIALOG_DIMISS, 1000);// 1s 后关闭dialog
                } else if (mCurrentState == STATE_RECORDING) { // 正在录音 ,按钮弹起 ；发送录音
                    changeState(STATE_WANT_TO_LOAD);
                    mReady = false;
                    // Release and onFinish happen in the delayed message. The dialog shows loading
                    // until then.
                    mHandler.sendEmptyMessageDelayed(MSG_VOICE_TIME_OUT, 1000);
                }else if (mCurrentState == STATE_WANT_TO_CANCEL) {//取消录音
                    mDialogManager.dimissDialog();
                    mRecorderUtil.cancel();
                }
                // Stops the worker thread. It also sets the button's text and background to normal
                // at once, even in the send branch.
                reset();
                break;

        }

        // Every action is passed to Button's handling, which is what detects the long press that
        // starts recording.
        return super.onTouchEvent(event);
    }

    /**
     * 取消状态重置
     */
    private void reset() {
        isRecording = false;
        mTime = 0;
        mReady = false;
        changeState(STATE_NORMAL);
    }

    /**
     * 根据触摸坐标判断是否想要取消
     */
    private boolean wantToCancle(int x, int y) {
        // Cancel when the finger is outside the width, or more than 50 px above or below the
        // button. With a height of 100, y = -60 cancels and y = -40 keeps recording.
        if (x < 0 || x > getWidth()) {
            return true;
        }
        if (y < -50 || y > getHeight() + 50) {
            return true;
        }
        return false;
    }

    /**
     * 改变状态
     */
    private void changeState(int state) {
        // Repeated MOVE events in the same zone cause no redraw or dialog call.
        if (mCurrentState != state) {
            mCurrentState = state;
            switch (state) {

                case STATE_NORMAL:
                    setBackgroundResource(R.drawable.btn_recorder_normal);
                    setText(ShowLangText.getLangText("按住  说话"));
                    break;
                //正在录音
                case STATE_RECORDING:
                    setBackgroundResource(R.drawable.btn_recorder_recording);
                    setText(ShowLangText.getLangText("松开  结束"));
                    // ACTION_DOWN enters this state before any long press, so the dialog is
                    // updated only once the recorder is running.
                    if (isRecording) {
                        mDialogManager.recording();
                    }
                    break;
                //想要取消录音
                case STATE_WANT_TO_CANCEL:
                    setBackgroundResource(R.drawable.btn_recorder_recording);
                    setText(ShowLangText.getLangText("松开手指，取消发送"));
                    mDialogManager.wantToCancel();
                    break;
                //录音处理中
                case STATE_WANT_TO_LOAD:
                    setBackgroundResource(R.drawable.btn_recorder_recording);
                    setText(ShowLangText.getLangText("录音处理中..."));
                    // Shown while the delayed release message is pending.
                    mDialogManager.loading();
                    break;
            }
        }


    }

}

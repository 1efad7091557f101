/*
 * Wraps an MP3Recorder that writes to the single file path given at construction. startRecording
 * reports a start failure as false, and stopRecording or release stops the recorder. cancel stops
 * recording and deletes the file, but only after a successful start. The path, the recorder and
 * its volume are exposed to callers.
 */
package newdim.com.dwgview.ui.mp3ui.manage;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;

public class RecorderAndPlayUtil {

    private MP3Recorder mRecorder = null;
    private String mPlayingPath = null;
    private String mFilePath = null;


    /**
     * The listener starts as a no-op so it is never null unless a caller sets null.
     */
    private onPlayerCompletionListener mPlayerCompletion = new onPlayerCompletionListener() {
        @Override
        public void onPlayerCompletion() {
        }
    };

    public RecorderAndPlayUtil(String dir) {
        this.mFilePath = dir;
        // Despite the parameter name, dir is used as the output file itself.
        mRecorder = new MP3Recorder(new File(dir));
    }

    public void setOnPlayerCompletionListener(onPlayerCompletionListener l) {
        mPlayerCompletion = l;
    }

    /**
     * start recording; false when the recorder could not start
     */
    public boolean startRecording() {
        try {
            mRecorder.start();
            // The path is recorded only after start() succeeds, so cancel deletes only a recording
            // that actually began.
            mPlayingPath = mFilePath;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * stop recording
     */
    public void stopRecording() {
        mRecorder.stop();

    }

    /**
     * stop recording
     */
    public void release() {
        stopRecording();

    }

    /**
     * Clearing mPlayingPath means a second cancel does not try to delete the file again.
     */
    public void cancel() {
        release();
        // The recording started at mFilePath is deleted.
        if (mPlayingPath != null) {
            File file = new File(mPlayingPath);
            file.delete();
            mPlayingPath = null;
        }
    }

    /**
     * get recorder path
     */
    public String getRecorderPath() {
        return this.mFilePath;
    }

    /**
     * get recorder audio MP3Recorder
     */
    public MP3Recorder getRecorder() {
        return mRecorder;
    }

    /**
     * get recorder volume
     */
    public int getVolume() {
        // Delegates to the recorder's current volume reading.
        return mRecorder.getVolume();
    }

    public interface onPlayerCompletionListener {
        public void onPlayerCompletion();
    }
}

package newdim.com.dwgview.ui.mp3ui.manage;

import com.czt.mp3recorder.MP3Recorder;

import java.io.File;

/**
 * Wraps one MP3Recorder writing to the path given at construction. getRecorderPath returns that
 * same path.
 */
public class RecorderAndPlayUtil {

    private MP3Recorder mRecorder = null;
    private String mPlayingPath = null;
    private String mFilePath = null;


    /**
     * A no-op default, so the field is non-null unless a caller sets null.
     */
    private onPlayerCompletionListener mPlayerCompletion = new onPlayerCompletionListener() {
        @Override
        public void onPlayerCompletion() {
        }
    };

    public RecorderAndPlayUtil(String dir) {
        this.mFilePath = dir;
        mRecorder = new MP3Recorder(new File(dir));
    }

    public void setOnPlayerCompletionListener(onPlayerCompletionListener l) {
        mPlayerCompletion = l;
    }

    /**
     * start recording
     */
    public void startRecording() {
        try {
            // Any exception from start is discarded, and the method returns normally either way.
            mRecorder.start();
        } catch (Exception e) {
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

    public void cancel() {
        release();
        // Only mPlayingPath is deleted, and only when set. The recording at mFilePath stays.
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
        return mRecorder.getVolume();
    }

    public interface onPlayerCompletionListener {
        public void onPlayerCompletion();
    }
}

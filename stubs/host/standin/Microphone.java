package standin;

import android.media.AudioRecord;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;

/**
 * Stand-in for the microphone, a device these machines lack, behind AudioRecord: a steady tone at
 * half the full scale, read at the pace of a real microphone. It takes the place of Robolectric's
 * own AudioRecord shadow (robolectric.properties), whose minimum buffer size leaves out the
 * channel count, so that no stereo AudioRecord can be built with it.
 */
@Implements(AudioRecord.class)
public class Microphone {

    @Implementation
    protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
        return sampleRate / 4 * channelCount * 2;
    }

    @Implementation
    protected int native_read_in_short_array(short[] data, int offset, int size, boolean blocking) {
        try {
            Thread.sleep(size * 1000L / 44100);
        } catch (InterruptedException e) {
            return 0;
        }
        Arrays.fill(data, offset, offset + size, (short) 16384);
        return size;
    }
}

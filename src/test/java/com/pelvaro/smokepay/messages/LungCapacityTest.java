/*
 * Tests VitalCapacityActivity. Pressing tvShow checks the microphone permission, then records
 * under a wake lock. Releasing stops recording, lets the lock go and uploads the shown value to
 * the lung-volume endpoint. ShadowAudioRecord supplies the samples, so the test fixes the
 * loudness.
 */
package com.pelvaro.smokepay.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.TextView;

import com.pelvaro.smokepay.R;
import com.pelvaro.smokepay.Servers;
import com.pelvaro.smokepay.activity.VitalCapacityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Lung capacity: holding the button records the blow's loudness, releasing shows and uploads it. */
@RunWith(RobolectricTestRunner.class)
public class LungCapacityTest extends Servers {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Dispatches one touch at 0,0 with the given action; down stands for a press, up for a
     * release.
     */
    private static void touch(TextView view, int action) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    @Test
    public void holdRecordsReleaseShowsAndUploads() {
        signIn("token-1", "u1", null);
        VitalCapacityActivity vital = open(VitalCapacityActivity.class, new Intent(app, VitalCapacityActivity.class));
        TextView hold = vital.findViewById(R.id.tvShow);
        final TextView shown = vital.findViewById(R.id.tvVitalCapacityNum);

        // no microphone permission: nothing recorded, the lock let go
        shadowOf(app).denyPermissions(Manifest.permission.RECORD_AUDIO);
        // Without permission, a press only shows the permission toast.
        touch(hold, MotionEvent.ACTION_DOWN);
        assertEquals("请开启录音权限", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // a steady blow: amplitude 1000, 60 dB, level 6 each tenth of a second
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Each read returns a full buffer of the same sample, so every measurement step gives the
        // same level.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                Arrays.fill(data, offset, offset + size, (short) 1000);
                return size;
            }
        });
        touch(hold, MotionEvent.ACTION_DOWN);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        // Waits for at least three steps of 60 (3 × 60 = 180); a value not divisible by 60 would
        // mean uneven steps.
        Servers.settle(() -> shown.getText().length() > 0 && Integer.parseInt(shown.getText().toString()) >= 180);
        String value = shown.getText().toString();
        assertEquals(0, Integer.parseInt(value) % 60);
        touch(hold, MotionEvent.ACTION_UP);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Servers.settle(() -> !backend.posted("m/tk/mem/member/saveMemberLungVolume.do").isEmpty());
        // The uploaded value must equal the text shown before release.
        assertEquals(value, backend.posted("m/tk/mem/member/saveMemberLungVolume.do").get(0).get("value"));
    }
}

/*
 * Tests the lock's door-open records page. Two openings, one by fingerprint user 1 and one logged
 * directly in the cloud, must be listed newest first. A lock unbound from the account must instead
 * give the retry notice and an empty list. Both tests reach the records page from the lock page's
 * record link through LockJob.up.
 */
package com.telvira.umthink.activity.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class RecordActivityTest extends LockJob {

    private static String rowText(ListView list, int position, int id) {
        // Inflates a new row view for the position and reads one TextView from it.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void theLocksDoorOpenRecordsAreListedNewestFirst() throws Exception {
        LockManagerActivity page = openLock(); // the cloud keeps the log of a lock from its binding on
        AppRun.control(DEVICES + "/finger?did=" + DID + "&user=1");
        AppRun.control(CLOUD + "/stub/door?did=" + DID + "&finger=%E6%89%8B%E6%9C%BA%E8%BF%9C%E7%A8%8B"); // 手机远程
        page.findViewById(R.id.lock_tv_record).performClick();
        RecordActivity records = up(RecordActivity.class);
        ListView list = records.findViewById(R.id.record_lv);
        // A count of 2 means both the fingerprint event and the cloud entry were fetched. The
        // loading dialog must be gone by then.
        assertTrue(AppRun.waitFor(() -> list.getAdapter().getCount() == 2, 15000));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("手机远程开锁", rowText(list, 0, R.id.record_tv_message));
        assertEquals("爸爸 指纹开锁", rowText(list, 1, R.id.record_tv_message));
        assertFalse(rowText(list, 1, R.id.record_tv_time).isEmpty());
        records.findViewById(R.id.record_ib_back).performClick();
        assertTrue(records.isFinishing());
    }

    @Test
    public void aLockRemovedFromTheAccountMeanwhileGivesTheRetryNotice() throws Exception {
        LockManagerActivity page = openLock();
        AppRun.control(DEVICES + "/finger?did=" + DID + "&user=1");
        // The lock is unbound after the lock page opened, so the records request is made for a
        // lock the account no longer holds.
        unbind(USER, PW, DID);
        page.findViewById(R.id.lock_tv_record).performClick();
        RecordActivity records = up(RecordActivity.class);
        assertTrue(AppRun.waitFor(() -> toastSays("获取失败，请检查网络或尝试重新进入"), 15000));
        assertEquals(0, ((ListView) records.findViewById(R.id.record_lv)).getAdapter().getCount());
    }
}

/*
 * Tests the control centre's group tab against a cloud account with the three devices in DIDS
 * bound. Tests set up the account with account() and can place groups on the cloud with
 * cloudGroup, as if made on another phone. They open the tab through openGroupTab and read the
 * grid through cells(). Screens started for a result are wired back by giveResult, because the
 * test drives activities directly. Cloud state is checked through categoriesOnCloud and
 * groupsOnCloud. The main and ptr fields are set by the tab helpers and must be in place before
 * cells, openCell or pull are used.
 */
package com.telvira.umthink.fragment.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.smarthome.umthink.R;
import com.stay.pull.lib.PullToRefreshGridView;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.MainActivity;
import com.telvira.umthink.activity.alarm.SocketActivity;
import com.telvira.umthink.activity.group.AddGroupActivity;
import com.telvira.umthink.activity.group.DevicesInGroupActivity;
import com.telvira.umthink.activity.lock.LockManagerActivity;
import com.telvira.umthink.device.DeviceInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The group jobs, from the control centre's group tab. */
public class GroupFragmentTest extends JobTest {
    /**
     * The one account used by every test and by the cloud helpers.
     */
    private static final String U = "13800138000", P = "secret1";
    /**
     * The order matters, because categoriesOnCloud reports in this order.
     */
    private static final String[] DIDS = {"PLUG0001", "PLUG0002", "LOCK0001"};
    private MainActivity main;
    /**
     * Set by switchToGroupTab; read by cells, openCell and pull.
     */
    private PullToRefreshGridView ptr;

    @Test
    public void gridShowsTheGroupsWithTheirDeviceCountsAndPullingRefreshesIt() throws Exception {
        account(U, P, DIDS);
        cloudGroup("1700000001", "客厅", "PLUG0001");
        openGroupTab();
        // The default group holds the bound devices that are in no other group: 3 bound minus 1 in
        // 客厅 gives 2.
        assertEquals(List.of("客厅:1个设备", "默认分组:2个设备"), cells());

        // Moves the other two devices into a second group, so the default group drops to 0.
        cloudGroup("1700000002", "卧室", "PLUG0002", "LOCK0001");
        pull();
        assertTrue(AppRun.waitFor(() -> cells().size() == 3, 15000));
        // Only membership is asserted, because the order after a refresh is not fixed here.
        assertTrue(cells().containsAll(List.of("客厅:1个设备", "卧室:2个设备", "默认分组:0个设备")));
    }

    @Test
    public void createGroupWithTickedDevices() throws Exception {
        account(U, P, DIDS);
        // An empty group, only there so that its name is already taken.
        cloudGroup("1700000001", "客厅");
        openGroupTab();
        main.findViewById(R.id.control_tv_add).performClick();
        AddGroupActivity add = AppRun.follow(AddGroupActivity.class, 5000);

        save(add);
        // An empty name is refused at once, before any cloud call, so no wait is needed.
        assertEquals("分组名不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.packet_EditText)).setText("客厅");
        save(add);
        // A taken name is refused only after the cloud answers, and the screen stays open.
        assertTrue(AppRun.waitFor(() -> "该分组已存在,请重试!".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.packet_EditText)).setText("卧室");
        ListView list = (ListView) add.findViewById(R.id.packet_ListView);
        // Every bound device is offered, all three of them.
        assertEquals(3, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            CheckBox box = (CheckBox) row.findViewById(R.id.packet_CheckBox);
            // Clicks each box whose checked state does not yet match "not a lock". A plug row is
            // false == false, so it is clicked and becomes ticked. A checked lock row is true ==
            // true, so it is clicked and becomes unticked.
            if (text(row, R.id.packet_listitem_Tv).contains("锁") == box.isChecked())
                box.performClick(); // tick the two plugs, not the lock
        }
        save(add);
        assertTrue(AppRun.waitFor(add::isFinishing, 10000));
        // Passes the result back so the home screen reloads its groups.
        giveResult(add, main);
        // The default group keeps only the lock: 3 minus 2 gives 1.
        assertTrue(AppRun.waitFor(() -> cells().contains("卧室:2个设备") && cells().contains("默认分组:1个设备"), 15000));
        List<String> on = categoriesOnCloud();
        // Both plugs carry the same category UUID, and the lock's is empty.
        assertEquals(List.of(on.get(0), on.get(0), ""), on);
        // The earlier 客厅 plus the new group.
        assertEquals(2, groupsOnCloud().length());
    }

    @Test
    public void groupListsItsDevicesWithStateAndSwitchAndOpensEachKind() throws Exception {
        account(U, P, DIDS);
        openGroupTab();
        // With no groups made, all three devices sit in the default group.
        DevicesInGroupActivity group = openCell("默认分组");
        ListView list = (ListView) group.findViewById(R.id.packet_all_listview);
        assertEquals(3, list.getCount());
        for (int i = 0; i < 3; i++) {
            View row = list.getAdapter().getView(i, null, list);
            String did = ((DeviceInfo) list.getAdapter().getItem(i)).getDID();
            CheckBox sw = (CheckBox) row.findViewById(R.id.lamp_cb);
            // The did is used as the message, so a failure names the device.
            assertTrue(did, sw.isEnabled());
            String state = text(row, R.id.lamp_connect_anfang);
            if (did.equals("PLUG0001")) {
                assertEquals("安防状态：" + group.getString(R.string.mainlamp_connect_close), state);
                sw.performClick();
                // Only PLUG0001 is switched, and the device stub must then report it armed.
                assertTrue(AppRun.waitFor(() -> AppRun.control(DEVICES + "/state?did=PLUG0001").contains("\"armed\":true"), 10000));
            }
            list.performItemClick(row, i, i);
            // Each row opens a screen by kind: a did starting with LOCK opens LockManagerActivity,
            // and anything else opens SocketActivity, each given the did as an extra.
            Class<? extends Activity> kind = did.startsWith("LOCK") ? LockManagerActivity.class : SocketActivity.class;
            Activity page = AppRun.follow(kind, 5000);
            assertEquals(did, page.getIntent().getStringExtra("did"));
        }
    }

    @Test
    public void editGroupNameAndMembersButNotTheDefaultGroup() throws Exception {
        account(U, P, DIDS);
        cloudGroup("1700000001", "客厅", "PLUG0001");
        openGroupTab();
        DevicesInGroupActivity defaults = openCell("默认分组");
        defaults.findViewById(R.id.devices_in_group_modify).performClick();
        // The default group cannot be edited: the dialog appears and no edit screen starts.
        assertEquals("不能修改默认分组！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(null, AppRun.nextStarted());
        // Finished by hand, since nothing else would close it.
        defaults.finish();

        DevicesInGroupActivity group = openCell("客厅");
        group.findViewById(R.id.devices_in_group_modify).performClick();
        AddGroupActivity edit = AppRun.follow(AddGroupActivity.class, 5000);
        EditText name = (EditText) edit.findViewById(R.id.packet_EditText);
        assertEquals("客厅", name.getText().toString());
        name.setText("主卧");
        ListView list = (ListView) edit.findViewById(R.id.packet_ListView);
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String device = text(row, R.id.packet_listitem_Tv);
            CheckBox box = (CheckBox) row.findViewById(R.id.packet_CheckBox);
            // Each box starts ticked exactly when the row's group label contains 客厅.
            assertEquals(device, text(row, R.id.packet_listitem_list).contains("客厅"), box.isChecked());
            // Flips both plug rows: PLUG0001 is unticked and PLUG0002 is ticked.
            if (!device.contains("锁")) box.performClick(); // PLUG0001 leaves, PLUG0002 joins
        }
        save(edit);
        assertTrue(AppRun.waitFor(edit::isFinishing, 10000));
        // The edit result goes to the group screen, which finishes on it. Its own result then goes
        // to the home screen.
        giveResult(edit, group);
        assertTrue(group.isFinishing());
        giveResult(group, main);
        assertTrue(AppRun.waitFor(() -> cells().containsAll(List.of("主卧:1个设备", "默认分组:2个设备")), 15000));
        // The renamed group keeps UUID 1700000001, now on PLUG0002. PLUG0001 and the lock have
        // empty categories.
        assertEquals(List.of("", "1700000001", ""), categoriesOnCloud());
    }

    @Test
    public void deleteGroupReturnsItsDevicesToTheDefaultGroup() throws Exception {
        account(U, P, DIDS);
        // Both plugs are in 客厅, so only the lock starts in the default group.
        cloudGroup("1700000001", "客厅", "PLUG0001", "PLUG0002");
        openGroupTab();
        assertTrue(cells().contains("默认分组:1个设备"));
        DevicesInGroupActivity group = openCell("客厅");
        group.findViewById(R.id.devices_in_group_modify).performClick();
        AddGroupActivity edit = AppRun.follow(AddGroupActivity.class, 5000);
        edit.findViewById(R.id.add_group_delete_btn).performClick();
        // Confirms the delete in its dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppRun.waitFor(edit::isFinishing, 2000));
        giveResult(edit, group);
        giveResult(group, main);
        // The group is gone and all three devices are back, leaving a single cell.
        assertTrue(AppRun.waitFor(() -> cells().equals(List.of("默认分组:3个设备")), 15000));
        assertEquals(List.of("", "", ""), categoriesOnCloud());
        assertEquals(0, groupsOnCloud().length());
    }

    @Test
    public void editSaysWhenTheNameIsTakenOrTheGroupIsGone() throws Exception {
        account(U, P, DIDS);
        cloudGroup("1700000001", "客厅", "PLUG0001");
        cloudGroup("1700000002", "卧室");
        openGroupTab();
        DevicesInGroupActivity group = openCell("客厅");
        group.findViewById(R.id.devices_in_group_modify).performClick();
        AddGroupActivity edit = AppRun.follow(AddGroupActivity.class, 5000);
        EditText name = (EditText) edit.findViewById(R.id.packet_EditText);
        name.setText("卧室");
        save(edit);
        // This toast ends in a full-width exclamation mark, unlike the one for creating a group.
        assertTrue(AppRun.waitFor(() -> "该分组已存在,请重试！".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Deletes the group on the cloud behind the open edit screen.
        signed(U, P, "deleteCategoryData", "tableName", "DEVICE_CATEGORY", "dataJson", "{\"UUID\":\"1700000001\"}");
        name.setText("书房");
        save(edit);
        // Renaming a group that no longer exists gives the change-failed toast, and the screen
        // stays open.
        assertTrue(AppRun.waitFor(() -> edit.getString(R.string.creategroup_change_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(edit.isFinishing());
    }

    @Test
    public void failedGroupLoadSaysSoAndKeepsTheAddButtonShut() throws Exception {
        // A wrong password makes the group load fail.
        loggedIn(U, "wrong-pw");
        main = open(MainActivity.class, new Intent());
        switchToGroupTab();
        assertTrue(AppRun.waitFor(() -> main.getString(R.string.login_findallgroup_error).equals(ShadowToast.getTextOfLatestToast()), 15000));
        // The grid stays empty after the failed load.
        assertEquals(List.of(), cells());
        main.findViewById(R.id.control_tv_add).performClick();
        assertEquals("请在获取到分组列表信息后再尝试", ShadowToast.getTextOfLatestToast());
        // The add button starts nothing until the groups have loaded.
        assertEquals(null, AppRun.nextStarted());
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in with the three devices bound, lets the device tab load and connect them, then opens the group tab. */
    private void openGroupTab() throws Exception {
        main = openDeviceList(U, P, DIDS.length);
        switchToGroupTab();
        // Waits until the grid shows at least one cell, normally the default group.
        assertTrue(AppRun.waitFor(() -> cells().size() > 0, 15000));
    }

    private void switchToGroupTab() {
        main.findViewById(R.id.control_tv_device).performClick(); // opens the tab list
        main.findViewById(R.id.control_tv_group).performClick();
        // Gives the fragment switch 300 ms before the grid is looked up.
        AppRun.idle(300);
        ptr = (PullToRefreshGridView) main.findViewById(R.id.group_gridview);
    }

    /** The grid's cells as "name:count", as its adapter draws them. */
    private List<String> cells() {
        // The pull-to-refresh wrapper holds the real GridView inside it.
        GridView grid = ptr.getRefreshableView();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView renders each cell fresh from the adapter, whatever is on screen.
            View cell = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) cell.findViewById(R.id.item_group_name)).getText() + ":"
                    + ((TextView) cell.findViewById(R.id.item_group_number)).getText());
        }
        return out;
    }

    /**
     * A linear search over cells. If no cell starts with name followed by a colon, get runs past
     * the end and throws IndexOutOfBoundsException.
     */
    private DevicesInGroupActivity openCell(String name) {
        GridView grid = ptr.getRefreshableView();
        int i = 0;
        while (!cells().get(i).startsWith(name + ":")) i++;
        grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
        DevicesInGroupActivity group = AppRun.follow(DevicesInGroupActivity.class, 5000);
        // The group screen's title must match the cell that was opened.
        assertEquals(name, text(group, R.id.packet_all_textview));
        return group;
    }

    private void pull() {
        // slop is in pixels and far is 80 dp in pixels. At density 1 the move reaches y 40 and the
        // release y 90; at density 2 the release is at y 170.
        float slop = 20, far = 80 * ptr.getResources().getDisplayMetrics().density;
        // All three events share one down time t, so they form a single gesture.
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + slop + 10, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + far, 0));
    }

    /**
     * Fires the toolbar's packet_ok menu action, as a tap on it would.
     */
    private static void save(AddGroupActivity screen) {
        ((Toolbar) screen.findViewById(R.id.packet_toolbar)).getMenu().performIdentifierAction(R.id.packet_ok, 0);
    }

    /** Hands a finished activity's result back to the one that started it, as the system would. */
    private static void giveResult(Activity child, Activity parent) {
        // The child must have finished, or there is no result to hand on.
        assertTrue(child.isFinishing());
        // Delivers the child's own intent, result code and result intent, which triggers the
        // parent's onActivityResult.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        // Gives the parent 200 ms to act on the result.
        AppRun.idle(200);
    }

    /** A group the user made on another phone. */
    private static void cloudGroup(String uuid, String name, String... dids) throws Exception {
        // One JSON object per did, each with CATEGORY_UUID -1 and ident 1, followed by ';'. With
        // no dids the string is empty and the group is created with no devices.
        StringBuilder devices = new StringBuilder();
        for (String did : dids)
            devices.append(new JSONObject().put("CATEGORY_UUID", "-1").put("ident", "1").put("DID", did)).append(';');
        // The cloud must answer code 0 for the insert, or the test stops here.
        assertEquals(0, signed(U, P, "insertPacket", "tableName", "DEVICE_CATEGORY", "deviceJson", devices.toString(),
                "dataJson", new JSONObject().put("UUID", uuid).put("DEVICE_CATEGORY_NAME", name).put("USER_NAME", U).toString()).getInt("code"));
    }

    private static JSONArray groupsOnCloud() throws Exception {
        // The data array of the user's DEVICE_CATEGORY table, one entry per group.
        return signed(U, P, "dataInfo", "tableName", "DEVICE_CATEGORY").getJSONArray("data");
    }

    /** CATEGORY_UUID of PLUG0001, PLUG0002, LOCK0001 on the cloud. */
    private static List<String> categoriesOnCloud() throws Exception {
        List<String> out = new ArrayList<>();
        // One entry per device, in DIDS order.
        for (String did : DIDS) out.add(cloudDevice(U, P, did).getString("CATEGORY_UUID"));
        return out;
    }
}

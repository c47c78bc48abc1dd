package com.telvira.umthink.activity.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.smarthome.umthink.R;
import com.telvira.umthink.AppRun;
import com.telvira.umthink.JobTest;
import com.telvira.umthink.activity.airbrand.AirBrandActivity;
import com.telvira.umthink.activity.common.NoticeActivity;
import com.telvira.umthink.device.smartplug.AirBrand;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.sql.DatabaseUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.SubscriberExceptionEvent;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The air-conditioner remote through a plug, as a Chinese user runs it from the plug page. */
@Config(qualifiers = "zh-rCN")
public class AirControlActivityTest extends JobTest {
    static final String USER = "13800138008", PW = "abc123", PLUG = "PLUG0001";
    final List<ActivityController<?>> screens = new ArrayList<>();
    final List<Throwable> subscriberErrors = new ArrayList<>();
    ActivityController<SocketActivity> plugPage;

    @Subscribe
    public void onSubscriberError(SubscriberExceptionEvent e) {
        subscriberErrors.add(e.throwable);
    }

    @After
    public void closeScreens() {
        for (int i = screens.size() - 1; i >= 0; i--) if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        AppRun.idle(1000); // replies still on their way land before the service stops
    }

    /** Logs in, lets the device list load, runs the service, and opens the plug page from the list. */
    SocketActivity openPlugPage() throws Exception {
        EventBus.getDefault().register(this);
        account(USER, PW, PLUG);
        ListView list = deviceList(openDeviceList(USER, PW, 1));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        plugPage = follow(SocketActivity.class);
        return plugPage.get();
    }

    /** The plug page's air-conditioner button: the remote comes up over the plug page. */
    AirControlActivity openRemote() {
        plugPage.get().findViewById(R.id.scoket_conditioning).performClick();
        plugPage.pause().stop();
        return follow(AirControlActivity.class).get();
    }

    /** The remote's brand field opens the picker; its list loads from the cloud. */
    ListView openPicker(AirControlActivity remote, int brands) {
        remote.findViewById(R.id.air_airtype).performClick();
        ListView list = (ListView) follow(AirBrandActivity.class).get().findViewById(R.id.airbrand_lv);
        assertTrue("brands listed", AppRun.waitFor(() -> list.getAdapter().getCount() == brands, 10000));
        return list;
    }

    /** Taps a brand in the picker and hands its result back to the remote, as the system would. */
    void pick(AirControlActivity remote, ListView list, int position) {
        AirBrandActivity picker = (AirBrandActivity) list.getContext();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertTrue(picker.isFinishing());
        shadowOf(remote).receiveResult(new Intent(remote, AirBrandActivity.class), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** Back from the remote to the plug page. */
    void backToPlugPage(AirControlActivity remote) {
        ActivityController<?> c = screens.stream().filter(s -> s.get() == remote).findFirst().get();
        c.pause();
        plugPage.restart().start().resume();
        c.stop().destroy();
    }

    <T extends Activity> ActivityController<T> follow(Class<T> cls) {
        Intent[] found = new Intent[1];
        AppRun.waitFor(() -> {
            Intent i;
            while ((i = AppRun.nextStarted()) != null)
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            return found[0] != null;
        }, 5000);
        assertTrue(cls.getSimpleName() + " started", found[0] != null);
        ActivityController<T> c = Robolectric.buildActivity(cls, found[0]).setup();
        screens.add(c);
        return c;
    }

    static JSONObject plug() {
        try {
            return deviceState(PLUG);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Waits until the plug has received the code with these operation bytes and its ack closed the dialog. */
    static void plugGot(String code, int model, int temp, int fan) {
        Dialog sending = ShadowDialog.getLatestDialog();
        assertTrue("plug got " + code + " " + plug(), AppRun.waitFor(() -> {
            JSONObject s = plug(), op = s.optJSONObject("lastIrOp");
            return code.equals(s.opt("lastIrCode")) && op != null && op.optInt("model") == model
                    && op.optInt("temp") == temp && op.optInt("swept") == 2 && op.optInt("fan") == fan && !sending.isShowing();
        }, 10000));
    }

    @Test
    public void brandPickerListsTheCloudsBrandsByPinyinAndTheSideBarJumpsToALetter() throws Exception {
        openPlugPage();
        ListView list = openPicker(openRemote(), 4);
        String[] names = {"奥克斯", "格力", "海尔", "美的"}, letters = {"A", "G", "H", "M"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((AirBrand) list.getAdapter().getItem(i)).getName());
            assertEquals(letters[i], ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item_airbrand_catalog)).getText().toString());
        }
        View bar = ((Activity) list.getContext()).findViewById(R.id.airbrand_sidrbar);
        touch(bar, 'H');
        assertEquals(2, list.getSelectedItemPosition());
        touch(bar, 'B'); // no brand under B: the list stays
        assertEquals(2, list.getSelectedItemPosition());
    }

    @Test
    public void pickingABrandStoresItsCodesTellsThePlugAndSavesItOnTheCloud() throws Exception {
        openPlugPage();
        AirControlActivity remote = openRemote();
        assertEquals("未选择品牌", text(remote, R.id.air_airtype));
        pick(remote, openPicker(remote, 4), 1);
        assertEquals("格力", text(remote, R.id.air_airtype));
        assertTrue(AppRun.waitFor(() -> "B1,2".equals(plug().opt("irBrand")), 10000));
        assertTrue(AppRun.waitFor(() -> "GREE".equals(((SmartPlugInfo) DatabaseUtil.getDeviceInfo(PLUG)).getBrandCode()), 10000));
        assertEquals("GREE", cloudDevice(USER, PW, PLUG).getString("BRAND_CODE"));
        assertEquals("C1,03,1A,02,03", DatabaseUtil.getAirInfraredCode("GREE", 3, 26, 2, 3));
        assertEquals("待机", text(remote, R.id.air_tempshow));
    }

    @Test
    public void eachButtonSendsItsCodeFromTheLibraryAndThePlugAcks() throws Exception {
        openPlugPage();
        AirControlActivity remote = openRemote();
        pick(remote, openPicker(remote, 4), 1);
        assertTrue(AppRun.waitFor(() -> DatabaseUtil.existAirInfraredCode("GREE"), 10000));
        remote.findViewById(R.id.air_switchopen).performClick();
        plugGot("C1,02,00", 2, 25, 1);
        assertEquals("25", text(remote, R.id.air_tempshow));
        assertEquals(R.id.air_rb_auto, ((RadioGroup) remote.findViewById(R.id.air_rg_model)).getCheckedRadioButtonId());
        remote.findViewById(R.id.air_tempup).performClick(); // auto mode keeps its temperature
        assertEquals("自动模式下不允许该操作", ShadowToast.getTextOfLatestToast());
        assertEquals("25", text(remote, R.id.air_tempshow));
        remote.findViewById(R.id.air_model).performClick();
        plugGot("C1,03,19,02,01", 3, 25, 1);
        assertEquals(R.id.air_rb_cooling, ((RadioGroup) remote.findViewById(R.id.air_rg_model)).getCheckedRadioButtonId());
        remote.findViewById(R.id.air_tempup).performClick();
        plugGot("C1,03,1A,02,01", 3, 26, 1);
        remote.findViewById(R.id.air_tempdown).performClick();
        remote.findViewById(R.id.air_tempdown).performClick();
        plugGot("C1,03,18,02,01", 3, 24, 1);
        assertEquals("24", text(remote, R.id.air_tempshow));
        remote.findViewById(R.id.air_ws).performClick();
        plugGot("C1,03,18,02,02", 3, 24, 2);
        assertEquals("一档", text(remote, R.id.air_airvolumeshow));
        remote.findViewById(R.id.air_switchclose).performClick();
        plugGot("C1,01,00", 1, 24, 2);
        assertEquals("待机", text(remote, R.id.air_tempshow));
        assertEquals("the plug's acks are no lock replies", List.of(), subscriberErrors);
    }

    @Test
    public void thePlugPageShowsTheStateAndTheRemoteKeepsItWhenReopened() throws Exception {
        SocketActivity page = openPlugPage();
        assertEquals("待机", text(page, R.id.scoket_conditioning_wendu));
        AirControlActivity remote = openRemote();
        pick(remote, openPicker(remote, 4), 1);
        assertTrue(AppRun.waitFor(() -> DatabaseUtil.existAirInfraredCode("GREE"), 10000));
        remote.findViewById(R.id.air_switchopen).performClick();
        plugGot("C1,02,00", 2, 25, 1);
        remote.findViewById(R.id.air_model).performClick();
        plugGot("C1,03,19,02,01", 3, 25, 1);
        backToPlugPage(remote);
        assertEquals("25\u00B0C", text(page, R.id.scoket_conditioning_wendu));
        assertEquals("制冷", text(page, R.id.scoket_conditioning_model));
        remote = openRemote();
        assertEquals("格力", text(remote, R.id.air_airtype));
        assertEquals("25", text(remote, R.id.air_tempshow));
        assertEquals(R.id.air_rb_cooling, ((RadioGroup) remote.findViewById(R.id.air_rg_model)).getCheckedRadioButtonId());
        remote.findViewById(R.id.air_tempup).performClick();
        plugGot("C1,03,1A,02,01", 3, 26, 1);
    }

    @Test
    public void touchMeHintOpensTheOperationNotice() throws Exception {
        openPlugPage();
        AirControlActivity remote = openRemote();
        remote.findViewById(R.id.aircontrol_tv_touchme).performClick();
        assertEquals("无法控制点我", text(remote, R.id.aircontrol_tv_touchme));
        remote.findViewById(R.id.aircontrol_tv_touchme).performClick();
        NoticeActivity notice = follow(NoticeActivity.class).get();
        assertEquals(0, notice.getIntent().getIntExtra("type", -1));
        assertEquals("操作提示", text(notice, R.id.notice_tb_tv));
        assertEquals("file:///android_asset/touchme.html", shadowOf((WebView) notice.findViewById(R.id.notice_wb)).getLastLoadedUrl());
        assertEquals("", text(remote, R.id.aircontrol_tv_touchme));
    }

    @Test
    public void reversedAndCommonCodeBrands() throws Exception {
        openPlugPage();
        AirControlActivity remote = openRemote();
        pick(remote, openPicker(remote, 4), 0); // 奥克斯, code -AUX: its codes go out reversed
        assertTrue(AppRun.waitFor(() -> DatabaseUtil.existAirInfraredCode("-AUX"), 10000));
        assertEquals(View.VISIBLE, remote.findViewById(R.id.air_switchopen).getVisibility());
        remote.findViewById(R.id.air_switchopen).performClick();
        plugGot("F2,20,00", 2, 25, 1);
        remote.findViewById(R.id.air_model).performClick();
        plugGot("01,02,19,03,F2", 3, 25, 1);
        pick(remote, openPicker(remote, 4), 2); // 海尔: one code for off and auto, so it starts on in auto
        plugGot("E7,00,00", 2, 25, 1);
        assertEquals("B3,1", plug().get("irBrand"));
        assertEquals(View.GONE, remote.findViewById(R.id.air_switchopen).getVisibility());
        assertEquals(View.VISIBLE, remote.findViewById(R.id.air_fl).getVisibility());
        assertEquals("25", text(remote, R.id.air_tempshow));
        assertEquals(null, DatabaseUtil.getAirInfraredCode("HAIER", 3, 26, 2, 5));
        remote.findViewById(R.id.air_model).performClick();
        plugGot("E7,03,19,02,01", 3, 25, 1);
    }

    @Test
    public void withoutABrandOrWithAStalePasswordNothingIsControlled() throws Exception {
        openPlugPage();
        AirControlActivity remote = openRemote();
        remote.findViewById(R.id.air_switchopen).performClick();
        assertEquals("请先选择空调品牌", ShadowToast.getTextOfLatestToast());
        assertTrue(plug().isNull("lastIrOp"));
        ListView list = openPicker(remote, 4);
        cloud("forgetPwdVerification", "USER_ID", USER);
        cloud("changePwd", "USER_ID", USER, "identify_code", AppRun.control(CLOUD + "/stub/sms?phone=" + USER), "passcode", "new456");
        pick(remote, list, 1); // the code library is refused
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast("空调码库下载失败"), 10000));
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast("更新空调信息失败"), 10000)); // the plug's brand ack: not saved
        assertFalse(DatabaseUtil.existAirInfraredCode("GREE"));
        remote.findViewById(R.id.air_airtype).performClick(); // and so is the brand list
        AirBrandActivity picker = follow(AirBrandActivity.class).get();
        assertTrue(AppRun.waitFor(() -> ShadowToast.showedToast("获取空调品牌失败"), 10000));
        assertEquals(0, ((ListView) picker.findViewById(R.id.airbrand_lv)).getAdapter().getCount());
    }

    static void touch(View bar, char letter) {
        float y = ((letter - 'A') + 0.5f) * bar.getHeight() / 27;
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, bar.getWidth() / 2f, y, 0));
        AppRun.idle(100);
    }
}

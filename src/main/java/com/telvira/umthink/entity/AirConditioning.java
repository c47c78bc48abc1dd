/*
 * Holds the state of one remotely controlled air conditioner (power, mode, temperature, fan speed,
 * swing, brand code) and turns each user action into a command for the device with id did. Action
 * methods change the fields and then call sendCode2Device. That method looks up an infrared code
 * from DatabaseUtil for the current state and posts it over MQTT on a background thread. The plain
 * setters only assign values and send nothing.
 */
package com.telvira.umthink.entity;

import com.telvira.umthink.device.smartplug.AppControlAir;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.tool.MLog;
import com.telvira.umthink.tool.ToolParams;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 空调实体类
 */

public class AirConditioning {

    private final String TAG = "空调实体控制类";
    /**
     * These defaults hold only until the constructor overwrites them. swept is not a constructor
     * parameter, so it stays 2 unless setSwept is called. Mode 2 is treated as automatic by the
     * temperature and fan methods.
     */
    private int temp = 25, fanSpeed = 1, model = 0, swept = 2;
    /**
     * An empty brandCode makes open and close refuse to send. A leading '-' on it changes how the
     * code is sent (see sendCode2Device).
     */
    private String brandCode = "", brand = "";
    private boolean isOn = false, isCommonCode = false;
    /**
     * Each instance gets one cached pool, created in the constructor. Every command is handed to
     * it so the MQTT send does not run on the caller's thread.
     */
    private ExecutorService executorService;

    /**
     * Device id passed with every MQTT message to address this unit.
     */
    public String did;

    /**
     * Copies the given state as is, with no range checks on temp, fanSpeed or model.
     */
    public AirConditioning(int temp, int fanSpeed, int model, String brandCode, String brand,
                           boolean isOn, boolean isCommonCode, String did) {
        this.did = did;
        executorService = Executors.newCachedThreadPool();
        this.temp = temp;
        this.fanSpeed = fanSpeed;
        this.model = model;
        this.brandCode = brandCode;
        this.brand = brand;
        this.isOn = isOn;
        this.isCommonCode = isCommonCode;
    }

    /**
     * 空调开
     *
     * @return true 开启成功
     * false 开启失败 品牌码为空
     */
    public boolean open() {
        // Without a brand code no infrared code can be looked up, so nothing is sent and false is
        // returned.
        if (!brandCode.equals("")) {
            // A stored mode of 0 is replaced with 2 (automatic) before sending; any other mode is
            // kept.
            if (model == 0)
                model = 2;
            // isOn must be set before sending, otherwise sendCode2Device would put mode 1 into
            // this command.
            isOn = true;
            sendCode2Device();
            return true;
        }

        return false;
    }

    /**
     * 空调关
     *
     * @return false 没设置品牌码
     */
    public boolean close() {
        if (!brandCode.equals("")) {
            // Clearing isOn first makes sendCode2Device send mode 1, while the stored mode is kept
            // for the next open.
            isOn = false;
            sendCode2Device();
            return true;
        }
        return false;
    }


    /**
     * 调高温度
     *
     * @return 当调整模式为自动模式时，返回false
     * */
    public boolean upTemp() {
        // In mode 2 the temperature is fixed, so the call is refused and nothing is sent. Power
        // state and brand code are not checked before sending.
        if (model != 2) {
            temp += 1;
            // Clamped at 30: a call at 30 still re-sends a command with temp 30.
            if (temp > 30)
                temp = 30;
            sendCode2Device();
            return true;
        }
        return false;

    }

    /**
     * 调低温度
     *
     * @return 当调整模式为自动模式时，返回false
     */
    public boolean downTemp() {
        if (model != 2) {
            temp -= 1;
            // Clamped at 16: for example 16 - 1 = 15 is raised back to 16 and that value is
            // re-sent.
            if (temp < 16)
                temp = 16;
            sendCode2Device();
            return true;
        }
        return false;
    }

    /**
     * 变化风速
     *
     * @return 当调整模式为自动模式时，返回false
     */
    public boolean changeFanSpeed() {
        if (model != 2) {
            // Cycles 1→2→3→4→1; for example 4 + 1 = 5 exceeds 4 and wraps to 1.
            fanSpeed++;
            if (fanSpeed > 4)
                fanSpeed = 1;
            sendCode2Device();
            return true;
        }
        return false;
    }

    /**
     * 改变空调模式，超过5后回到2（自动模式）
     */
    public void changheModel() {
        // Wraps 5 to 2, so repeated calls give 3→4→5→2. Starting from 0 the next value is 1. This
        // action sends regardless of brand code or current mode.
        model++;
        if (model > 5)
            model = 2;
        // Entering auto mode resets temp to 25 and fan speed to 1 before the lookup, so the sent
        // command carries those values.
        if (model == 2) {
            changeToAutoModel();
        }
        sendCode2Device();
    }

    private void changeToAutoModel() {
        temp = 25;
        fanSpeed = 1;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public void setFanSpeed(int fanSpeed) {
        this.fanSpeed = fanSpeed;
    }

    public int getFanSpeed() {
        return fanSpeed;
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOn(boolean on) {
        isOn = on;
    }

    public String getBrandCode() {
        return brandCode;
    }

    public void setBrandCode(String brandCode) {
        this.brandCode = brandCode;
    }

    public int getTemp() {
        return temp;
    }

    public boolean isCommonCode() {
        return isCommonCode;
    }

    public void setCommonCode(boolean commonCode) {
        isCommonCode = commonCode;
    }

    public int getModel() {
        return model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setSwept(int swept) {
        this.swept = swept;
    }

    private void sendCode2Device() {
        // -1 is overwritten by the restore below whenever it was changed.
        int cacheModel = -1;
        // While off, mode 1 replaces the real mode for both the code lookup and the payload. The
        // real mode is restored at the end.
        if (!isOn) {
            cacheModel = model;
            model = 1;
        }
        String sendCode = getSendCode();
        if (brandCode.startsWith("-"))
            sendCode = ToolParams.Reverse_IrData(sendCode);
        MLog.d(TAG, "控制码反转后：" + sendCode);

        // Byte order is mode, temperature, swing, fan speed. Each cast keeps only the low 8 bits.
        // The array is filled before model is restored, so it carries mode 1 when off.
        byte[] operationMsg = new byte[]{(byte) model, (byte) temp, (byte) swept, (byte) fanSpeed};
        final AppControlAir controlAir = new AppControlAir(operationMsg, sendCode);
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                MLog.d(TAG, "mqtt开始发送消息");
                // The Runnable reads only controlAir and did, so restoring model afterwards does
                // not change what is sent.
                AppVariant.myMqtt.sendMessage(controlAir.getData(), did);
            }
        });

        if (!isOn) {
            model = cacheModel;
        }
    }

    private String getSendCode() {
        String infraredCode = DatabaseUtil.getAirInfraredCode(brandCode, model, temp,
                swept, fanSpeed);
        MLog.d(TAG, "此时的品牌码：" + brandCode + "控制码：" + infraredCode);
        // A null lookup becomes ";" so a non-null string always goes to Reverse_IrData and
        // AppControlAir.
        if (infraredCode == null)
            infraredCode = ";";
        return infraredCode;
    }

}

/*
 * Decodes a binary MQTT payload and routes it by command ID. handle measures the variable-length
 * field at offset 4 to learn how far later fields shift, then reads a 16-bit big-endian command
 * ID. Depending on that ID, it logs the result, writes an alarm setting to the local database, or
 * hands the bytes to an ack class. The two MCU transmission commands carry an action byte that
 * handle93pack and handle94pack switch on. Each result is wrapped in a MyMqttMessage with a code
 * and the device ID and posted on the default EventBus. Packets that are too short or have unknown
 * IDs are dropped without notice.
 */
package com.telvira.umthink.mqtt;

import com.telvira.umthink.device.lock.AppControlLockAck;
import com.telvira.umthink.device.lock.AppControlStatusAck;
import com.telvira.umthink.device.lock.AppDeleteFingerprintStatusAck;
import com.telvira.umthink.device.lock.AppFingerprintAddUserStatusAck;
import com.telvira.umthink.device.lock.AppFingerprintStatusAck;
import com.telvira.umthink.device.lock.AppGatewayStatusAck;
import com.telvira.umthink.device.lock.AppGetChangeNameAck;
import com.telvira.umthink.device.lock.AppGetLockDeviceStatusAck;
import com.telvira.umthink.device.smartplug.AppBindDeviceAck;
import com.telvira.umthink.device.smartplug.AppChangeAlarmConfigResolve;
import com.telvira.umthink.device.smartplug.AppGetAlarmInitiativeStatusAck;
import com.telvira.umthink.device.smartplug.AppGetAlarmQueryStatusAck;
import com.telvira.umthink.device.smartplug.AppGetDeviceStatusAck;
import com.telvira.umthink.device.smartplug.AppLoginDeviceAck;
import com.telvira.umthink.entity.Message.MyMqttMessage;
import com.telvira.umthink.net.udp.UDPTCPCommand;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.params.MqttParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.tool.MLog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个类是负责处理Mqtt消息
 * <p>
 * 在收到Mqtt消息后，需要对收到的消息进行解析，根据CMDId和ActionType的不同，做出不同的反应
 * 1、报警配置的变更写入本地数据库
 * 2、其他返回结果通过EventBus发送出去
 * <p/>
 * HandleLogic 处理逻辑分为：
 * 1、收到93或94包的处理，93或94后，获取到ActionType，根据ActionType进行不同的处理
 * 2、其他包的处理
 */
public class MqttMessageHandle {

    /**
     * The default EventBus instance is taken once in the constructor; every decoded result leaves
     * through it.
     */
    private EventBus eventBus;

    private static final String TAG = "Mqtt消息处理类";

    public MqttMessageHandle() {
        eventBus = EventBus.getDefault();
    }

    public void handle(byte[] buffer, String DID) {

        // At least 8 bytes are needed so that offset 4 exists for getVarlen, and so bytes 6 and 7
        // exist when the length field is one byte long.
        if (buffer.length < 8) {
            return;
        }
        int varlen = getVarlen(buffer);
        if (varlen < 0) {
            return;
        }
        // addLen is how many bytes the length field takes beyond one, and every later fixed offset
        // is shifted by it. Example: a two-byte length field gives addLen 1, which moves the
        // command ID to bytes 7 and 8.
        int addLen = varlen - 1;
        // Ensures the second command byte at 7 + addLen exists.
        if (buffer.length <= 7 + addLen) {
            return;
        }

        // The command ID is big-endian: bytes 0x12 and 0x34 give 0x1234. Masking with 0xff00 and
        // 0xff drops the sign extension of negative bytes.
        int CMDId = ((buffer[6 + addLen] << 8) & 0xff00) | (buffer[7 + addLen] & 0xff);

        switch (CMDId) {
            case UDPTCPCommand.APP_LOGIN_DEVICE_ACK: {
                AppLoginDeviceAck loginAck = new AppLoginDeviceAck(buffer);
                // Only logs whether the login succeeded; nothing is posted.
                if (loginAck.result) {
                    MLog.i("TCP", "DeviceToAppResponse.LoginSuccess");
                } else {
                    MLog.i("TCP", "DeviceToAppResponse.LoginFail");
                }
                break;
            }
            case UDPTCPCommand.APP_CHANGE_ALARM_CONFIG: {
                // The parsed config is stored as the OPEN_MODEL field of the plug named by the
                // packet's own DID, not the DID argument.
                AppChangeAlarmConfigResolve alarmConfig = new AppChangeAlarmConfigResolve(buffer);
                JSONObject json = new JSONObject();
                try {
                    json.put("name", "OPEN_MODEL");
                    json.put("value", alarmConfig.ConfigInfo);
                    //更新设备信息
                    DatabaseUtil.updateSmartPlugInfo(alarmConfig.DID, json);
                } catch (JSONException e) {
                    // If the JSON fails, only a stack trace is printed, and the database update
                    // inside the try is skipped.
                    e.printStackTrace();
                }
                break;
            }
            case UDPTCPCommand.APP_BIND_DEVICE_ACK: {
                AppBindDeviceAck bindAck = new AppBindDeviceAck(buffer);
                break;
            }
            case UDPTCPCommand.APP_MCU_TRANSMISSION_SN: {
                MLog.d(TAG, "收到93包消息");
                handle93pack(buffer, DID, addLen);
                break;
            }
            case UDPTCPCommand.APP_MCU_TRANSMISSION_SN_ACK: {
                // The function type byte sits at 12 + addLen. Only lock packets go on to
                // handle94pack, and the rest are dropped.
                if (buffer.length <= 12 + addLen) {
                    break;
                }
                int functionType = buffer[12 + addLen] & 0xff;
                MLog.d(TAG, "94包functionType的值：" + functionType);
                if (functionType == MqttParams.ACTION_LOCK) {
                    //处理94包的不同ActionType
                    handle94pack(buffer, DID, addLen);
                }
                break;
            }
        }
    }

    /**
     * 处理94包的动作属性
     *
     * @param buffer     Mqtt消息的载荷
     * @param DID        消息的设备ID
     * @param addTypeLen 动作属性位置
     */
    private void handle94pack(byte[] buffer, String DID, int addTypeLen) {
        // The action byte follows the function type, at 13 + addTypeLen. Each known action is
        // parsed by its ack class, which gets addTypeLen to locate its own fields, and is posted
        // under a matching MqttParams code.
        if (buffer.length <= 13 + addTypeLen) {
            return;
        }
        int ActionType = buffer[13 + addTypeLen] & 0xff;
        switch (ActionType) {
            case MqttParams.ACTION_LOCK_STATUS_ADD_GATEWAY:
                post(MqttParams.getLockAddGatewayStatus, new AppGatewayStatusAck(buffer, DID, addTypeLen), DID);
                break;

            case MqttParams.ACTION_LOCK_STATUS_GETSTATUC: {
                post(MqttParams.getLockQueryStatus, new AppControlLockAck(buffer, DID, addTypeLen), DID);
                break;
            }

            case MqttParams.ACTION_LOCK_STATUS_LOCKCONTROL: {
                post(MqttParams.getLockControlStatus, new AppControlStatusAck(buffer, DID, addTypeLen), DID);
                break;
            }

            case MqttParams.ACTION_LOCK_STATUS_ADD_FINGERPRINT: {
                post(MqttParams.getGetLockFingerprintAddUserStatus, new AppFingerprintAddUserStatusAck(buffer, DID, addTypeLen), DID);
                break;
            }
            case MqttParams.ACTION_LOCK_STATUS_GETFINGERPRINT: {
                post(MqttParams.getLockFingerprintStatus, new AppFingerprintStatusAck(buffer, DID, addTypeLen), DID);
                break;
            }
            case MqttParams.ACTION_LOCK_STATUS_DELETE_FINGERPRINT: {
                post(MqttParams.getLockDeleteFingerprintStatus, new AppDeleteFingerprintStatusAck(buffer, DID, addTypeLen), DID);
                break;
            }

            case MqttParams.ACTION_LOCK_STATUS_CHANGENAME: {
                post(MqttParams.getLockChangeNameStatus, new AppGetChangeNameAck(buffer, DID, addTypeLen), DID);
                break;
            }

            case MqttParams.ACTION_LOCK_STATUS_DEVICE_PUBLISH: {
                post(MqttParams.getLockPublishStatus, new AppGetLockDeviceStatusAck(buffer, DID, addTypeLen), DID);
                break;
            }
        }
    }

    /**
     * 处理93包的动作属性
     *
     * @param buffer     Mqtt消息的载荷
     * @param DID        消息的设备ID
     * @param addTypeLen 动作属性位置
     */
    private void handle93pack(byte[] buffer, String DID, int addTypeLen) {
        // For this command the action byte sits at 12 + addTypeLen, the position where the lock
        // command keeps its function type.
        if (buffer.length <= 12 + addTypeLen) {
            return;
        }
        int ActionType = buffer[12 + addTypeLen] & 0xff;

        switch (ActionType) {
            // A null DID picks the constructor without a device ID; the message is posted with
            // that same DID, null or not.
            case 4: {
                AppGetDeviceStatusAck statusAck = null;
                if (DID != null) {
                    statusAck = new AppGetDeviceStatusAck(buffer, DID);
                } else {
                    //app获取状态
                    statusAck = new AppGetDeviceStatusAck(buffer);
                }
                post(MainActivityHandlerParams.GetDeviceStatus, statusAck, DID);
                break;
            }
            case UDPTCPCommand.ACTION_AIR: {
                // The sub-result byte at 13 + addTypeLen says which air operation was
                // acknowledged. Any other value posts nothing.
                if (buffer.length <= 13 + addTypeLen) {
                    break;
                }
                int value = buffer[13 + addTypeLen] & 0xff;
                //app 操作插座返回
                if (UDPTCPCommand.ACTION_AIR_SET_BRANDCODE_ACK == value) {
                    // Posted with only a code and the device ID, with no payload object.
                    post(MainActivityHandlerParams.SetAirBrandOK, DID);
                } else if (UDPTCPCommand.ACTION_AIR_CONTROL_ACK == value) {
                    //同时操作插座和空气返回
                    post(MainActivityHandlerParams.ControlAirOK, DID);
                }
                break;
            }
            case UDPTCPCommand.ACTION_ALARM: {
                //APP 操作报警
                if (buffer.length <= 13 + addTypeLen) {
                    break;
                }
                int value = buffer[13 + addTypeLen] & 0xff;
                switch (value) {
                    case UDPTCPCommand.ACTION_ALARM_COMMON_STATUS_ACK: {
                        // The byte after the action, shifted by addTypeLen like the action itself.
                        if (buffer.length <= 14 + addTypeLen) {
                            break;
                        }
                        // Only the value 0x62 with a non-null DID is posted as an alarm reset
                        // status; otherwise nothing is sent.
                        int temp = (buffer[14 + addTypeLen] & 0xff);
                        if (temp == 0x62 && DID != null) {
                            //报警查询返回
                            post(MqttParams.GetAlarmResetStatus,
                                    new AppGetAlarmQueryStatusAck(buffer, DID), DID);
                        }
                        break;
                    }
                    case UDPTCPCommand.ACTION_ALARM_INITATIVE_STATUS_ACK: {
                        // With a null DID the ack is built with an empty string, but the posted
                        // message still carries the null DID.
                        if (DID != null) {
                            //主动报警时返回
                            post(MqttParams.GetAlarmInitiativeStatus, new AppGetAlarmInitiativeStatusAck(buffer, DID), DID);
                        } else {
                            //主动报警设置返回
                            post(MqttParams.GetAlarmInitiativeStatus,
                                    new AppGetAlarmInitiativeStatusAck(buffer, ""), DID);
                        }
                        break;
                    }
                    case UDPTCPCommand.ACTION_ALARM_QUERY_STATUS_ACK: {
                        //报警设置返回
                        post(MqttParams.GetAlarmQueryStatus,
                                new AppGetAlarmQueryStatusAck(buffer, DID), DID);
                        break;
                    }
                }
                break;
            }

        }
    }

    /**
     * Both overloads wrap the code and device ID in a MyMqttMessage; this one carries no payload
     * object.
     */
    private void post(int what, String did) {
        eventBus.post(new MyMqttMessage(what, did));
    }

    private void post(int what, Object object, String did) {
        eventBus.post(new MyMqttMessage(what, object, did));
    }


    /**
     * Counts the bytes of a length field that starts at offset 4, where a set top bit (0x80) means
     * another byte follows. Example: 0x85 0x02 gives 2, so addLen is 1, while a single byte below
     * 0x80 gives 1. Returns -1 if the field runs past the buffer. Reading buf[4] relies on the
     * caller's 8-byte minimum.
     */
    private int getVarlen(byte[] buf) {
        int multiplier = 1;
        int value = 0;
        int pos = 4;
        int digit = buf[pos++] & 0xFF;
        int varlen = 1;
        while ((digit & 0x80) != 0) {
            if (pos >= buf.length) {
                return -1;
            }
            digit = buf[pos++] & 0xFF;
            value += (digit & 0x7F) * multiplier;
            multiplier *= 128;
            varlen++;
        }
        return varlen;
    }

}

/*
 * Keeps one MQTT client session for the app. The constructor builds the client, connects and
 * subscribes, in that order, and every later call reuses the same client. It subscribes to one
 * device2app/ topic per device id read from the database. Commands go out on app2device/ plus the
 * id at QoS 2, and each send blocks until delivery. Incoming payloads go to the message handler
 * with the device id taken from the topic, while EventBus brings alarm events in and carries
 * offline and shutdown notices out. Lost connections are passed to ServiceUtil, and reconnect()
 * repeats connect and then subscribe.
 */
package com.telvira.umthink.mqtt;

import android.content.Context;
import android.os.PowerManager;

import com.telvira.umthink.device.DeviceInfo;
import com.telvira.umthink.device.lock.AppControlLock;
import com.telvira.umthink.device.smartplug.AppGetAlarmInitiativeStatusAck;
import com.telvira.umthink.device.smartplug.AppGetAlarmStatus;
import com.telvira.umthink.device.smartplug.AppGetDeviceStatus;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.entity.Message.MyMqttMessage;
import com.telvira.umthink.params.ArmSouAndMsgPush;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.params.MqttParams;
import com.telvira.umthink.service.ServiceUtil;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.tool.MLog;
import com.telvira.umthink.tool.ToolParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;
import org.eclipse.paho.client.mqttv3.MqttTopic;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 功    能：与服务端建立Mqtt连接，订阅消息等，只保持一条长链接
 */
public class MyMqtt extends AbstractMqtt implements MqttCallback {
    private final static String TAG = "MyMqtt";
    private final EventBus eventBus = EventBus.getDefault();
    private final static String USERNAME = "YOUR_MQTT_USERNAME";
    private final static String PASSWORD = "YOUR_MQTT_PASSWORD";
    private Context mContext;
    private MqttClient mClient;
    private String mDeviceId, userId;
    private MqttConnectOptions mOptions;
    private MqttMessageHandle handle;//消息处理类，这里专门继续把一个消息处理的细节交给这个类
    /**
     * Topics currently subscribed. subscribe() unsubscribes these before rebuilding the list, and
     * stop() unsubscribes them before closing.
     */
    private List<String> subTopics;
    public ArmSouAndMsgPush armSouAndMsgPush;//告警声音与告警推送的类

    /**
     * desc: 构造函数，初始化一些变量等
     *
     * @param userName 当前用户标识
     */
    public MyMqtt(Context context, String userName) {
        this.mContext = context;
        this.userId = userName;//以当前的user作为唯一标识
        subTopics = new ArrayList<String>();
        mDeviceId = ToolParams.getTelephoneId(mContext);
        armSouAndMsgPush = new ArmSouAndMsgPush(mContext);

        // Registered before the client exists so onAlarmEvent can receive posts from the start;
        // stop() unregisters it.
        eventBus.register(this);
        handle = new MqttMessageHandle();

        // Order matters: connect() uses mClient and mOptions set by initClient, and subscribe()
        // needs the connection made by connect().
        initClient();
        connect();
        subscribe();
    }

    /**
     * desc:  初始化mqtt相关的信息，如端口号、用户名密码
     *
     * @return boolean
     */
    @Override
    public boolean initClient() {
        try {
            // The client id joins the phone id and the user id, so each phone and user pair gets
            // its own id; MemoryPersistence keeps in-flight QoS state only in memory.
            mClient = new MqttClient("tcp://mqtt-broker.example:61613", "andr_" + mDeviceId + "user_" + userId, new MemoryPersistence());
            mOptions = new MqttConnectOptions();
            // With a clean session the broker keeps no subscriptions between connections, which is
            // why reconnect() subscribes again after connecting.
            mOptions.setCleanSession(true);
            mOptions.setUserName(USERNAME);//连接服务器的用户名
            mOptions.setPassword(PASSWORD.toCharArray());//连接服务器的密码
            // Paho reads both this timeout and the keep-alive interval below in seconds.
            mOptions.setConnectionTimeout(10);//连接服务器的超时时间
            mOptions.setKeepAliveInterval(20);  //设置心跳时间
            // Routes connectionLost, messageArrived and deliveryComplete callbacks to this object.
            mClient.setCallback(this);
            return true;
        } catch (MqttException e) {
            MLog.d(TAG, "MQTT异常：" + e);
        }
        return false;
    }

    /**
     * desc: 这里是与服务器进行连接，执行前已经先进行初始化了
     *
     * @return boolean
     */
    @Override
    public boolean connect() {
        try {
            // Connecting is skipped when already connected, and true is returned in that case as
            // well.
            if (!mClient.isConnected()) {//如果，没有连接上服务器，重新连接
                mClient.connect(mOptions);
            }
            return true;
        } catch (MqttSecurityException e) {
            e.printStackTrace();
        } catch (MqttException e) {
            MLog.d(TAG, "mqtt异常发生：" + e);
            e.printStackTrace();
        }
        return false;
    }

    /**
     * desc:订阅消息，从数据库中获取设备列表并订阅各设备的主题
     *
     * @return boolean
     */
    @Override
    public boolean subscribe() {
        try {
            // Old topics are dropped first so devices removed from the database stop being
            // received; if an unsubscribe throws, the list is not cleared and false is returned.
            for (String topic : subTopics) {
                mClient.unsubscribe(topic);
            }
            subTopics.clear();
            // Example: dids A1 and B2 give topics device2app/A1 and device2app/B2.
            List<String> listDid = DatabaseUtil.getAllDeviceDid();//从数据库中获取全部deviceDid
            for (String did : listDid) {
                subTopics.add("device2app/" + did);
            }
            for (String topic : subTopics) {
                mClient.subscribe(topic, 2);//QoS 2
            }
            return true;
        } catch (MqttException e) {
            e.printStackTrace();
        }catch (ConcurrentModificationException e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * desc:  退出mqtt后，所做的操作
     */
    @Override
    public void stop() {
        try {
            if (subTopics != null) {
                try {
                    for (String topic : subTopics) {
                        mClient.unsubscribe(topic);
                    }
                    mClient.disconnect();
                } finally {
                    // 连接已断开时取消订阅会抛异常，监听和客户端仍要释放
                    eventBus.unregister(this);
                    mClient.close();
                }
            }
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * desc:  发送消息给指定的一组设备
     */
    public void sendMessage(byte[] msg, List<String> listDid) {//发送给指定一组设备
        // When disconnected, this overload only logs and drops the payload, while the
        // single-device overload posts an event.
        if (mClient.isConnected()) {
            MLog.d(TAG, "MQTT发送指定消息，指定一组主题");
            try {
                MqttMessage mMessage = new MqttMessage();
                mMessage.setQos(2);
                mMessage.setRetained(false);
                mMessage.setPayload(msg);

                // The same message object is published to each topic in turn, waiting for each
                // one; an exception stops the loop, so later devices in the list get nothing.
                for (String did : listDid) {//当前用户所在绑定的设备Topic
                    final MqttTopic topic = mClient.getTopic("app2device" + "/" + did);
                    MqttDeliveryToken token = topic.publish(mMessage);
                    token.waitForCompletion();
                }
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
            } catch (MqttException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            MLog.i("MQTT", "APP2AppMqtt未连接");
        }
    }

    /**
     * desc:  获取设备状态的命令(轮询方法，发送获取：设备状态/告警状态等)
     */
    public void sendMessageToGetStatus() {
        // Polling pass: a smart plug gets two requests, device status then alarm status, and a
        // lock gets one lock-status request; other device types are skipped.
        List<DeviceInfo> listDevice = DatabaseUtil.getAllDeviceInfo();
        for (DeviceInfo device: listDevice) {
            switch (device.getDeviceType()){
                case DeviceInfo.TYPE_SMARTPLUG://智能插座
                    sendMessage(new AppGetDeviceStatus().getData(), device.getDID());//基本信息
                    sendMessage(new AppGetAlarmStatus().getData(), device.getDID());//安防信息
                    break;
                case DeviceInfo.TYPE_LOCK://电子门锁
                    sendMessage(AppControlLock.getLockStatusDatas(), device.getDID());//设备状态
                    break;
            }
        }
    }

    public void sendMessageToUser(byte[] msg){

    }

    /**
     * desc:  发送消息给指定的一个设备
     */
    public void sendMessage(byte[] msg, String did) {//发送给指定一个设备
        if (mClient.isConnected()) {
            MLog.d(TAG, "MQTT发送指定消息，指定一个主题");
            try {
                MqttMessage mMessage = new MqttMessage();
                mMessage.setQos(2);
                mMessage.setRetained(false);
                mMessage.setPayload(msg);
                // Example: did 12345 publishes to app2device/12345.
                final MqttTopic topic = mClient.getTopic("app2device" + "/" + did);
                MqttDeliveryToken token = topic.publish(mMessage);
                // Blocks the calling thread until the QoS 2 exchange finishes or fails.
                token.waitForCompletion();
            } catch (MqttPersistenceException e) {
                e.printStackTrace();
            } catch (MqttException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        } else {
            // When offline, posts what=255 with the did so subscribers learn this send did not go
            // out.
            eventBus.post(new MyMqttMessage(255, did));
        }
    }

    /**
     * desc:  重新连接mqtt
     */
    @Override
    public boolean reconnect() {
        // subscribe() runs only after connect() succeeds; the result is true only when both
        // succeed.
        if (connect() && subscribe()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * desc: 接收EventBus的消息处理设备的推送等
     */
    @Subscribe
    public void onAlarmEvent(MyMqttMessage msg) {
        // Only GetAlarmInitiativeStatus events are handled, and for those obj must be an
        // AppGetAlarmInitiativeStatusAck.
        if (msg.what == MqttParams.GetAlarmInitiativeStatus) {
            AppGetAlarmInitiativeStatusAck ack = (AppGetAlarmInitiativeStatusAck) msg.obj;
            // Only alarmStatus 100 starts the alarm path; any other value does nothing.
            if (ack.alarmStatus == 100) {
                //如果为true，则进一步判断告警推送类型
                SmartPlugInfo deviceInfo = (SmartPlugInfo) DatabaseUtil.getDeviceInfo(ack.DID);
                if (deviceInfo != null) {
                    int pushType = deviceInfo.getOpen_model();
                    //如果等于0则为不告警,0 关闭，1 仅告警声，2 仅推送，3 告警声 + 推送
                    if (pushType == 3 || pushType == 1) {
                        //启动震动和告警音
                        armSouAndMsgPush.startArmingSound();
                    }
                    // Example: pushType 3 passes both checks, so sound starts first and then the
                    // notification; 2 passes only this one.
                    if (pushType == 3 || pushType == 2) {
                        //启动通知 推送
                        armSouAndMsgPush.startNotifi(mContext, ack.deviceName, ack.DID);
                    }
                }

            }

        }

    }

    /**
     * desc:  连接丢失，重新连接服务器端mqtt
     */
    @Override
    public void connectionLost(Throwable cause) {
        MLog.d(TAG, "Mqtt断开了!!!!");
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // This callback does not reconnect itself; ServiceUtil receives the context and the
        // mqtt_reconnected tag.
        ServiceUtil.reconnected(mContext, "mqtt_reconnected");
        // MQTT_SHUTDOWN is posted only while the screen is off.
        if (!pm.isScreenOn()) {
            eventBus.post(new MyMqttMessage(MainActivityHandlerParams.MQTT_SHUTDOWN, null));
        }
    }

    /**
     * desc:  此类是所有的从服务器返回过来之后，需要给到界面的数据的判断处理的地方
     */
    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        // The did is everything after the first slash: device2app/AB12 gives AB12. With no slash,
        // indexOf returns -1 and the whole topic is passed.
        handle.handle(message.getPayload(), topic.substring(topic.indexOf("/") + 1));//主题中"/"之后为设备did
        MLog.d(TAG, "收到消息：" + Arrays.toString(message.getPayload()) + "来自：" + topic);
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    public boolean isConnected() {
        return mClient.isConnected();
    }

    public MqttClient getClient() {
        return mClient;
    }
}

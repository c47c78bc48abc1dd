/*
 * Consumer thread for the UDP receive pool. It waits on a semaphore that the pool releases once
 * per stored datagram, takes one item, and acts on its command. A device-exists notice for a new
 * device replaces the whole local device table with that device and tells the optional handler
 * that the search finished. A search acknowledgement for a new device only adds it. The thread
 * starts in the constructor and runs until Over() is called.
 */
package com.telvira.umthink.net.udp;

import android.app.Application;
import android.os.Handler;

import com.telvira.umthink.device.smartplug.AppSearchWifiAck;
import com.telvira.umthink.device.smartplug.SmartPlugInfo;
import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.params.MainActivityHandlerParams;
import com.telvira.umthink.sql.DatabaseUtil;
import com.telvira.umthink.tool.MLog;

import java.util.concurrent.Semaphore;

/**
 * 功能描述：因为UDP广播会一次发送多个响应，不能马上处理，需要进行缓存，然后再来获取
 */
public class ReceiveDataHandle implements Runnable{
    private Handler mHandler = null;

    private boolean isOver = false;
    private Thread mThread;
    /**
     * Starts with zero permits and is fair, so acquire blocks until ReceivePoolUDP inserts an
     * item; each permit stands for one queued datagram.
     */
    public Semaphore ReceivePoolSem = new Semaphore(0, true);//表示消息池为空

    public ReceiveDataHandle(Application application)
    {
        // The thread starts at once, so items that arrive before setHandler is called are stored
        // without notifying any handler.
        mThread = new Thread(this);
        mThread.start();
    }

    public void Over(){
        // The flag is set before the interrupt, so the loop still ends after the interrupt wakes
        // acquire() and clears the thread's interrupted state.
        isOver = true;
        mThread.interrupt();
    }

    public void setHandler(Handler handler)
    {
        mHandler = handler;
    }

    @Override
    public void run() {
        while(Thread.currentThread().isInterrupted() == false && isOver == false){
            try
            {
                ReceivePoolSem.acquire();//等待消息池中有数据
                MLog.d("ReceiveDataHandle", "ReceivePoolSem.acquire()");
                // If the pool is absent, the permit is used up and nothing is read.
                if(AppVariant.umReceivePoolUdp != null)
                {
                    UDPData udata = AppVariant.umReceivePoolUdp.GetItem();//从接收消息池中取出数据，pool中是对队列进行操作
                    if(udata!=null)
                    {
                        MLog.d("ReceiveDataHandle", "UDP接受到的数据:" + udata.getCommand());
                        switch (udata.getCommand()){
                            case UDPTCPCommand.DEVICE_NOTICE_EXIST://05
                                MLog.d("UDP消息处理", "收到UDP05包");
                                AppSearchWifiAck appSearchWifiAck = new AppSearchWifiAck(udata,UDPTCPCommand.DEVICE_NOTICE_EXIST);
                                SmartPlugInfo smartPlugInfo = new SmartPlugInfo(appSearchWifiAck);
                                //如果当前本地设备列表并没有时，进行插入
                                if(!DatabaseUtil.isExsitLocalDevice(smartPlugInfo.getDID())){
                                    // A new device found this way replaces every stored local
                                    // device, so the table then holds only this one.
                                    DatabaseUtil.deleteAllLocalDevice();//删除全部
                                    DatabaseUtil.insertLocalDevice(smartPlugInfo);
                                    if (mHandler != null) {//用户wifi绑定时，点击搜索
                                        MLog.d("UDP消息处理", "搜索完成！！！");
                                        mHandler.sendEmptyMessage(MainActivityHandlerParams.UDP_SERCH_COMPLATE);
                                    }
                                }
                                break;
                            case UDPTCPCommand.APP_SEARCH_WIFIMODULE_ACK://04
                                AppSearchWifiAck searchWifiAck = new AppSearchWifiAck(udata,UDPTCPCommand.APP_SEARCH_WIFIMODULE_ACK);
                                SmartPlugInfo searchedPlugInfo = new SmartPlugInfo(searchWifiAck);
                                //如果当前本地设备列表并没有时，进行插入
                                if(!DatabaseUtil.isExsitLocalDevice(searchedPlugInfo.getDID())){
                                    DatabaseUtil.insertLocalDevice(searchedPlugInfo);
                                }
                                break;
                        }

                    }
                }

            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
    }
}

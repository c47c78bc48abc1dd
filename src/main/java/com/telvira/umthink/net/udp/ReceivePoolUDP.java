/*
 * Receive side of the UDP pool. A thread started in the constructor blocks on the shared socket,
 * queues a copy of each datagram with the sender's IP, and releases the handler's semaphore once
 * per stored item. GetItem and InsertItem share one lock, and the consumer takes items in arrival
 * order. stop() ends the loop, then closes and clears the shared socket.
 */
package com.telvira.umthink.net.udp;

import com.telvira.umthink.params.AppVariant;
import com.telvira.umthink.tool.MLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReceivePoolUDP extends PoolUdp{
	protected List<UDPData> items = new ArrayList<UDPData>();
	private Thread thread;
	
	public ReceivePoolUDP(int port) {		
		super(port);	
		thread = new Thread(this);
		thread.start();
	}
	
	public void stop()
	{
		isStopped = true;
		thread.interrupt();
		
		if(socket != null){
			socket.close();
			socket.disconnect();
			socket = null;
		}
		
		MLog.d("UDP", "Receive thread end");
	}
	
	public synchronized UDPData GetItem()
	{
		UDPData item = null;
		if(items.size() > 0){
			item = items.get(0);
			items.remove(0);
		}
		
		return item;
	}
	
	private synchronized void InsertItem(byte[] item, String remoteIP)
	{
		UDPData udpData = new UDPData();
		// A copy is needed because the receive buffer is reused for the next packet; all 1024
		// bytes are copied, whatever the packet length.
		udpData.data = item.clone();
		
		udpData.IP = remoteIP;
		
		// Once 100 items are queued, new datagrams are dropped without a release, which keeps the
		// permit count equal to the queued item count.
		if(items.size() < MAX_AVAILABLE){
			MLog.d("RecievePool", Hex.encodeHexStr(udpData.data));
			items.add(udpData);
			AppVariant.umReceiveDataHandle.ReceivePoolSem.release();
		}		
	}	
	
	@Override
	public void run() {
		byte[] message = new byte[1024];
		try {
			while(!isStopped && !Thread.currentThread().isInterrupted())
			{
				if(socket != null)
				{
					// Clearing the buffer means a shorter packet leaves zeros after its own bytes
					// instead of leftovers from the previous packet.
					Arrays.fill(message, (byte)0x00);
					DatagramPacket p = new DatagramPacket(message, message.length);
					socket.receive(p);
					MLog.i("RecievePool", "CMD=" + Integer.toHexString(p.getData()[4] & 0xff));
					String remoteIP = p.getAddress().toString();
					remoteIP = remoteIP.substring(1, remoteIP.length());
					InsertItem(p.getData(), remoteIP);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			MLog.d("RecievePool", "ReceiveUPD error");
		}
	}
	
    @Override
    protected void finalize () throws Throwable {
    	
        super.finalize();
    }
}

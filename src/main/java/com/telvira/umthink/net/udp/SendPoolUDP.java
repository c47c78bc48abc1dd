package com.telvira.umthink.net.udp;

import com.telvira.umthink.tool.MLog;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * UDP发送池：InsertItem放入待发数据，由自己的线程通过共用的socket依次发往 ip:remotePort
 */
public class SendPoolUDP extends PoolUdp {
	protected List<byte[]> items = new ArrayList<byte[]>();
	private Semaphore sendPoolSem = new Semaphore(0, true);//表示发送池为空
	private String ip;
	private int remotePort;
	private Thread sendThread;

	/**
	 * @param ip         目标地址（可由系统属性 umthink.udp.host 替换）
	 * @param remotePort 目标端口
	 * @param localPort  本地端口（与接收池共用同一个socket）
	 */
	public SendPoolUDP(String ip, int remotePort, int localPort) {
		super(localPort);
		this.ip = ip;
		this.remotePort = remotePort;
		sendThread = new Thread(this);
		sendThread.start();
	}

	public void stop() {
		isStopped = true;
		sendThread.interrupt();

		if (socket != null) {
			socket.close();
			socket.disconnect();
			socket = null;
		}

		MLog.d("UDP", "Send thread end");
	}

	/**
	 * 放入一条待发送的数据（取前length个字节）
	 */
	public synchronized void InsertItem(byte[] data, int length) {
		if (items.size() < MAX_AVAILABLE) {
			items.add(Arrays.copyOf(data, length));
			sendPoolSem.release();
		}
	}

	private synchronized byte[] GetItem() {
		byte[] item = null;
		if (items.size() > 0) {
			item = items.get(0);
			items.remove(0);
		}
		return item;
	}

	@Override
	public void run() {
		try {
			InetAddress destIP = InetAddress.getByName(System.getProperty("umthink.udp.host", ip));
			while (!isStopped && !Thread.currentThread().isInterrupted()) {
				if (!sendPoolSem.tryAcquire(3, TimeUnit.SECONDS)) {
					continue;
				}
				byte[] item = GetItem();
				if (item != null && socket != null && !socket.isClosed()) {
					try {
						socket.send(new DatagramPacket(item, item.length, destIP, remotePort));
						MLog.d("SendPool", Hex.encodeHexStr(item));
					} catch (IOException e) {
						e.printStackTrace();
						MLog.d("SendPool", "SendUDP error");
					}
				}
			}
		} catch (InterruptedException e) {
			MLog.d("SendPool", "send thread interrupted");
		} catch (IOException e) {
			e.printStackTrace();
			MLog.d("SendPool", "unknown host " + ip);
		}
	}
}

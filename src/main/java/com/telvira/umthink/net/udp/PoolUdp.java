package com.telvira.umthink.net.udp;

import java.net.DatagramSocket;
import java.net.SocketException;

public class PoolUdp implements Runnable
{
	protected final int MAX_AVAILABLE = 100;
	
	protected boolean isStopped = false;
	
	public static DatagramSocket s = null;
	
	public PoolUdp(int port)
	{
		if(s == null){
			try {
				s = new DatagramSocket(port);
				isStopped = false;
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void run() {
		
	}
}

/*
 * Base for the UDP pools. The first instance opens one DatagramSocket on its port and stores it in
 * a static field shared by every subclass; later instances reuse that socket, whatever port they
 * pass.
 */
package com.telvira.umthink.net.udp;

import java.net.DatagramSocket;
import java.net.SocketException;

public class PoolUdp implements Runnable
{
	protected final int MAX_AVAILABLE = 100;
	
	protected boolean isStopped = false;
	
	public static DatagramSocket socket = null;
	
	public PoolUdp(int port)
	{
		if(socket == null){
			try {
				socket = new DatagramSocket(port);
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

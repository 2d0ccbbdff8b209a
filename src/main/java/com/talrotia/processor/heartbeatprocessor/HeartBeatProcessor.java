/*
 * Watches the server's heartbeats and drops the connection when they stop. resetCounter starts a
 * daemon Timer whose task raises a shared counter on each tick. process lowers it through
 * receiveHeartBeat for each heartbeat after the first, while the first heartbeat after a reset
 * puts it back to -1. When ticks push the counter to 3, the timer is cancelled and doWhenNoData
 * asks the TCPConnectController to clear its connection, so the controller must be set first. Each
 * heartbeat value is also parsed as epoch milliseconds into an HH:mm string and passed to the
 * listener.
 */
package com.talrotia.processor.heartbeatprocessor;

import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.Processor;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class HeartBeatProcessor extends Processor
{
	/**
	 * Created lazily by getInstance; the constructor is private, so that method is the only way to
	 * get an instance.
	 */
	private static HeartBeatProcessor heartBeatProcessor;
	TCPConnectController tcpConnectController;
	/** received heartbeat counter */
	int counter = -1;
	/**
	 * Milliseconds between timer ticks.
	 */
	long heartBeatP = 15000;
	private Timer heartbeatTimer = null;
	private TimerTask heartbeatTask = null;
	/**
	 * Is true after a reset or a drop, so the next heartbeat restores the counter to -1 instead of
	 * lowering it.
	 */
	boolean isFirstHeartbeat = true;
	String time;
	private HeartBeatTimeListener timeListener;
	
	public static HeartBeatProcessor getInstance()
	{
		if ( heartBeatProcessor == null )
			heartBeatProcessor = new HeartBeatProcessor();
		return heartBeatProcessor;
	}

	private HeartBeatProcessor()
	{
		super();
	}
	
	/**
	 * The timer thread calls this once the counter reaches 3; if no controller is set, it only
	 * logs.
	 */
	public void doWhenNoData()
	{
		System.err.println("Reconnect by cant receiving heartbeat!");
		if ( tcpConnectController != null )
		{
			tcpConnectController.clearOldConnection();
		}
	}

	@Override
	public synchronized void process( Vector struct )
	{
		readHeader(struct);
		String heartBeatNo = null;
		setNetworkIndicator(0);
		try{
			// Field 1 holds the heartbeat value; a struct with fewer than two entries leaves
			// heartBeatNo null, and nothing else happens.
			if(struct!=null && struct.size()>1)
				heartBeatNo = (String) struct.get(1);
		}catch (ArrayIndexOutOfBoundsException e){
			System.out.println("heartbeat : struct.size < 1");
		}
		
		if(heartBeatNo!=null){
			setTime(heartBeatNo, struct);
			if (isFirstHeartbeat) {
				counter = -1;
				setNetworkIndicator(0);
				isFirstHeartbeat = false;
			} else {
				receiveHeartBeat();
			}
		}
	}

	public synchronized void receiveHeartBeat()
	{
		// Each heartbeat cancels out one tick; for example, a counter of 1 goes back to 0.
		counter--;
	}

	public synchronized void resetCounter()
	{
		/** received heartbeat counter */
		counter = -1;
		isFirstHeartbeat = true;
		setNetworkIndicator(0);
		stopCounting();
		// stopCounting has just nulled the timer, and a cancelled Timer cannot schedule again, so
		// each reset creates a fresh daemon Timer.
		if (heartbeatTimer == null)
			heartbeatTimer = new Timer(true);
		
		heartbeatTask = new TimerTask(){
			@Override
			public void run()
			{
				// This locks the processor, so the increment is guarded against the synchronized
				// methods that change counter.
				synchronized (HeartBeatProcessor.this)
				{
					counter++;
				}
				// A counter of 0 or less gives status 0, 1 or 2 gives status 1, and 3 or more
				// drops the link.
				if (counter <= 0)
					setNetworkIndicator(0);
				else if (counter >= 3){
					// too many missed heartbeats: drop the connection
					setNetworkIndicator(2);
					isFirstHeartbeat = true;
					// This cancels this task and its timer, so no ticks follow the drop until
					// resetCounter runs again.
					stopCounting();
					doWhenNoData();
				}
				else
					setNetworkIndicator(1);
			}
		};
		
		// First tick after 3 seconds, then every heartBeatP ms (15 s); with no heartbeat the ticks at
		// 3, 18, 33 and 48 s take the counter from -1 to 3, so the link drops about 48 s after the reset.
		heartbeatTimer.scheduleAtFixedRate(heartbeatTask, 3 * 1000, heartBeatP);
	}

	// only status 1 (a missed heartbeat) asks the controller to notify
	public void setNetworkIndicator( int status )
	{
		// Statuses 0 and 2 fall through without any effect.
		switch (status)
		{
			case 1:
				if (tcpConnectController != null) tcpConnectController.setNeedNotifyHb(true);
				break;
		}
	}

	public void setTCPConnectController( TCPConnectController tcpcConnectController )
	{
		this.tcpConnectController = tcpcConnectController;
	}
	
	public void setHeartBeatTimeListener(HeartBeatTimeListener timeListener){
		this.timeListener = timeListener;
	}
	
	private void setTime(String s, Vector struct){
		try {
			// If parsing fails, every struct entry is printed to stderr, and both time and the
			// listener stay unchanged.
			long lTime = Long.parseLong(s);
			Timestamp timestamp = new Timestamp(lTime);
			SimpleDateFormat  hm = new SimpleDateFormat("HH:mm"); 
			time = hm.format(timestamp);
			if(timeListener!=null)
				timeListener.timeUpdated(lTime);
			} catch (java.lang.NumberFormatException e) {
				for(int i = 0; i < struct.size(); i++)
					System.err.println(i + " : "+ struct.get(i));
			
			}
	}
	
	public synchronized void stopCounting(){
		counter = -1;
		if(heartbeatTask!=null)
			heartbeatTask.cancel();
		if(heartbeatTimer!=null)
			heartbeatTimer.cancel();
		heartbeatTask = null;
		heartbeatTimer = null;
	}
	
	/**
	 * Only the counter is reset; any running timer keeps ticking.
	 */
	public void resetCounterNum(){
		counter = -1;
	}
}

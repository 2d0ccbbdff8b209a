/*
 * Keeps the client's single TCP link to the server, reached through getInstance. initNorConnection
 * opens the socket, sends the login through a TCPSender and starts a TCPReceiver thread that is
 * given this controller. It then waits on this object twice: up to 10 s for the static login flag,
 * and after requesting broker names, up to 10 s for initdata. When the receiver hits a read error
 * it calls notifyDisconnect, which stops the heartbeat and runs reconnect on that receiver thread.
 * clearOldConnection tears everything down and drops the singleton, so setProcessController must
 * be called before any connect or clear.
 */
package com.talrotia.network.tcp;

import com.talrotia.global.ConnectionTool;
import com.talrotia.network.http.HTTPConnectController;
import com.talrotia.processor.ProcessorController;
import com.talrotia.processor.heartbeatprocessor.HeartBeatProcessor;
import com.talrotia.utilities.BrokerNameSender;
import com.talrotia.utilities.LogUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

public class TCPConnectController {
	String urlString = "http://login.example/HttpServer/LoginServlet";
	/**
	 * Starts with an ampersand, which getToken cuts off and writes back into this field before
	 * sending.
	 */
	String postString = "&uid=demo_user&pwd=YOUR_PASSWORD";
	Socket tcpSocket = null;
	public static boolean needReconnect = true;
	boolean isTobeConnected = true;
	TCPReceiver tcpReceiver;
	TCPSender tcpSender;
	ProcessorController processorController;
	HeartBeatProcessor hbProcessor;
	Map seqScreenMap;
	public static final String TAG = "TCPConnectController";
	public static final int LOGOUT_OTHER_USER = 1;
	public static final int LOGOUT_BY_SERVER = 2;
	public static final int LOGOUT_BY_MENU = 3;
	public static final int LOGIN_FAIL = 4;
	/**
	 * Static flags that are cleared at the start of each connection attempt and read only after
	 * the waits, so an attempt succeeds only if they become true while this object is waiting.
	 */
	public static boolean login = false;
	public static boolean initdata = false;
	BrokerNameSender bns = new BrokerNameSender(this);

	public BrokerNameSender getBns() {
		return bns;
	}

	public void setBns(BrokerNameSender bns) {
		this.bns = bns;
	}

	static int MAX_COUNT = 3;
	int reconnectCount = 0;

	private TCPConnectController() {
	}

	private static TCPConnectController tcpConnectController;

	/**
	 * Builds a new instance whenever the field is null, which includes after clearOldConnection
	 * has run.
	 */
	public static TCPConnectController getInstance() {
		if (tcpConnectController == null) {
			tcpConnectController = new TCPConnectController();
		}
		return tcpConnectController;
	}

	public void clearOldConnection() {
		login = false;
		try {
			// The receiver is interrupted before the socket closes, so the IOException that the
			// close raises in its read loop is not reported as a disconnect.
			if (tcpReceiver != null) {
				tcpReceiver.interrupt();
				Thread.currentThread().yield();
			}
		} catch (Exception e1) {
			System.err.println("cleaning...");
			e1.printStackTrace();
		} finally {
			if (tcpSocket != null) {
				try {
					tcpSocket.close();
					System.err.println("clearOldConection");
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// processorController must already be set, or this line throws NullPointerException.
			hbProcessor = processorController.getHeartBeatProcessor();
			if (hbProcessor != null) {
				hbProcessor.stopCounting();

				hbProcessor
						.setNetworkIndicator(2);
			}
			if (tcpReceiver != null) {
				// destroy clears the receiver's running flag and interrupts its processing thread.
				tcpReceiver.destroy();
			}
			seqScreenMap = null;
			tcpSocket = null;
			tcpReceiver = null;
			tcpSender = null;
			// The next getInstance call builds a fresh controller, while a reconnect loop that is
			// still running keeps using this object.
			tcpConnectController = null;
			System.gc();
		}
	}

	// Connects to the server and logs in
	public void connect() {
		initConnection();
		LogUtil.d(TAG, "connect() was called");
	}

	public TCPSender getTCPSender() {
		return tcpSender;
	}

	// Initialize the connection and create the corresponding receiver and the
	// sender object
	public synchronized boolean initConnection() {
		return initNorConnection();
	}

	public String getToken() {
		postString = postString.substring(1);
		new HTTPConnectController();
		List list = HTTPConnectController.sendGetData(urlString, postString,
				null, true);
		String result = "";
		// Only a two-element reply counts, and its second element is the token; a reply of any
		// other size gives an empty string.
		if (list.size() == 2) {
			result = (String) list.get(1);
		}
		return result;
	}

	public boolean initNorConnection() {
		LogUtil.d(TAG, "initNorConnection() was called");
		try {
			login = false;
			initdata = false;
			tcpSocket = new Socket();

			// set the system parameter for the socket
			SocketAddress sa = new InetSocketAddress(ConnectionTool.ssip,
					Integer.valueOf(ConnectionTool.ssport));
			// A timeout of 0 lets connect block without limit, and setSoTimeout(0) below does the
			// same for reads.
			tcpSocket.connect(sa, 0);
			tcpSocket.setTcpNoDelay(true);
			// With linger on at 1 s, close blocks for up to one second while unsent data drains.
			tcpSocket.setSoLinger(true, 1);
			tcpSocket.setSoTimeout(0);
			tcpSocket.setKeepAlive(false);
			tcpSocket.setReceiveBufferSize(10240);

			isTobeConnected = true;
			processorController.getHeartBeatProcessor().resetCounter();

		} catch (NumberFormatException nfe) {
			nfe.printStackTrace();
			isTobeConnected = false;
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			isTobeConnected = false;
		} catch (NoRouteToHostException ne) {
			isTobeConnected = false;
		} catch (ConnectException ce) {
			isTobeConnected = false;
		} catch (IOException ioe) {
			isTobeConnected = false;
		}

		// A bad port, an unknown host or a failed connect ends the attempt here, before any sender
		// or receiver exists.
		if (!isTobeConnected) {
			return false;
		}

		tcpSender = new TCPSender(tcpSocket);
		tcpSender.setTCPSocket(tcpSocket);

		tcpSender.sendLoginCommand(ConnectionTool.login_token);

		processorController.getHeartBeatProcessor().resetCounter();
		this.tcpReceiver = new TCPReceiver(tcpSocket);
		this.tcpReceiver
				.setProcessorController(this.processorController);
		this.tcpReceiver.setTCPSocket(tcpSocket);
		this.tcpReceiver.setName("TCP Receive Thread");
		this.tcpReceiver.setTCPConnectController(this);
		this.tcpReceiver.start();
		// Wait up to 10 s for the login acknowledgement
		synchronized (this) {
			try {
				// wait returns after 10000 ms or on notify, so the login flag, not the wake-up
				// itself, decides the outcome.
				this.wait(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (!login) {
			return false;
		}

		if (login) {
			synchronized (this) {
				// Request broker names and wait up to 10 s for the initial data
				try {
					bns.requestBrokerNames();
					this.wait(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// True only if initdata became true during the second wait, so a full attempt can take
		// about 20 s after the socket connects.
		return initdata;
	}

	public void notifyDisconnect(long reconnectTime) {
		hbProcessor = processorController.getHeartBeatProcessor();
		if (hbProcessor != null) {

			hbProcessor.stopCounting();
			hbProcessor.setNetworkIndicator(2);
		}
		// Runs reconnect on the caller's thread: when TCPReceiver.run calls this, that receiver
		// thread is held through up to three attempts with 15 s sleeps.
		reconnect();
	}

	public int getReconnectCount() {
		return reconnectCount;
	}

	/**
	 * Attempts to connect to the server up to 3 times, waiting 15 seconds
	 * after each failed attempt.
	 * 
	 * @return true if one of the attempts succeeded
	 */
	public boolean reconnect() {

		boolean isSuccessful = false;
		for (int i = 0; i < 3; i++) {
			clearOldConnection();
			isSuccessful = initConnection();
			if (isSuccessful) {
				return isSuccessful;
			}
			try {
				Thread.sleep(15000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// Reached only after three failures, each followed by a 15 s sleep, so at least 45 s have
		// passed; this last clear leaves no socket or receiver behind.
		clearOldConnection();
		System.err.println("It has reconnected 3 times.");
		return isSuccessful;
	}

	public void setProcessController(
			ProcessorController processorController) {
		this.processorController = processorController;
	}

	public static boolean isLogin() {
		return login;
	}

	/**
	 * Needs a live receiver: after clearOldConnection, tcpReceiver is null and this call throws
	 * NullPointerException.
	 */
	public void setNeedNotifyHb(boolean needNotifyHb) {
		this.tcpReceiver.setNeedNotifyHb(needNotifyHb);
	}

}

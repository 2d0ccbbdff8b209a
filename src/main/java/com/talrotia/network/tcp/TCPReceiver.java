package com.talrotia.network.tcp;

import com.talrotia.processor.ProcessorController;
import com.talrotia.processor.heartbeatprocessor.HeartBeatProcessor;
import com.talrotia.utilities.Queue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Date;
import java.util.Vector;

/**
 * Reader thread. It frames messages from the socket and hands them to a separate processing thread
 * through receiveQueue. storageQueue supplies the Vectors to fill.
 */
public class TCPReceiver extends Thread {
	public static final int STRUCTCOUNT = 30;
	DataInputStream is;
	ProcessorController processorController;
	TCPConnectController tcpConnectController;
	Socket tcpSocket = new Socket();
	private boolean isRunning = false;
	private boolean needNotifyHb = false;
	Queue receiveQueue;
	Queue storageQueue;
	private Thread processThread;

	/**
	 * Starts the processing thread at once and preloads 30 empty Vectors. This caps how many
	 * received messages can wait for processing.
	 */
	public TCPReceiver(Socket s) {
		ProcessThread r = new ProcessThread();
		Thread t = new Thread(r);
		processThread = t;
		storageQueue = new Queue();
		this.tcpSocket = s;
		isRunning = true;
		for (int i = 0; i < STRUCTCOUNT; i++) {
			Vector struct = new Vector();
			storageQueue.enqueue(struct);
		}
		receiveQueue = new Queue();
		r.setReceiveQueue(receiveQueue);
		r.setStorageQueue(storageQueue);
		t.start();
	}

	@Override
	public void run() {
		try {
			// The stream may already be set by receiveProxyResponse, which has consumed the proxy
			// reply.
			if (is == null) {
				is = new DataInputStream(tcpSocket.getInputStream());
			}
			while (isRunning) {
				receive();
			}
		} catch (IOException e) {
			// clearOldConnection interrupts this thread before it closes the socket, and destroy
			// clears isRunning; a link closed that way is no disconnect.
			if (tcpConnectController != null && isRunning && !isInterrupted()) {
				System.err.println("IQ Client receives network exception");
				e.printStackTrace();
				tcpConnectController
						.notifyDisconnect(System.currentTimeMillis());
			}
		}
	}

	// read data stream from the buffer
	public void receive() throws IOException {
		Vector struct;
		try {
			struct = (Vector) storageQueue.dequeue();
			readData(struct);
			// An empty Vector means no message was read. It goes back to the pool instead of to
			// processing.
			if (struct.size() != 0)
				receiveQueue.enqueue(struct);
			else
				storageQueue.enqueue(struct);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Read the data stream from the server
	 * 
	 * @param struct
	 *            receives the header line followed by the data lines
	 * @return false if the header is empty, the length is invalid or the data
	 *         could not be decoded as UTF-8, else true
	 * @throws IOException
	 */
	public boolean readData(Vector struct) throws IOException {
		// The header is one line whose first comma field is the body length in bytes. For "12,..."
		// the next 12 bytes are the body.
		String header = readHeader();
		if (header == null) {
			throw new EOFException();
		}
		if (header.trim().equals("")) {
			return false;
		}
		struct.add(header);
		String[] headerStr = header.split(",");
		String lenStr = headerStr[0];
		// A failed read is passed to the caller. A non-numeric length is printed, the Vector is
		// cleared and the method returns false.
		try {
			int len = Integer.valueOf(lenStr);
			byte[] data = readBytes(len);
			String dataStr = null;
			try {
				dataStr = new String(data, "UTF-8");
			} catch (UnsupportedEncodingException ude) {
				ude.printStackTrace();
				return false;
			}
			try {
				// Body lines are added after the header. String.split drops trailing empty lines.
				String[] packets = dataStr.split("\n");
				for (int i = 0; i < packets.length; i++) {
					struct.add(packets[i]);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			struct.clear();
			return false;
		}
		return true;

	}

	/**
	 * Loops because a single read may return fewer bytes than asked. End of stream before len
	 * bytes throws EOFException.
	 */
	private byte[] readBytes(int len) throws IOException {
		if (len < 0) {
			throw new IllegalArgumentException("Invalid data length: " + len);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(len,
				8192));
		byte[] buffer = new byte[8192];
		int remaining = len;
		while (remaining > 0) {
			int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * Reads byte by byte up to and including '\n', so the returned header keeps its line break.
	 */
	public String readHeader() {
		ByteArrayOutputStream headerBytes = new ByteArrayOutputStream();
		String headerString = null;
		try {
			while (true) {
				byte data = (byte) is.read();
				if (data == -1) {
					return null;
				}
				headerBytes.write(data);
				if (data == '\n') {
					break;
				}
			}
			byte[] head = headerBytes.toByteArray();
			headerString = new String(head, "UTF-8");
			headerBytes.flush();
			headerBytes.close();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return headerString;

	}

	public void setProcessorController(
			ProcessorController processorController) {
		this.processorController = processorController;
	}

	public void setTCPConnectController(
			TCPConnectController tcpConnectController) {
		this.tcpConnectController = tcpConnectController;
	}

	/**
	 * Set the TCP socket
	 * 
	 * @param tcpSocket
	 *            is created after the connection is successful, stored inside
	 *            the TCPConnectController
	 */
	public void setTCPSocket(Socket tcpSocket) {
		this.tcpSocket = tcpSocket;
	}

	public boolean receiveProxyResponse() {
		boolean bLogonSuccess = true;
		try {
			InputStream in = tcpSocket.getInputStream();
			byte[] b = new byte[1024];
			in.read(b, 0, 500);
			// A reply containing "Unauthorized" within the first 500 bytes counts as a failed
			// logon.
			if (new String(b).indexOf("Unauthorized") >= 0) {
				bLogonSuccess = false;
			}

			is = new DataInputStream(in);

		} catch (IOException ne) {
			System.err.print(new Date());
			ne.printStackTrace();
		}
		return bLogonSuccess;
	}

	public void destroy() {
		this.isRunning = false;
		processThread.interrupt();
	}

	public void setNeedNotifyHb(boolean needNotifyHb) {
		// Any call turns notification on.
		this.needNotifyHb = true;
	}

	/**
	 * Consumer loop. For each message it takes it from receiveQueue, processes it, then returns a
	 * new Vector to storageQueue, so the pool size stays at 30.
	 */
	class ProcessThread implements Runnable {
		Queue receiveQueue;
		Queue storageQueue;

		@Override
		public void run() {
			while (isRunning) {
				try {
					Vector struct = (Vector) receiveQueue.dequeue();
					if (struct == null) {
						storageQueue.enqueue(new Vector());
					} else {
						processorController.processData(struct);
						storageQueue.enqueue(new Vector());
						// After the next processed message, the heartbeat counter is reset once
						// and the flag is cleared.
						if (needNotifyHb) {
							HeartBeatProcessor hbProcessor = HeartBeatProcessor
									.getInstance();
							hbProcessor.resetCounterNum();
							needNotifyHb = false;
						}
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		public void setReceiveQueue(Queue receiveQueue) {
			this.receiveQueue = receiveQueue;
		}

		public void setStorageQueue(Queue storageQueue) {
			this.storageQueue = storageQueue;
		}

	}

}

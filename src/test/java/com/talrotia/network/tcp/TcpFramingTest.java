/*
 * Tests the streaming link against a local server socket. A client thread connects, and the test
 * reads the login line it sends. The test then writes framed replies, one of them with its body
 * split across two writes, and idles the main looper until the screen set as the current main
 * fragment holds the expected values. A second test checks that a destroyed queue returns null to
 * its readers.
 */
package com.talrotia.network.tcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talrotia.global.ConnectionTool;
import com.talrotia.global.MQS;
import com.talrotia.global.StreamingSessionTest;
import com.talrotia.global.TCPCommunicate;
import com.talrotia.utilities.LoadConfig;
import com.talrotia.utilities.Queue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** The streaming link's framing: "len,reqID,seq\n" then len BYTES of UTF-8; a reply nobody handles is dropped. */
@RunWith(RobolectricTestRunner.class)
public class TcpFramingTest {

	/**
	 * The header carries the body's byte count, not its character count: "騰訊控股" is 4 characters
	 * but 12 bytes in UTF-8.
	 */
	static void frame(OutputStream out, String req, String seq, String body) throws Exception {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		out.write((b.length + "," + req + "," + seq + "\n").getBytes(StandardCharsets.UTF_8));
		out.write(b);
		out.flush();
	}

	@Test
	public void framesAreCutByByteLengthAndUnhandledRepliesAreDropped() throws Exception {
		MQS.formatterMap = LoadConfig.construct(LoadConfig.readValues("formatter.properties"));
		StreamingSessionTest.Screen screen = new StreamingSessionTest.Screen();
		MQS.currentMainFragment = screen;
		// Port 0 lets the system pick a free loopback port, which is then handed to ConnectionTool
		// as the streaming port.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			ConnectionTool.ssip = "127.0.0.1";
			ConnectionTool.ssport = String.valueOf(server.getLocalPort());
			ConnectionTool.login_token = "tok42";
			// Ends any link left from before, so that initConnection opens a new socket to this
			// server.
			TCPCommunicate.destory();
			TCPCommunicate.initController();
			// A daemon thread keeps the connecting client from holding the JVM open after the
			// test.
			Thread client = new Thread(TCPCommunicate::initConnection);
			client.setDaemon(true);
			client.start();
			Socket s = server.accept();
			// ISO-8859-1 maps each byte to one character, so the ASCII login line reads back
			// unchanged.
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			assertEquals("-1,8,1,1,tok42", in.readLine());
			OutputStream out = s.getOutputStream();
			// a broker reply (req 7): no processor takes it, the link goes on
			frame(out, "7", "1", "1,83\n00700,x");
			frame(out, "8", "1", "0");
			// Chinese text: the length is in bytes, and the body may arrive in pieces
			byte[] body = "1,2,34\n00700,騰訊控股,381.2".getBytes(StandardCharsets.UTF_8);
			out.write((body.length + ",1,2\n").getBytes(StandardCharsets.UTF_8));
			// The first 9 bytes are "1,2,34\n00", so the split comes before the Chinese name, and
			// the reader must wait for the rest of the header's length.
			out.write(body, 0, 9);
			out.flush();
			Thread.sleep(100);
			out.write(body, 9, body.length - 9);
			// The sequence field is empty here.
			frame(out, "1", "", "1,34\n00005,68.55");
			long end = System.currentTimeMillis() + 5000;
			// Polls for up to 5 seconds, idling the main looper so that work the link posts there
			// reaches the screen.
			while (screen.last("00005", "34") == null && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			assertTrue(TCPConnectController.isLogin());
			assertEquals("騰訊控股", screen.last("00700", "2"));
			assertEquals(381.2, (Double) screen.last("00700", "34"), 1e-9);
			assertEquals(68.55, (Double) screen.last("00005", "34"), 1e-9);
			s.close();
		}
		TCPCommunicate.destory();
	}

	/** a queue of the link, once destroyed, gives its readers null and no exception */
	@Test
	public void aDestroyedQueueGivesNull() throws Exception {
		Queue queue = new Queue();
		queue.destroy();
		assertNull(queue.dequeue());
		assertNull(queue.dequeue(10));
	}
}

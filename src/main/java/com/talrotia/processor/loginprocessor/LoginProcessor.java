/*
 * Handles the login reply whose status is in field 1. Each outcome wakes threads waiting on the
 * TCPConnectController's monitor. On success, the static login flag is set and needReconnect is
 * cleared. A duplicate login is reported through ProcessorController as DUPLICATE_LOGIN. The
 * controller must be set before process runs.
 */
package com.talrotia.processor.loginprocessor;

import com.talrotia.android.MainActivity;
import com.talrotia.network.tcp.TCPConnectController;
import com.talrotia.processor.Processor;
import com.talrotia.processor.ProcessorController;
import com.talrotia.utilities.LogUtil;

import java.util.Vector;

public class LoginProcessor extends Processor
{
	TCPConnectController tcpConnectController;

	@Override
	public void process( Vector<String> struct )
	{
		readHeader(struct);

		for (int i = 0; i < struct.size(); i++)
		{
			System.err.println(i + "@@" + struct.get(i));
		}

		String loginStatus = struct.get(1);
		LogUtil.d("LoginTag", "loginStatus=" + loginStatus);
		// A struct with fewer than two entries makes get(1) throw.
		if ( struct.get(1).equals(LOGIN_FAIL))
		{
			System.err.println("Login fail");
			// Failure wakes only one waiting thread with notify, while success wakes all of them.
			synchronized(tcpConnectController){
				tcpConnectController.notify();
			}
			
		}else if(struct.get(1).equals(LOGIN_SUCESS)){
			synchronized(tcpConnectController){
				// The flags are written while the monitor is held and before waking, so woken
				// threads read the new state.
				TCPConnectController.needReconnect = false;
				TCPConnectController.login = true;
				tcpConnectController.notifyAll();
				System.out.println("Login success");
			}
		}
		
		if (struct.get(1).equals(LOGIN_DUPLICATE) )
		{
			System.err.println("Others login");
			ProcessorController.processNetError(MainActivity.DUPLICATE_LOGIN, this + "process()");
			synchronized(tcpConnectController){
				tcpConnectController.notify();
			}
		}

	}

	public void setTCPConnectController(TCPConnectController tcpConnectController){
		this.tcpConnectController = tcpConnectController;
	}
}

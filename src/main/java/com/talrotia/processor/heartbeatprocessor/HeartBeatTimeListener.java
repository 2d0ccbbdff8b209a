/*
 * Receives each parsed heartbeat value, in epoch milliseconds, from HeartBeatProcessor.
 */
package com.talrotia.processor.heartbeatprocessor;

public interface HeartBeatTimeListener {
	public void timeUpdated(long time);
}

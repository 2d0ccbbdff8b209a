/*
 * A FIFO of objects guarded by the instance monitor: enqueue appends and wakes all waiting
 * threads, dequeue takes from the head after waiting at most once when empty, and destroy stops
 * the queue, drops its list and wakes every waiter.
 */
package com.talrotia.utilities;

import java.util.List;
import java.util.Vector;

/**
 * Queue for quote
 *
 */
public class Queue implements Cloneable {

	List m_list = null;
	boolean isRunning = true;

	public Queue() {
		m_list = new Vector();
	}

	/**
	 * super.clone is shallow, so the copy shares m_list with this queue.
	 */
	@Override
	public synchronized Object clone() {
		Queue retval = null;

		try {
			retval = (Queue) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new InternalError();
		}

		return (retval);
	}

	public synchronized Object dequeue() throws InterruptedException {

		Object retval = null;

		if (isRunning == false) {
			return (null);
		}
		int size = m_list.size();

		// Waits only once, so a wake-up that finds the list empty, because another consumer took
		// the item or destroy ran, returns null rather than waiting again.
		if (size == 0) {
			wait();
		}

		if (m_list != null && m_list.size() > 0) {
			retval = m_list.remove(0);
		}
		
		return (retval);
	}

	public synchronized Object dequeue(long lWaitIntervals)
			throws InterruptedException {
		Object retval = null;

		if (isRunning == false) {
			return (null);
		}
		int size = m_list.size();

		if (size == 0) {
			// The wait ends after lWaitIntervals milliseconds, and null is returned if nothing
			// arrived.
			wait(lWaitIntervals);
		}

		if (m_list != null && m_list.size() > 0) {
			retval = m_list.remove(0);
		}
		return (retval);
	}

	public synchronized void destroy() {
		isRunning = false;
		m_list.clear();
		m_list=null;
		notifyAll();
	}

	public synchronized void enqueue(Object item) {

		if (isRunning) {
			m_list.add(item);
		} else {
			if (m_list != null) {
				m_list.add(null);
			}
		}
		notifyAll();
	}

	public synchronized int size() {
		int nSize = 0;

		if (m_list.size() != 0) {
			nSize = m_list.size();
		}

		return nSize;
	}

}

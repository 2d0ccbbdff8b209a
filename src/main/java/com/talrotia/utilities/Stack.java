package com.talrotia.utilities;

import java.util.Vector;

/**
 * 
 * a Stack class which keeps a limited number of distinct items, the latest first
 */
public class Stack {
	
	private Vector<Object> stack = new Vector<Object>();
	private int size = 0;
	
	public Stack(int s) {
		size = s;
	}

	/**
	 * push a new object into the stack, the new object will put into the start
	 * of the stack.
	 * 
	 * @param object
	 *            (Object)
	 */
	public synchronized void add(Object object) {
		if (!contains(object)) {
			stack.add(0,object);
			if (stack.size() > size) {
				// Removing at index size drops the oldest item once the list has grown one past
				// the limit. With a limit of 0 the new item is added and then removed at once.
				stack.remove(size);
			}
		}
	}

	/**
	 * check if the object is already exist or not, an existing object is
	 * moved to the start of the stack.
	 * 
	 * @param object
	 *            (Object)
	 * @return true if the object exists.
	 */
	private boolean contains(Object object){
		boolean contains = false;
		if (stack == null || stack.size() == 0) {
			return contains;
		}
		for (int i = 0; i < stack.size(); i++) {
			// Items count as equal when their toString() values match, not by equals(). A null
			// argument or a null stored item throws here.
			if (stack.get(i).toString().equals(object.toString())) {
				stack.remove(i);
				// A match is moved to the front, so re-adding an existing item refreshes its
				// position instead of duplicating it.
				stack.add(0, object);
				contains = true;
				break;
			}
		}
		return contains;
	}

	/**
	 * get the maximum size of the stack.
	 * 
	 * @return the size (integer)
	 */
	public int size() {
		return size;
	}

	/**
	 * get the Vector.
	 * 
	 * @return the stack (Vector<Object>)
	 */
	public Vector<Object> getVector() {
		// This returns the live backing Vector, so changes made through it skip the size limit and
		// the duplicate check.
		return stack;
	}
	
}

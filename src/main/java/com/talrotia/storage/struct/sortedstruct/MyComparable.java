/*
 * Ordering contract with a plain form and a form that takes a sort-type string.
 */
package com.talrotia.storage.struct.sortedstruct;

public interface MyComparable<T> {
	public int compareTo(T object);
	public int compareTo(T object,String CompareType);
}

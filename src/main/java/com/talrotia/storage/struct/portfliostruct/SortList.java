/*
 * Reorders lists of records by the numeric value of a zero-argument method, whose name is given as
 * a string and found by reflection on each element. Both sort and newSort turn each result's text
 * into a double through changeDouble. They order by that number, descending for "desc" and
 * ascending otherwise, and break ties by codes parsed as integers, which needs PorDataStruct
 * elements. sort hands a comparator to Collections.sort, while newSort swaps neighbours itself and
 * reports the positions it touched.
 */
package com.talrotia.storage.struct.portfliostruct;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortList<E> {
	public  static SortList   instance= null;
	
	/**
	 * Checks again inside the class lock so that threads racing past the first check still create
	 * only one instance.
	 */
	public  static SortList getInstance() {
	    if (instance == null) {
	    	synchronized(SortList.class){  
		      if (instance == null) {
		    	  instance = new SortList();
		      }
	    	}
	    }				
		return instance;
	}

	/**
	 * Neither method tests ASC: any sort value other than DESC, null included, sorts ascending.
	 */
	public static final String ASC="up";
	public static final String DESC="desc";
	/**
	 * A method name of "mySort" leaves the list unchanged. A null name throws NullPointerException
	 * from equals, whereas newSort treats null like "mySort".
	 */
	@SuppressWarnings("unchecked")
	public void sort(List<E> list, final String method, final String sort) {

		if(method.equals("mySort"))
		{

		}
		else{
			// This JVM-wide setting asks for the older merge sort. That sort does not throw
			// IllegalArgumentException on an inconsistent comparator, which this one can be when
			// exceptions make pairs compare equal.
			System.setProperty("java.util.Arrays.useLegacyMergeSort", "true");
			synchronized (list) {
				try{
				Collections.sort(list, new Comparator<Object>() {
					public int compare(Object a, Object b) {
						int ret = 0;
						try {

							// A null argument array means no parameters. A getter that returns
							// null fails at toString, and the pair then compares equal.
							Method m1 = ((E)a).getClass().getMethod(method, null);
							Method m2 = ((E)b).getClass().getMethod(method, null);
							String str1 = m1.invoke(a, null).toString();
							String str2 = m2.invoke(b, null).toString();
							double m1Values = changeDouble(str1);
							double m2Values = changeDouble(str2);

							// Example: "3" against "1.5" gives -1 for DESC, which puts 3 first.
							// Empty text maps to changeDouble's sentinel, so empty values lead
							// when ascending and trail when descending.
							if(sort != null && DESC.equals(sort)){
								
								if(m2Values > m1Values){
									ret = 1;
								}else if(m2Values == m1Values){
									ret = 0;
								}else{
									ret = -1; 
								}
							}else {
								
								if(m1Values > m2Values){
									ret = 1;
								}else if(m1Values == m2Values ){
									ret = 0;
								}else {
									ret = -1;
								}
							}

							// Ties sort by code ascending in both directions. Any exception above
							// leaves ret at 0, so a failing pair compares equal.
							if (ret == 0 ){
								ret = Integer.parseInt(((PorDataStruct)a).getCode())-Integer.parseInt(((PorDataStruct)b).getCode());
							}

						} catch (Exception ne) {
							
							ne.printStackTrace();
						}
						return ret;
					}
				});
				}catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns both indices of every swap in the order the swaps happen, so repeated indices are
	 * common. A null or "mySort" method returns an empty list and changes neither list. Otherwise
	 * updateCodeList is cleared at the end, so it must be non-null and modifiable.
	 */
	public List<Integer>  newSort(final List<PorDataStruct> list, List<String> updateCodeList, final String method, final String sort){

		List<Integer> setList;
		List<String> arrCode = null;
		arrCode = updateCodeList;


		if (method == null || "mySort".equals(method))
		{
			setList = new ArrayList<Integer>();

		} else {
			setList = new ArrayList<Integer>();

			// Each j runs one bubble pass from j back to the front and a second from j to the end.
			// An exception abandons the rest of that j, keeps the swaps already made, and moves on
			// to the next j.
			for (int j = 0; j < list.size(); j++) {
				try {
					// Example, descending, with values 1, empty, 5 and codes 2, 1, 3: j=0 moves
					// the empty value behind 5, then j=1 moves 5 to the front. The result is 5, 1,
					// empty, and the returned indices are [1, 2, 1, 0].
					if (sort != null && DESC.equals(sort)) {

						for (int i = 0; i < j; i++) {

							// Backward pass: m1 is the later element and m2 the earlier one; a
							// swap moves the later one forward.
							Method m1 = list.get(j - i).getClass().getMethod(method, null);
							Method m2 = list.get(j - i - 1).getClass().getMethod(method, null);
							String str1 = m1.invoke(list.get(j - i), null).toString();
							String str2 = m2.invoke(list.get(j - i - 1), null).toString();
							double m1Values = changeDouble(str1);
							double m2Values = changeDouble(str2);
							// Here empty values go last in both directions, unlike in sort, and
							// two empty values order by code ascending. An empty earlier value
							// gives way to any non-empty later one.
							if (m1Values == -999999999) {
								if(m1Values == m2Values)
								{
									if (Integer.parseInt((list.get(j - i)).getCode()) < Integer.parseInt((list.get(j - i - 1)).getCode())) {
										PorDataStruct date = (list.get(j - i));
										list.set(j - i, list.get(j - i - 1));
										list.set(j - i - 1, date);
										setList.add(j - i);
										setList.add(j - i - 1);
									}
								}

							} else if (m2Values == -999999999) {
								PorDataStruct date = (list.get(j - i));
								list.set(j - i, list.get(j - i - 1));
								list.set(j - i - 1, date);
								setList.add(j - i);
								setList.add(j - i - 1);
							} else {

								// Equal values order by code; the greater-than test that follows
								// sees the same equal values and does nothing.
								if (m1Values == m2Values ) {
									if (Integer.parseInt((list.get(j - i)).getCode()) < Integer.parseInt((list.get(j - i - 1)).getCode())){
										PorDataStruct date = (list.get(j - i));
										list.set(j - i, list.get(j - i - 1));
										list.set(j - i - 1, date);
										setList.add(j - i);
										setList.add(j - i - 1);
									}
								}
								if (m1Values > m2Values) {
									PorDataStruct date = (list.get(j - i));
									list.set(j - i, list.get(j - i - 1));
									list.set(j - i - 1, date);
									setList.add(j - i);
									setList.add(j - i - 1);

								}
							}

						}
						// Forward pass: m1 sits at j+i and m2 at the next position. The break
						// stops at the last pair so that j+i+1 stays in range.
						for (int i = 0; i < list.size() - j; i++) {
							if (i == list.size() - j - 1)
								break;
							Method m1 = list.get(j + i).getClass().getMethod(method, null);
							Method m2 = list.get(j + i + 1).getClass().getMethod(method, null);
							String str1 = m1.invoke(list.get(j + i), null).toString();
							String str2 = m2.invoke(list.get(j + i + 1), null).toString();
							double m1Values = changeDouble(str1);
							double m2Values = changeDouble(str2);
							if (m1Values == -999999999) {
								if(m1Values == m2Values )
								{
									if (Integer.parseInt(list.get(j + i).getCode()) > Integer.parseInt(list.get(j + i + 1).getCode())){
										PorDataStruct date = list.get(j + i);
										list.set(j + i, list.get(j + i + 1));
										list.set(j + i + 1, date);
										setList.add(j + i);
										setList.add(j + i + 1);
									}
								}else{
									PorDataStruct date = list.get(j + i);
									list.set(j + i, list.get(j + i + 1));
									list.set(j + i + 1, date);
									setList.add(j + i);
									setList.add(j + i + 1);
								}

							} else if (m2Values == -999999999) {

							} else {

								if (m1Values == m2Values) {
									if (Integer.parseInt(list.get(j + i).getCode()) > Integer.parseInt(list.get(j + i + 1).getCode())){
										PorDataStruct date = list.get(j + i);
										list.set(j + i, list.get(j + i + 1));
										list.set(j + i + 1, date);
										setList.add(j + i);
										setList.add(j + i + 1);
									}
								}
								if (m1Values < m2Values) {
									PorDataStruct date = list.get(j + i);
									list.set(j + i, list.get(j + i + 1));
									list.set(j + i + 1, date);
									setList.add(j + i);
									setList.add(j + i + 1);

								}
							}

						}
					} else {

						// Mirrors the descending branch with the value comparisons reversed; empty
						// values and code ties are handled the same way.
						for (int i = 0; i < j; i++) {

							Method m1 = list.get(j - i).getClass().getMethod(method, null);
							Method m2 = list.get(j - i - 1).getClass().getMethod(method, null);
							String str1 = m1.invoke(list.get(j - i), null).toString();
							String str2 = m2.invoke(list.get(j - i - 1), null).toString();
							double m1Values = changeDouble(str1);
							double m2Values = changeDouble(str2);
							if (m1Values == -999999999) {
								if(m1Values == m2Values)
								{
									if (Integer.parseInt(list.get(j - i).getCode()) < Integer.parseInt(list.get(j - i - 1).getCode())) {
										PorDataStruct date = (list.get(j - i));
										list.set(j - i, list.get(j - i - 1));
										list.set(j - i - 1, date);
										setList.add(j - i);
										setList.add(j - i - 1);
									}
								}

							} else if (m2Values == -999999999) {
								PorDataStruct date = (list.get(j - i));
								list.set(j - i, list.get(j - i - 1));
								list.set(j - i - 1, date);
								setList.add(j - i);
								setList.add(j - i - 1);
							} else {

								if (m1Values == m2Values) {
									if (Integer.parseInt(list.get(j - i).getCode()) < Integer.parseInt(list.get(j - i - 1).getCode())){
										PorDataStruct date = (list.get(j - i));
										list.set(j - i, list.get(j - i - 1));
										list.set(j - i - 1, date);
										setList.add(j - i);
										setList.add(j - i - 1);
									}
								}
								if (m1Values < m2Values) {
									PorDataStruct date = (list.get(j - i));
									list.set(j - i, list.get(j - i - 1));
									list.set(j - i - 1, date);
									setList.add(j - i);
									setList.add(j - i - 1);

								}
							}

						}
						for (int i = 0; i < list.size() - j; i++) {
							if (i == list.size() - j - 1)
								break;
							Method m1 = list.get(j + i).getClass().getMethod(method, null);
							Method m2 = list.get(j + i + 1).getClass().getMethod(method, null);
							String str1 = m1.invoke(list.get(j + i), null).toString();
							String str2 = m2.invoke(list.get(j + i + 1), null).toString();
							double m1Values = changeDouble(str1);
							double m2Values = changeDouble(str2);
							if (m1Values == -999999999) {
								if(m1Values == m2Values )
								{
									if (Integer.parseInt(list.get(j + i).getCode()) > Integer.parseInt(list.get(j + i + 1).getCode())){
										PorDataStruct date = list.get(j + i);
										list.set(j + i, list.get(j + i + 1));
										list.set(j + i + 1, date);
										setList.add(j + i);
										setList.add(j + i + 1);
									}
								}else{
									PorDataStruct date = list.get(j + i);
									list.set(j + i, list.get(j + i + 1));
									list.set(j + i + 1, date);
									setList.add(j + i);
									setList.add(j + i + 1);
								}

							} else if (m2Values == -999999999) {

							} else {

								if (m1Values == m2Values) {
									if (Integer.parseInt(list.get(j + i).getCode()) > Integer.parseInt(list.get(j + i + 1).getCode())){
										PorDataStruct date = list.get(j + i);
										list.set(j + i, list.get(j + i + 1));
										list.set(j + i + 1, date);
										setList.add(j + i);
										setList.add(j + i + 1);
									}
								}else if (m1Values > m2Values) {
									PorDataStruct date = list.get(j + i);
									list.set(j + i, list.get(j + i + 1));
									list.set(j + i + 1, date);
									setList.add(j + i);
									setList.add(j + i + 1);

								}
							}

						}
					}

				}catch(Exception e){
					
					e.printStackTrace();
				}

			}
			arrCode.clear();

		}

		return setList;
	}
	/**
	 * The exact strings "-", "A" and "B" give 0, 1 and 2. Other non-empty text loses plus signs,
	 * spaces, colons, percent signs and brackets. Then, if a K, M or B appears anywhere, the last
	 * character is dropped and the rest is scaled by 1000, 1000000 or 1000000000. Unparsable text
	 * throws NumberFormatException and null throws NullPointerException, and the callers catch
	 * both.
	 */
	public double changeDouble(String str){
		double m1Values;
		 if(str.equals("-"))
	    	 m1Values = 0;
		 else if(str.equals("A"))
			 m1Values = 1;
		 else if(str.equals("B"))
			 m1Values = 2;
		 else if(!str.equals(""))
	    {
	    	// Example: "+1.5K" becomes "1.5K", giving 1.5 × 1000 = 1500, and "(12.3%)" gives 12.3.
	    	// A minus sign is kept, so "-2M" gives -2000000.
	    	str = str.replaceAll("[+ : % ( )]", "");
	    	if(str.contains("K")){
	    		m1Values = (Double.parseDouble(str.substring(0, str.length() - 1)) * 1000 );
	    	}else if(str.contains("M")){
	    		m1Values = (Double.parseDouble(str.substring(0, str.length() - 1)) * 1000000 );
	    	}else if(str.contains("B")){
	    		m1Values = (Double.parseDouble(str.substring(0, str.length() - 1)) * 1000000000 );
	    	}else
			 m1Values = Double.parseDouble(str);
	    }else
			 // empty values get a sentinel so they can be kept apart when sorting
			 m1Values = -999999999 ;
		return m1Values;


	}

}

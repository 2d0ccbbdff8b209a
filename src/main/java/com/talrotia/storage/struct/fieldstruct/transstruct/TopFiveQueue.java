/*
 * Keeps at most five TopFiveStruct entries sorted by descending volume, so index 0 holds the
 * largest and the last index the smallest. Once the list is full, a new entry can only displace
 * the last one.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TopFiveQueue {

	List<TopFiveStruct> topFiveQueue = new ArrayList<TopFiveStruct>();

    public static void main(String[] args) {
    }

	public void addToTopQueue(TopFiveStruct topFive){
		if(topFiveQueue.size()<5){
			topFiveQueue.add(topFive);
		}else{
			TopFiveStruct fewestStruct = getFewestStruct();
            // replace the smallest entry when the new one has a larger volume and a new price
            if(fewestStruct.compareTo(topFive)>=1 && !includePrice(topFive.getPrice())){
                topFiveQueue.set(4,topFive);
            }
		}
		// Sorting after every add keeps the smallest at the end, which getFewestStruct and set(4,
		// ...) rely on; for example 900,700,500,300,100 plus a new 200 becomes
		// 900,700,500,300,200.
		Collections.sort(topFiveQueue);
		
	}

    public boolean includePrice(int price){
       for (int i = 0; i < topFiveQueue.size(); i++) {
           if(price == topFiveQueue.get(i).getPrice()){
               return true;
           }
       }
        return false;
    }

    public TopFiveStruct get(int i){
        return topFiveQueue.get(i);
    }

	public TopFiveStruct getFewestStruct(){
		return topFiveQueue.get(topFiveQueue.size()-1);
	}

	public List<TopFiveStruct> getTopFiveQueue() {
		return topFiveQueue;
	}
	public int size(){
		return topFiveQueue.size();
	}

	
}

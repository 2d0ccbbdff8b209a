/*
 * Sorts NewsInfo objects by comparing time and id together, ascending or descending depending on
 * the constructor flag.
 */
package com.talrotia.storage.structformatter.newsformatter;

import com.talrotia.storage.struct.newsstruct.NewsInfo;

import java.util.Comparator;

/**
 * Orders NewsInfo by news time, then by id.
 */
public class NewsTimeComparator implements Comparator
{
	boolean isASC = true;
	public NewsTimeComparator(boolean aIsASC){
		isASC = aIsASC;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		return obj == this;
	}

	@Override
	public int compare(Object arg0, Object arg1)
	{
		int diff = 0;	
		if(arg0 != null && arg1 != null){
			int id_diff = sign(((NewsInfo)arg0).getId(),((NewsInfo)arg1).getId());
			int time_diff = sign(((NewsInfo)arg0).getNewsTimeL(), ((NewsInfo)arg1).getNewsTimeL()); 
			// Time outweighs id because a time difference counts ±10 and an id difference only ±1,
			// so the id decides only when the times are equal. For example, a later time with a
			// smaller id gives 10 − 1 = 9, which is positive.
			diff = id_diff + time_diff * 10;
			if(!isASC)
				diff = -diff;
		}
		
		return diff;
	}

	private int sign(long valueL, long valueR)
	{
		return (valueL == valueR)?0:(valueL > valueR)?1:-1;
	}

}

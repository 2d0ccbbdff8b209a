/*
 * Holds per-price trade volume totals, split into auto-matched and manually matched volumes, plus
 * ratio fields that are only stored as given through setters and never computed here. Volumes
 * start at zero and grow through the update methods. clean() sets the price to 0 and every other
 * value to null, after which the update methods restart their counters from zero. compareTo orders
 * summaries by auto-matched volume, ascending.
 */
package com.talrotia.storage.struct.fieldstruct.transstruct;

public class TransSummary implements Comparable{
	private Integer price;
	private Long allVolume = 0L;
    
	private Long autoMatchVolume = 0L;
    
	private Long manualMatchVolume = 0L;
    
    private Double ratioInAll = 0D;
    
	private Double autoMatchRadio = 0D;
	
	private Double autoMatchRatioInAll = 0D;
    
	private Double manualMatchRatio = 0D;
    
	private Double manualMatchRatioInAll = 0D;

	public Long getAllVolume() {
		return allVolume;
	}

	public Double getAutoMatchRadio() {
		return autoMatchRadio;
	}

	public Double getAutoMatchRatioInAll() {
		return autoMatchRatioInAll;
	}

	public Long getAutoMatchVolume() {
		return autoMatchVolume;
	}

	public Double getManualMatchRatio() {
		return manualMatchRatio;
	}

	public Double getManualMatchRatioInAll() {
		return manualMatchRatioInAll;
	}

	public Long getManualMatchVolume() {
		return manualMatchVolume;
	}

	public Integer getPrice() {
		return price;
	}

	public Double getRatioInAll() {
		return ratioInAll;
	}

	public void setAllVolume(Long allVolume) {
		this.allVolume = allVolume;
	}

	public void setAutoMatchRadio(Double autoMatchRadio) {
		this.autoMatchRadio = autoMatchRadio;
	}

	public void setAutoMatchRatioInAll(Double autoMatchRatioInAll) {
		this.autoMatchRatioInAll = autoMatchRatioInAll;
	}

	public void setAutoMatchVolume(Long autoMatchVolume) {
		this.autoMatchVolume = autoMatchVolume;
	}

	public void setManualMatchRatio(Double manualMatchRatio) {
		this.manualMatchRatio = manualMatchRatio;
	}

	public void setManualMatchRatioInAll(Double manualMatchRatioInAll) {
		this.manualMatchRatioInAll = manualMatchRatioInAll;
	}

	public void setManualMatchVolume(Long manualMatchVolume) {
		this.manualMatchVolume = manualMatchVolume;
	}

	public void setPrice(Integer price) {
		this.price = price;
	}

	public void setRatioInAll(Double ratioInAll) {
		this.ratioInAll = ratioInAll;
	}
	
	/**
	 * Adds volume to the running total, restarting from 0 if clean() left it null: starting at 0,
	 * adding 300 and then 200 gives 500. The argument must be non-null, because unboxing null
	 * throws NullPointerException.
	 */
	public void updateAllVolume(Long volume){
		if(allVolume==null){
			allVolume = 0L;
		}
		allVolume = allVolume+volume;
	}
	
	/**
	 * Works like updateAllVolume for the auto-matched share, turning a null counter back into 0
	 * before adding.
	 */
	public void updateAutoMatchVolume(Long autoVol){
		if(autoMatchVolume==null){
			autoMatchVolume=0L;
		}
		autoMatchVolume+=autoVol;
	}
	
	/**
	 * Works like updateAllVolume for the manually matched share, with the same null-to-zero
	 * restart.
	 */
	public void updateManualMatchVolume(Long manualVol){
		if(manualMatchVolume==null){
			manualMatchVolume=0L;
		}
		manualMatchVolume+=manualVol;
	}
	

	/**
	 * The price becomes 0 rather than null, while every counter and ratio becomes null, so those
	 * getters return null until a setter or update method runs.
	 */
	public void clean() {
		price =  0;
		allVolume = null;
		autoMatchVolume = null;
		manualMatchVolume = null;
		ratioInAll = null;
		autoMatchRadio = null;
		autoMatchRatioInAll = null;
		manualMatchRatio = null;
		manualMatchRatioInAll = null;
	}

	/**
	 * Ascending by auto-matched volume, so a summary with 100 sorts before one with 250. The
	 * argument must be a TransSummary, or the cast throws ClassCastException.
	 */
	@Override
	public int compareTo(Object another) {
		return this.getAutoMatchVolume().compareTo(((TransSummary)another).getAutoMatchVolume());
	}
	
	

}

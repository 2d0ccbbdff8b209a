/*
 * Holds one news item's identity, metadata, headline, related stocks and industries, and per-user
 * flags such as favourite and read state. Two clone methods copy state: clone() builds a new
 * instance from this one, while clone(NewsInfo) overwrites this instance from another. The second
 * lets a caller refresh an existing object in place. Both copy through setters, so sets and arrays
 * end up shared between the two objects rather than duplicated.
 */
package com.talrotia.storage.struct.newsstruct;

import java.util.HashSet;
import java.util.Set;

public class NewsInfo {

	private long id = 0;
	private String newsID;

	/**
	 * Defaults to true. setIsContentReady and setContentReady both write this same field.
	 */
	private boolean isContentReady = true;
	private int newsState;
	private String newsType;
	private String newsLang;

	/**
	 * The time is kept twice, as a string here and as a long in newsTimeL. Nothing in this class
	 * keeps the two in step, so each must be set separately.
	 */
	private String newsDateTime;
	private long newsTimeL;

	private String newsHeadLine;

	private Set<String> newsBelong;

	private String newsTopic;

	private String[] newsCategorys = null;

	/**
	 * Unlike the other collections, which start null, this set starts empty. getNewsTreeMenu
	 * therefore returns a non-null set until setNewsTreeMenu replaces it.
	 */
	private Set<String> newsTreeMenu = new HashSet<String>();

	private String[] relatedStocks = null;
	private Set<String> relatedIndustrys = null;
	
	/**
	 * Starts false and is flipped by changeMyNews. isReaded also starts false.
	 */
	private boolean isMyNews;
	private boolean isReaded=false;

	public String getNewsID() {
		return newsID;
	}

	public void setNewsID(String newsID) {
		this.newsID = newsID;
	}

	public boolean getIsContentReady() {
		return isContentReady;
	}

	public void setIsContentReady(boolean isContentReady) {
		this.isContentReady = isContentReady;
	}

	public int getNewsState() {
		return newsState;
	}

	public void setNewsState(int newsState) {
		this.newsState = newsState;
	}

	public String getNewsType() {
		return newsType;
	}

	public void setNewsType(String newsType) {
		this.newsType = newsType;
	}

	public String getNewsLang() {
		return newsLang;
	}

	public void setNewsLang(String newsLang) {
		this.newsLang = newsLang;
	}

	public String getNewsDateTime() {
		return newsDateTime;
	}

	public void setNewsDateTime(String newsDateTime) {
		this.newsDateTime = newsDateTime;
	}

	public String getNewsHeadLine() {
		return newsHeadLine;
	}

	public void setNewsHeadLine(String newsHeadLine) {
		this.newsHeadLine = newsHeadLine;
	}

	public String[] getRelatedStocks() {
		return relatedStocks;
	}

	public void setRelatedStocks(String[] relatedStocks) {
		this.relatedStocks = relatedStocks;
	}

	public Set<String> getRelatedIndustrys() {
		return relatedIndustrys;
	}

	public void setRelatedIndustrys(Set<String> relatedIndustrys) {
		this.relatedIndustrys = relatedIndustrys;
	}

	public String getNewsTopic() {
		return newsTopic;
	}

	public void setNewsTopic(String newsTopic) {
		this.newsTopic = newsTopic;
	}

	public String[] getNewsCategorys() {
		return newsCategorys;
	}

	public void setNewsCategorys(String[] newsCategorys) {
		this.newsCategorys = newsCategorys;
	}

	public Set<String> getNewsTreeMenu() {
		return newsTreeMenu;
	}

	public void setNewsTreeMenu(Set<String> newsTreeMenu) {
		this.newsTreeMenu = newsTreeMenu;
	}

	public void setContentReady(boolean isContentReady) {
		this.isContentReady = isContentReady;
	}

	public Set<String> getNewsBelong() {
		return newsBelong;
	}

	public void setNewsBelong(Set<String> newsBelong) {
		this.newsBelong = newsBelong;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getNewsTimeL() {
		return newsTimeL;
	}

	public void setNewsTimeL(long newsTimeL) {
		this.newsTimeL = newsTimeL;
	}

	public boolean isMyNews() {
		return isMyNews;
	}

	public void setMyNews(boolean isMyNews) {
		this.isMyNews = isMyNews;
	}

	public void changeMyNews() {
		// Toggles the flag, so calling it twice restores the original value.
		this.isMyNews = !isMyNews;
	}

	public boolean isReaded() {
		return isReaded;
	}

	public void setReaded(boolean isReaded) {
		this.isReaded = isReaded;
	}
	
	public NewsInfo clone(){
		// Strings, sets and arrays are passed by reference. Adding to newsBelong on the copy
		// therefore also changes this instance's set.
		NewsInfo newsInfo = new NewsInfo();
		newsInfo.setNewsID(this.newsID);
		newsInfo.setId(this.id);
		newsInfo.setIsContentReady(this.isContentReady);
		newsInfo.setNewsState(this.newsState);
		newsInfo.setNewsType(this.newsType);
		newsInfo.setNewsLang(this.newsLang);
		newsInfo.setNewsDateTime(this.newsDateTime);
		newsInfo.setNewsTimeL(this.newsTimeL);
		newsInfo.setNewsHeadLine(this.newsHeadLine);
		newsInfo.setNewsBelong(this.newsBelong);
		newsInfo.setNewsTopic(this.newsTopic);
		newsInfo.setNewsTreeMenu(this.newsTreeMenu);
		newsInfo.setRelatedStocks(this.relatedStocks);
		newsInfo.setRelatedIndustrys(this.relatedIndustrys);
		newsInfo.setMyNews(this.isMyNews);
		newsInfo.setReaded(this.isReaded);
		return newsInfo;
	}
	
	/**
	 * 注意：为了实现对象数据的快速复制，
	 * clone中的属性必须全部实现
	 */
	public void clone(NewsInfo newsInfo){
		// Overwrites this object's fields from the argument, which must be non-null. As with
		// clone(), the collections become shared with the source.
		this.setNewsID(newsInfo.getNewsID());
		this.setId(newsInfo.getId());
		this.setIsContentReady(newsInfo.getIsContentReady());
		this.setNewsState(newsInfo.getNewsState());
		this.setNewsType(newsInfo.getNewsType());
		this.setNewsLang(newsInfo.getNewsLang());
		this.setNewsDateTime(newsInfo.getNewsDateTime());
		this.setNewsTimeL(newsInfo.getNewsTimeL());
		this.setNewsHeadLine(newsInfo.getNewsHeadLine());
		this.setNewsBelong(newsInfo.getNewsBelong());
		this.setNewsTopic(newsInfo.getNewsTopic());
		this.setNewsTreeMenu(newsInfo.getNewsTreeMenu());
		this.setRelatedStocks(newsInfo.getRelatedStocks());
		this.setRelatedIndustrys(newsInfo.getRelatedIndustrys());
		this.setMyNews(newsInfo.isMyNews());
		this.setReaded(newsInfo.isReaded());
	}
}

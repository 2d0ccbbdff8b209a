/*
 * Carries the criteria for filtering news: a CodeStruct plus keyword, type and target strings,
 * each null until set. No matching happens here; the values only pass from setter to getter.
 */
package com.talrotia.storage.struct.newsstruct;

/**
 * Filter for the stored news: related codes, keyword, type and target.
 */
public class NewsFilterInfo {
	/**
	 * The CodeStruct is kept by reference, so changes made to it after setCodeStruct show through
	 * getCodeStruct.
	 */
	private CodeStruct codeStruct;
	private String keyword;
	private String type;
	private String target;

	public CodeStruct getCodeStruct() {
		return codeStruct;
	}
	public void setCodeStruct(CodeStruct codeStruct) {
		this.codeStruct = codeStruct;
	}
	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTarget() {
		return target;
	}
	public void setTarget(String target) {
		this.target = target;
	}
}

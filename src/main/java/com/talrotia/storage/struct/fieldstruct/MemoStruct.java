/*
 * Holds an array of memo strings, stored and returned as the same array.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: Memo struct.
 */
public class MemoStruct implements FieldStruct{
	private String[] memo;

	public String[] getMemo() {
		return memo;
	}

	public void setMemo(String[] memo) {
		this.memo = memo;
	}
}

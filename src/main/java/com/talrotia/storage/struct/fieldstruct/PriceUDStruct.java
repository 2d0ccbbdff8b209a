/*
 * Holds three Long counts named up, no and down, each null until set.
 */
package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: Price Up/Down attribute.
 */
public class PriceUDStruct {
	private Long up;
	private Long no;
	private Long down;
	
	public Long getUp() {
		return up;
	}
	public void setUp(Long up) {
		this.up = up;
	}
	public Long getNo() {
		return no;
	}
	public void setNo(Long no) {
		this.no = no;
	}
	public Long getDown() {
		return down;
	}
	public void setDown(Long down) {
		this.down = down;
	}
	@Override
	public String toString() {
		// Example: up 3, no 1 and down 2 print as "up=3;no=1;down=2".
		return "up="+up+";no="+no+";down="+down;
	}
}

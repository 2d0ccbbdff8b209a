/*
 * Resolves an application status string to a color resource id and a string resource id by name,
 * falling back to the OTHER names. It caches the pair per status in a static map, so later calls
 * for that status return the same instance.
 */
package com.telvezo.struct;

import android.content.Context;

import com.telvezo.util.Util;

import java.io.Serializable;
import java.util.HashMap;

public class EIPOStatusStruct implements Serializable {

	private static final String eipoColorPrefix = "text_color_eipo_status_";
	private static final String eipoStatusPrefix = "eipoapplications_status_";
	/**
	 * The map is static and created on first use, so all callers share it, and it is not part of
	 * an instance's serialized state.
	 */
	private static HashMap<String, EIPOStatusStruct> epioStatusStructMap;
	private int ePIOColorResource;
	private int ePIOStringResource;

	public int getePIOColorResource() {
		return ePIOColorResource;
	}

	public void setePIOColorResource(int ePIOColorResource) {
		this.ePIOColorResource = ePIOColorResource;
	}

	public int getePIOStringResource() {
		return ePIOStringResource;
	}

	public void setePIOStringResource(int ePIOStringResource) {
		this.ePIOStringResource = ePIOStringResource;
	}

	public static EIPOStatusStruct getEIPOStatusStruct(Context c, String status) {
		if (epioStatusStructMap == null)
			epioStatusStructMap = new HashMap<String, EIPOStatusStruct>();
		EIPOStatusStruct eIPOStatusStruct;
		if (epioStatusStructMap.containsKey(status))
			eIPOStatusStruct = epioStatusStructMap.get(status);
		else {
			eIPOStatusStruct = new EIPOStatusStruct();
			// A negative id switches the lookup to the OTHER name, and that fallback result is
			// cached even if it is negative too.
			int colorResource = Util.getIdentifierByName(c, "color", eipoColorPrefix + status);
			if (colorResource < 0) {
				colorResource = Util.getIdentifierByName(c, "color", eipoColorPrefix + "OTHER");
			}
			eIPOStatusStruct.setePIOColorResource(colorResource);
			
			int stringResource = Util.getIdentifierByName(c, "string", eipoStatusPrefix + status);
			if (stringResource < 0) {
				stringResource = Util.getIdentifierByName(c, "string", eipoStatusPrefix + "OTHER");
			}
			eIPOStatusStruct.setePIOStringResource(stringResource);
			
			// The cache is keyed by status only, so the Context passed on the first call fixes the
			// ids for that status in every later call.
			epioStatusStructMap.put(status, eIPOStatusStruct);
		}
		return eIPOStatusStruct;
	}
}

/*
 * Declares the formatter contract that builds a ChartData for a chart ID and chart type from
 * either a map of arrays or a list of strings.
 */
package com.talrotia.storage.structformatter.chartformatter;

import com.talrotia.storage.struct.fieldstruct.chartstruct.ChartData;
import com.talrotia.storage.structformatter.Formatter;

import java.util.List;
import java.util.Map;

public interface ChartFormatter extends Formatter {
	public ChartData setTI(String chartID, String chartType, Map<String, Object[]> map);
	public ChartData setTI(String chartID, String chartType, List<String> list);
}

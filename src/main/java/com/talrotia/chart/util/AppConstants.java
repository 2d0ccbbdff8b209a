/*
 * Holds the chart module's shared constants: storage folder and file-extension names, date
 * patterns, style and theme keys, default indicator parameter strings, chart-type and interval
 * codes, and operation result codes. Loading the class also sets the JVM-wide default time zone to
 * Asia/Shanghai in its static block. That changes every date formatter and calendar in the process
 * that relies on the default zone. The AddedTI_ strings are the only non-final fields, so they act
 * as mutable shared state for whoever reads them.
 */
package com.talrotia.chart.util;

import java.util.TimeZone;

public class AppConstants {

    public static final String Additional_ToolBar_Folder_Name = "chart_addition_toolbar_draw";
    public static final String Additional_ToolBar_File_Type = ".txt";

    public static final String Res_Path = "resource/chart/";

    public static final String DATETIME_YYYYMMDD = "yyyyMMdd";
    public static final String DATETIME_YYYYMMDDHHMM = "yyyyMMddHHmm";

    public static final String Chart_Export_File_Gif = "gif";

    public static final String Chart_Setup_Default_File_Style1 = "Style 1";
    public static final String Chart_Setup_Default_File_Style2 = "Style 2";
    public static final String Chart_Setup_Default_File_Style3 = "Style 3";

    public static final String Chart_Setup_Folder_Name = "chart_styles";
    public static final String Chart_Setup_File_Type = ".idat";


    /**
     * These are not final, so any code can overwrite these defaults at runtime, and every later
     * reader sees the new value. Reading one also initializes the class and so triggers the
     * time-zone change below.
     */
    public static String AddedTI_VOL = "Vol_14_true_5";
    public static String AddedTI_RSI = "Rsi_14_true_5";
    public static String AddedTI_STC = "Stc_18_5_0_18_5";
    public static String AddedTI_MOM = "Mom_10";
    public static String AddedTI_William = "Will_14_5_true";
    public static String AddedTI_PB = "PB_20_2.0";
    public static String AddedTI_MACD="Macd_12_26_9";
    public static String AddedTI_ROC = "Roc_10";

    public static final String MAIN_TI_LIST="MAIN_TI";
    public static final String ALL_TI_LIST="ALL_TI";
    public static final String ADDITION_TI_LIST="ADDITION_TI";
    public static final String CHART_TYPE_LIST="CHART_TYPE_LIST";
    public static final TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

    static {
        // This runs once, when the class is initialized. Static final fields holding literal or
        // constant-expression values are inlined by the compiler, so reading only those does not
        // initialize the class. The default zone is set only after something reads timeZone, an
        // AddedTI_ field or another non-constant member.
        TimeZone.setDefault(timeZone);
    }

    public static final String Chart_App_Default_Style_Path ="chart_app.properties";
    public static final String Chart_Default_Style_Key="CHART_STYLE_NAME";
    /**
     * Resolves to "Style 1", the first of the three built-in style names above.
     */
    public static final String Chart_Default_Style_File = Chart_Setup_Default_File_Style1;
    public static final String Chart_Tis_Order_List="ChartSetupSystemDefault.xml";

    /**
     * Evaluates to 30000.
     */
    public static final int Chart_Scatter_ShowTime=30*1000;

    public static final String Chart_Normal_Renderer="Chart.Ti.Sub.Normal";
    public final static String Chart_Color_Theme="Chart.Use.Theme.Color";


    public final static String Chart_Color_Style_Standard="THEME_STANDARD";
    public final static String Chart_Color_Style_Soft="THEME_SOFT";

    public final static String Chart_Color_Style_Dark="THEME_DARK";

    public final static String Chart_Default_Stock_Code="HSIS.HSI";

    public final static String VolumeName = "vol";
    public final static String KLineName = "main";

    public static final String Chart_PARAMETER_SPLITE = "|";

    public static final String Chart_Series_Key="EtChartSeries";

    public static final String ChartType_PremiumData="PremiumData";
    public static final String ChartType_WarrantData="WarrantData";
    public static final String ChartType_TI="TI";
    public static final String ChartType_HttpChart="HttpChart";


    public static final String Chart_TiExcludeSeries="VAvg";

    public static final String INDEX_HSI="HSI";


    public static final String ChartInterval_DailyTypeFlag="D";
    public static final String ChartInterval_MinuteTypeFlag="M";
    public static final String ChartInterval_OtherTypeFlag="O";
    public static final String ChartInterval_TickTypeFlag="T";
    public static final String ChartInterval_Flag="I";
    /**
     * Each interval code is the flag "I" followed by a number: for example, ChartInterval_15munite
     * is "I15" and ChartInterval_Daily is "I100".
     */
    public static final String ChartInterval_1munite=ChartInterval_Flag+"1";
    public static final String ChartInterval_3munite=ChartInterval_Flag+"3";
    public static final String ChartInterval_5munite=ChartInterval_Flag+"5";
    public static final String ChartInterval_15munite=ChartInterval_Flag+"15";
    public static final String ChartInterval_30munite=ChartInterval_Flag+"30";
    public static final String ChartInterval_60munite=ChartInterval_Flag+"60";
    public static final String ChartInterval_Daily=ChartInterval_Flag+"100";
    public static final String ChartInterval_Weekly=ChartInterval_Flag+"101";
    public static final String ChartInterval_Monthly=ChartInterval_Flag+"102";
    public static final String ChartInterval_Index_Daily=ChartInterval_Flag+"103";
    public static final String ChartInterval_Index_Weekly=ChartInterval_Flag+"104";
    public static final String ChartInterval_Index_Monthly=ChartInterval_Flag+"105";
    public static final String ChartInterval_Future=ChartInterval_Flag+"1001";
    /**
     * These are written as single-character regex classes, so when passed to String.split or a
     * Pattern, each matches one literal '#', '-' or '+' without escaping.
     */
    public static final String INDEX_FUTURE_SPLIT_SIGN = "[#]";
    public static final String INDEX_FUTURE_SPLIT_SIGN_LINE = "[-]";
    public static final String INDEX_FUTURE_SPLIT_SIGN_PLUS = "[+]";
    public static final String APP_Version="v12.02.29.01";

    /**
     * These are declared as boxed Integer, so they are not compile-time constants and cannot serve
     * as switch case labels.
     */
    public static final Integer OK_OPERATION = 0;
    public static final Integer CANCEL_OPERATION = 1;
    public static final Integer DO_NOTHTING = -1;

}

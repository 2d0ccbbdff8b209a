package com.telvezo.util;

/**
 * Compile-time switches for trading features.
 */
public class TradeConfigUtils {


    public static final boolean B_MODFY_CONFIRM=true;   // modify order will be need to confirm
    public static final boolean IS_SHOW_TRADING_OF_ASHARE=true; 	// whether trading of A shares is shown
    public static final boolean REAED_PDF_FROM_GOOGLE=false;


    public static final boolean bOrderCharges=false;


    //default order type setting
    public static final int ORDER_TYPE_DEFAULT_VALUE =1;
    
    /**
     * Unlike the other flags this one is not final and can be changed at run time.
     */
    public static boolean  HIGHLIGHT_OR_CURSOR = true;

  
    
}

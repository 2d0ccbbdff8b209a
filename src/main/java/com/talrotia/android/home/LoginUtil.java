package com.talrotia.android.home;

/**
 * The class LoginUtil.
 */
public class LoginUtil {
}

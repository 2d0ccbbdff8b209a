/*
 * Declares a public class with no fields or methods.
 */
package com.talrotia.utilities;

public class SpreadFormatter{

}

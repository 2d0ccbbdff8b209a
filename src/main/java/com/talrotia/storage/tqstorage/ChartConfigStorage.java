/*
 * Declares an empty public class with no fields or methods.
 */
package com.talrotia.storage.tqstorage;

public class ChartConfigStorage {

}

package com.talrotia.storage.struct;

/**
 * <p>Description: Data struct interface.
 */
public interface DataStruct {
}

package com.talrotia.storage.struct.fieldstruct;

/**
 * <p>Description: field struct interface.
 */
public interface FieldStruct {
}

/*
 * Declares a type with no members; implementing it adds no methods.
 */
package com.talrotia.storage.struct.fieldstruct.chartstruct.tilinestruct;

public interface TILineStruct {
}

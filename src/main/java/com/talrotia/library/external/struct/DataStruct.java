package com.talrotia.library.external.struct;

/**
 * The base of the structs a quote request answers with; the handlers tell them apart by type.
 */
public class DataStruct {
}

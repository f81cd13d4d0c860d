package com.talrotia.library.external.struct;

/**
 * Base of the structs that the quote feed delivers to the screens: a pushed list holds quote
 * batches and sort results side by side.
 */
public abstract class DataStruct {
}

package com.obrevo.protocol.model.base;

/**
 * A data type whose frames all have the same size.
 */
public abstract class SteadyLongDataFeature<T extends BaseDataModel> extends LongDataFeature<T> {
}

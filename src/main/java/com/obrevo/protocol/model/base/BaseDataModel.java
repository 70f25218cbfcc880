package com.obrevo.protocol.model.base;

/**
 * Common supertype of every parsed data model; the readers bound their type parameter by it.
 */
public abstract class BaseDataModel {
}

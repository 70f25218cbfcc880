package com.obrevo.protocol.model.base;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Reassembly state of one data type that may arrive in several packets, held by the model's
 * companion object. The reader collects the packets in mByteArrayBuff, cuts them into frames of
 * getFrameSize() bytes, builds a model from each with getInstance, and hands it to mMethod with
 * whether it was the last one.
 */
public abstract class LongDataFeature<T extends BaseDataModel> {
    /** Index of the last packet taken; -1 before the first, so that a transfer starts at 0. */
    public int mPacketIndex = -1;

    public List<Byte> mByteArrayBuff = null;

    public Function2<? super T, ? super Boolean, Unit> mMethod = null;

    public abstract int getFrameSize();

    public abstract T getInstance(List<Byte> data);
}

package com.obrevo.protocol.model.base;

import java.util.List;

/**
 * A data type whose frame is a constant part followed by a variable part. The variable part's
 * size is read from the variableFlagLen bytes at the end of the constant part, through
 * setFrameVariableSize, before the frame is cut.
 */
public abstract class DynamicLongDataFeature<T extends BaseDataModel> extends LongDataFeature<T> {
    public abstract int getFrameConstantSize();

    public abstract int getVariableFlagLen();

    public abstract void setFrameVariableSize(List<Byte> byteList);
}

package com.obrevo.protocol.model;

/**
 * State of the one huge-data transfer (a file or picture) that a link sends at a time: its
 * function code, whether the peer confirmed the last packet, the last packet index and how many
 * bytes of the payload have gone out.
 */
public class HugeDataModel {
    private byte funcCode;
    private boolean isRemoteReceivedSuccess;
    private int dataPackageIndex;
    private int dataSendOffset;

    public HugeDataModel(byte funcCode, boolean isRemoteReceivedSuccess, int dataPackageIndex, int dataSendOffset) {
        this.funcCode = funcCode;
        this.isRemoteReceivedSuccess = isRemoteReceivedSuccess;
        this.dataPackageIndex = dataPackageIndex;
        this.dataSendOffset = dataSendOffset;
    }

    /** Back to no transfer, so that the next one starts at index 0 and offset 0. */
    public void reset() {
        funcCode = -1;
        isRemoteReceivedSuccess = true;
        dataPackageIndex = -1;
        dataSendOffset = 0;
    }

    public byte getFuncCode() {
        return funcCode;
    }

    public void setFuncCode(byte funcCode) {
        this.funcCode = funcCode;
    }

    public boolean isRemoteReceivedSuccess() {
        return isRemoteReceivedSuccess;
    }

    public void setRemoteReceivedSuccess(boolean remoteReceivedSuccess) {
        isRemoteReceivedSuccess = remoteReceivedSuccess;
    }

    public int getDataPackageIndex() {
        return dataPackageIndex;
    }

    public void setDataPackageIndex(int dataPackageIndex) {
        this.dataPackageIndex = dataPackageIndex;
    }

    public int getDataSendOffset() {
        return dataSendOffset;
    }

    public void setDataSendOffset(int dataSendOffset) {
        this.dataSendOffset = dataSendOffset;
    }
}

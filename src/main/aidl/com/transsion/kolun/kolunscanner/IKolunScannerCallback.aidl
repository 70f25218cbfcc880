// Scan results that the kolun scanner hands back to a registered client.
package com.transsion.kolun.kolunscanner;

import android.bluetooth.le.ScanResult;

oneway interface IKolunScannerCallback {
    void onScanResult(int callbackType, in ScanResult result);
}

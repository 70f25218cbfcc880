package android.bluetooth.le; parcelable ScanSettings;

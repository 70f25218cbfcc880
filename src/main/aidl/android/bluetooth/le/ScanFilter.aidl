package android.bluetooth.le; parcelable ScanFilter;

package android.net.wifi; parcelable SoftApConfiguration;

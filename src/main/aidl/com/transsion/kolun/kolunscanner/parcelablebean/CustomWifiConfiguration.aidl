package com.transsion.kolun.kolunscanner.parcelablebean; parcelable CustomWifiConfiguration;

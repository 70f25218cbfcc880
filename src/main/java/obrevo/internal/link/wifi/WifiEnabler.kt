/*
 * Ensures Wi-Fi is on and returns true once it is; below Android 10 it turns Wi-Fi on itself and
 * waits up to six seconds, while from Android 10 on it returns false if Wi-Fi is off.
 */
package obrevo.internal.link.wifi

import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build

import com.obrevo.protocol.CommonConstant
import com.obrevo.protocol.utils.LogUtil

object WifiEnabler {
    fun enableWifi(): Boolean {
        // Throws if CommonConstant.mContext is null, since null cannot be cast to WifiManager.
        val mWifiManager = CommonConstant.mContext?.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val startTime: Long = System.currentTimeMillis()
        var waitTime: Int = 0
        if (!mWifiManager.isWifiEnabled) {
            LogUtil.i("wifi没打开，现在开启wifi......")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                LogUtil.i("android版本大于等于10，即sdk大于等于29，应用无权限开启wifi，请让用户直接打开wifi")
                // From API 29 on, apps cannot toggle Wi-Fi, so the user must turn it on.
                return false
            } else {
                LogUtil.i("android版本小于10，即sdk小于29，调用系统接口开启wifi......")
                mWifiManager.setWifiEnabled(true)
            }
        }
        // Polls for up to 6 seconds until Wi-Fi reports enabled
        while (!mWifiManager.isWifiEnabled && waitTime < 6) {
            // Re-checks in a tight loop; waitTime is whole seconds since start, e.g. enabled at
            // 2.3 s leaves waitTime 2 and the method returns true.
            waitTime = ((System.currentTimeMillis() - startTime) / 1000).toInt()
            LogUtil.i("waitTime is $waitTime===========")
        }
        if (!mWifiManager.isWifiEnabled && waitTime >= 6) {
            LogUtil.e("wifi开启超过6s，wifi打开超时，退出！")
            return false
        }
        LogUtil.i("wifi开启成功！")
        return true
    }
}

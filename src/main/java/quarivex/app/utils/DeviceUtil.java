/*
 * Stateless static helpers for the host device: read identity fields from Build, hide the system
 * bars of an activity's window, look up an IPv4 address for the device and load the app's label;
 * every call reads fresh values and nothing is cached.
 */
package quarivex.app.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class DeviceUtil {

    public static void hideNavigation(Activity activity) {
        // Setting the flags replaces the window's whole visibility mask; with the sticky immersive
        // flag, bars revealed by a swipe hide again by themselves.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getDeviceName() {
        return Build.DEVICE;
    }

    public static String getDeviceOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * This device's IPv4 address on its network; the loopback address when it has no other.
     */
    public static String getMyIpAddress(Context context) {
        try {
            // The first non-loopback IPv4 address in interface order wins; IPv6 addresses are
            // skipped.
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            Messages.log("getMyIpAddress:" + ex.toString());
        }
        // Reached when no address matched or when the enumeration threw, which is only logged.
        return "127.0.0.1";
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}

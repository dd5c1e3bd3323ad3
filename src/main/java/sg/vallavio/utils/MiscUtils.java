/*
 * Static helpers: a Java-serialization round trip between objects and byte arrays, an enum lookup
 * that returns null instead of throwing, and a device identifier built as a UUID from hashed
 * system values.
 */
package sg.vallavio.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.UUID;

public class MiscUtils {
    public static byte[] objectToBytes(Object o) {
        // A null object and a serialization failure both give an empty array, which bytesToObject
        // turns back into null.
        if (o == null) {
            return new byte[0];
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(o);
            oos.flush();
            oos.close();
            bos.close();
            return bos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return new byte[0];
    }

    /**
     * Returns null for null or empty input and for any read failure, so null also means the bytes
     * could not be decoded.
     */
    public static Object bytesToObject(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        if (bytes.length == 0) {
            return null;
        }

        Object o = null;

        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
            ObjectInputStream ois = new ObjectInputStream(bis);
            o = ois.readObject();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (ClassNotFoundException ex) {
            ex.printStackTrace();
        }

        return o;
    }


    public static <T extends Enum<T>> T valueOf(Class<T> clazz, String value)
    {
        // Any failure, such as an unknown or null name, gives null instead of an exception.
        try {
            return (T)Enum.valueOf(clazz, value);
        } catch (Throwable t) {
            return null;
        }
    }

    public static String getDeviceId(Context context) {
        // String concatenation turns a null into the text "null", so the hashCode calls below
        // never see null.
        String androidId = "" + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        long deviceId;

        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            final String tmDevice, tmSerial;
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();

            // The device id hash fills the upper 32 bits. The serial hash is sign-extended when
            // widened, so a negative one also sets the upper 32 bits to ones.
            deviceId = (long)tmDevice.hashCode() << 32 | tmSerial.hashCode();
        }
        else
        {
            final WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            final WifiInfo wifiInfo = manager.getConnectionInfo();
            final String macAddress = wifiInfo.getMacAddress();

            // Without a usable MAC address the low half is 0.
            deviceId = StringUtils.IsNullOrEmpty(macAddress) ? 0 : macAddress.hashCode();
        }

        // The Android ID hash forms the high half of the UUID and deviceId the low half, so the
        // same inputs always give the same string.
        UUID deviceUuid = new UUID(androidId.hashCode(), deviceId);
        return deviceUuid.toString();
    }
}

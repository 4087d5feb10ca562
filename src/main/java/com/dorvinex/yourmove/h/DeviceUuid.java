/*
 * Builds a stable per-device UUID that serves as the file-encryption password. It is a name-based
 * UUID of the Android ID, or of the telephony device id when the Android ID is empty or equals a
 * fixed sentinel. A fixed fallback UUID is used when no device id is available or any step throws.
 */
package com.dorvinex.yourmove.h;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

public class DeviceUuid {

	public static UUID getDeviceUuid(Context context) {
		String androidId = Settings.Secure.getString(
				context.getContentResolver(), Settings.Secure.ANDROID_ID);

		String fallbackUuid = new String(DeviceUuid.fallbackUuid);
		try {
			// an empty or shared Android ID falls back to the telephony device id
			if (new String(DeviceUuid.sentinelId).equals(androidId)
					|| TextUtils.isEmpty(androidId)) {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);

				String deviceId = tm.getDeviceId();

				// A null device id falls through to the fixed fallback UUID.
				return deviceId != null ? UUID.nameUUIDFromBytes(deviceId
						.getBytes("utf8")) : UUID.fromString(fallbackUuid);
			} else {
				// nameUUIDFromBytes is deterministic, so the same id always yields the same UUID
				// and a file written earlier can be decrypted again.
				return UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
			}
		} catch (Exception error) {
			return UUID.fromString(fallbackUuid);
		}
	}

	private static final char[] sentinelId = new char[] { '9', '7', '7', '4',
			'd', '5', '6', 'd', '6', '8', '2', 'e', '5', '4', '9', 'c' };

	private static final char[] fallbackUuid = new char[] { '6', '1', '9', '3',
			'9', '3', '9', '3', '-', '0', '8', '0', '9', '-', '4', 'f', 'd',
			'c', '-', 'b', '3', '7', '8', '-', 'd', 'e', '1', '6', 'a', '7',
			'0', '5', 'a', '3', 'd', '2' };
}

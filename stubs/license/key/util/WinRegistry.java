// Stand-in for the Windows registry (stubs/): values live in memory and start empty at every start.
package license.key.util;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Windows registry, which this machine does not have. Values live in memory
 * only and start empty, so nothing is registered at any start. The root is kept as a number
 * (-2147483647 is HKEY_CURRENT_USER).
 */
public class WinRegistry {

	private static final Map<String, String> values = new HashMap<String, String>();

	public static String readString(int hkey, String key, String valueName)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		return values.get(hkey + "\\" + key + "\\" + valueName);
	}

	public static void writeStringValue(int hkey, String key, String valueName, String value)
			throws IllegalArgumentException, IllegalAccessException, InvocationTargetException {
		values.put(hkey + "\\" + key + "\\" + valueName, value);
	}
}

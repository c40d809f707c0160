// Stand-in for the fbp base module's EmptyUtil.
package kd.tmc.fbp.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * False for null, empty containers, text or arrays.
 */
public class EmptyUtil {

	public static boolean isNoEmpty(Object value) {
		if (value instanceof Collection) {
			return !((Collection<?>) value).isEmpty();
		}
		if (value instanceof Map) {
			return !((Map<?, ?>) value).isEmpty();
		}
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length() > 0;
		}
		return value != null && (!value.getClass().isArray() || Array.getLength(value) > 0);
	}
}

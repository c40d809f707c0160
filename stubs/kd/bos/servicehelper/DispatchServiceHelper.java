// Stand-in for the platform's DispatchServiceHelper: calls the app service methods registered in this process.
package kd.bos.servicehelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Only methods registered in-process run; an unknown key throws IllegalStateException, with no
 * remote call.
 */
public class DispatchServiceHelper {

	private static final Map<String, Function<Object[], Object>> METHODS = new ConcurrentHashMap<>();

	public static void register(String cloudId, String appId, String serviceName, String methodName, Function<Object[], Object> method) {
		METHODS.put(String.join("/", cloudId, appId, serviceName, methodName), method);
	}

	public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
		String key = String.join("/", cloudId, appId, serviceName, methodName);
		Function<Object[], Object> method = METHODS.get(key);
		if (method == null) {
			throw new IllegalStateException("service unreachable: " + key);
		}
		return method.apply(params);
	}
}

// Stand-in for the platform's BusinessDataServiceHelper: reads what the operation service stored.
package kd.bos.servicehelper;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import platform.OperationService;

public class BusinessDataServiceHelper {

	/**
	 * selectProperties is ignored here; the platform loads only the listed properties.
	 */
	public static Map<Object, DynamicObject> loadFromCache(String entityName, String selectProperties, QFilter[] filters) {
		Map<Object, DynamicObject> result = new LinkedHashMap<>();
		for (DynamicObject dataEntity : OperationService.stored(entityName).values()) {
			if (Arrays.stream(filters).allMatch(filter -> filter.test(dataEntity))) {
				result.put(dataEntity.getPkValue(), dataEntity);
			}
		}
		return result;
	}
}

// Stand-in for the platform's DynamicObject: a map of property values whose pk is "id".
package kd.bos.dataentity.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Missing values read as null, a new empty collection or 0; the pk is "id".
 */
public class DynamicObject extends DataEntityBase {

	private final Map<String, Object> values = new HashMap<>();

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		Object value = get(name);
		return value == null ? new DynamicObjectCollection() : (DynamicObjectCollection) value;
	}

	public long getLong(String name) {
		Object value = get(name);
		return value == null ? 0L : Long.parseLong(value.toString());
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	@Override
	public Object getPkValue() {
		return get("id");
	}
}

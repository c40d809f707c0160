// Stand-in for the platform's QFilter: a condition on a property path; values compare as strings.
package kd.bos.orm.query;

import java.util.Arrays;
import java.util.Collection;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

	private final String[] path;

	private final String compare;

	private final Object value;

	public QFilter(String property, String compare, Object value) {
		this.path = property.split("\\.");
		this.compare = compare;
		this.value = value;
	}

	public QFilter[] toArray() {
		return new QFilter[]{this};
	}

	public boolean test(DynamicObject dataEntity) {
		return test(dataEntity, 0);
	}

	// An entry matches when any of its rows matches; a referenced object stands for its pk.
	private boolean test(Object current, int depth) {
		if (current instanceof DynamicObjectCollection) {
			return ((DynamicObjectCollection) current).stream().anyMatch(row -> test(row, depth));
		}
		if (depth < path.length) {
			return current instanceof DynamicObject && test(((DynamicObject) current).get(path[depth]), depth + 1);
		}
		String key = key(current);
		switch (compare) {
			case "=":
				return key.equals(key(value));
			case "!=":
				return !key.equals(key(value));
			case "in":
				Collection<?> values = value instanceof Collection ? (Collection<?>) value : Arrays.asList((Object[]) value);
				return values.stream().anyMatch(item -> key.equals(key(item)));
			default:
				throw new IllegalArgumentException(compare);
		}
	}

	private static String key(Object value) {
		return String.valueOf(value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
	}
}

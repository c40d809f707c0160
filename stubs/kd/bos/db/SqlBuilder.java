// Stand-in for the platform's SqlBuilder: SQL text with its parameters.
package kd.bos.db;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Appends SQL text and parameters in order, one ? per appendIn value.
 */
public class SqlBuilder {

	final StringBuilder sql = new StringBuilder();

	final List<Object> params = new ArrayList<>();

	public void append(String sql, Object... params) {
		this.sql.append(sql);
		this.params.addAll(Arrays.asList(params));
	}

	public void appendIn(String field, Object[] values) {
		sql.append(' ').append(field).append(" in (").append(String.join(",", Collections.nCopies(values.length, "?"))).append(')');
		params.addAll(Arrays.asList(values));
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}

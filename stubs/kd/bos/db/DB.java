// Stand-in for the platform's DB: runs SQL on one in-memory H2 database that serves every route.
package kd.bos.db;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class DB {

	private static final String URL = "jdbc:h2:mem:tmc;DB_CLOSE_DELAY=-1";

	static {
		try (Connection connection = DriverManager.getConnection(URL)) {
			connection.createStatement().execute("RUNSCRIPT FROM 'classpath:schema.sql'");
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	/**
	 * The route is ignored here, unlike the platform, which picks the database by route key.
	 */
	public static void execute(DBRoute route, SqlBuilder sql) {
		try (Connection connection = DriverManager.getConnection(URL);
				PreparedStatement statement = connection.prepareStatement(sql.toString())) {
			for (int i = 0; i < sql.params.size(); i++) {
				statement.setObject(i + 1, sql.params.get(i));
			}
			statement.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}
}

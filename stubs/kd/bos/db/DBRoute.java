// Stand-in for the platform's DBRoute: one database serves every route here.
package kd.bos.db;

public class DBRoute {

	public DBRoute(String routeKey) {
	}
}

// The start: does the host's part, then saves, refuses and deletes plans through the operation service.
package start;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.servicehelper.DispatchServiceHelper;
import platform.OperationService;

public class Example {

	/**
	 * Runs against orgs 1 to 3: registers fake services, then prints the tables before and after
	 * each save and delete.
	 */
	public static void main(String[] args) throws Exception {
		// Resets the tables to orgs 1, 2 and 3, each with one monitoring row and flags 1111; this
		// also loads DB, whose static block creates the schema that tables() reads.
		seed(1, 2, 3);
		// The cash-module fake logs its arguments and answers the JSON string {"success":false},
		// the failed case; registering replaces any earlier method under the same four names.
		DispatchServiceHelper.register("fi", "cas", "BankJournalDataDealServiceImpl", "ruleDataDeal", params -> {
			System.out.println("cas ruleDataDeal got " + JSON.toJSONString(params) + ", answers success false");
			return "{\"success\":false}";
		});
		// The retry-queue fake only logs its first argument, the task it is handed, and returns
		// null.
		DispatchServiceHelper.register("tmc", "fbp", "asyncInvocationTaskService", "submit", params -> {
			System.out.println("fbp asyncInvocationTaskService.submit got " + JSON.toJSONString(params[0]));
			return null;
		});
		// Before any save this prints 1=1/1111 2=1/1111 3=1/1111, one entry per seeded org.
		System.out.println("tables as org=monitoring rows/journal flags: " + tables());
		DynamicObject first = plan(101, "P1", "1", 1, 2);
		// The operation's plug-in comes from the binding for mon_transactionplan.save; an empty
		// list means no validator refused the plan.
		System.out.println("save P1 over OrgA, OrgB, errors " + OperationService.execute("save", "mon_transactionplan", first));
		System.out.println("tables: " + tables());
		// P2 shares OrgB (id 2) with the stored and enabled P1, so any refusal message shows here.
		System.out.println("save P2 over OrgB, OrgC, errors " + OperationService.execute("save", "mon_transactionplan", plan(102, "P2", "1", 2, 3)));
		System.out.println("tables: " + tables());
		// Deletion reuses the same object, so its pk 101 removes the stored P1.
		System.out.println("delete P1, errors " + OperationService.execute("delete", "mon_transactionplan", first));
		System.out.println("tables: " + tables());
	}

	// A plan over organizations 1, 2, ... named OrgA, OrgB, ...
	public static DynamicObject plan(long id, String name, String enable, long... orgIds) {
		// With no orgIds the entry stays empty, giving a plan that holds no organization.
		DynamicObjectCollection entries = new DynamicObjectCollection();
		for (long orgId : orgIds) {
			DynamicObject org = new DynamicObject();
			org.set("id", orgId);
			// 'A' + orgId - 1 is a long cast back to char: orgId 1 gives OrgA and 3 gives OrgC,
			// while ids above 26 run past Z.
			org.set("name", "Org" + (char) ('A' + orgId - 1));
			DynamicObject entry = new DynamicObject();
			entry.set("e_org", org);
			entries.add(entry);
		}
		DynamicObject plan = new DynamicObject();
		plan.set("id", id);
		plan.set("name", name);
		plan.set("enable", enable);
		plan.set("entryentity", entries);
		return plan;
	}

	// Leaves one monitoring row and one bank journal with all four flags '1' for each organization.
	public static void seed(long... orgIds) {
		// All three tables are emptied first, so each call replaces the earlier rows rather than
		// adding to them.
		run("delete from t_mon_transaction_bei");
		run("delete from t_cas_bankjournal");
		run("delete from t_cas_bankjournal_e");
		for (long orgId : orgIds) {
			run("insert into t_mon_transaction_bei (fid, forgid) values (?, ?)", orgId, orgId);
			run("insert into t_cas_bankjournal (fid, forgid) values (?, ?)", orgId, orgId);
			// The journal entry shares fid with its journal, and that fid equals the org id;
			// tables() joins on it.
			run("insert into t_cas_bankjournal_e (fid, fislargeamount, fissensitive, fisattention, fisdoubt) values (?, '1', '1', '1', '1')", orgId);
		}
	}

	private static void run(String sql, Object... params) {
		SqlBuilder builder = new SqlBuilder();
		builder.append(sql, params);
		// Parameters are bound in order to the ? marks; DB ignores the route key.
		DB.execute(new DBRoute("start"), builder);
	}

	// Each organization as org=monitoring rows/journal flags, such as "1=1/1111 2=0/0000".
	public static String tables() throws SQLException {
		StringBuilder tables = new StringBuilder();
		// Opens the in-memory database by name without DB_CLOSE_DELAY, so it finds the tables only
		// while DB keeps that database open: call it after seed or another DB.execute.
		try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:tmc");
				ResultSet rs = connection.createStatement().executeQuery("select j.forgid,"
						+ " (select count(*) from t_mon_transaction_bei b where b.forgid = j.forgid),"
						+ " e.fislargeamount || e.fissensitive || e.fisattention || e.fisdoubt"
						+ " from t_cas_bankjournal j join t_cas_bankjournal_e e on e.fid = j.fid order by j.forgid")) {
			// Only orgs with a journal row are listed, in id order. Column 2 counts the org's
			// monitoring rows and column 3 joins the four flags, so a cleared org reads like
			// 2=0/0000.
			while (rs.next()) {
				// A space goes before every entry but the first.
				tables.append(tables.length() == 0 ? "" : " ").append(rs.getLong(1)).append('=').append(rs.getInt(2)).append('/').append(rs.getString(3));
			}
		}
		return tables.toString();
	}
}

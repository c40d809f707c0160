/*
 * When monitoring plans are deleted, gathers the organizations listed in their entry rows and
 * clears the monitoring results for those organizations. It deletes their rows from
 * t_mon_transaction_bei and resets the four flag columns of their bank journal extension rows to
 * '0'. The org IDs are loaded through the cache by the plan IDs in beforeExecuteOperationTransaction,
 * while the plans are still stored, into the instance list orgIdFromDb. The statements run in
 * afterExecuteOperationTransaction, once the operation transaction has finished. Both are skipped
 * when no organization is found.
 */
package kd.tmc.mon.opplugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

// 交易监控方案删除后，清除相关组织交易流水的监控结果
public class TransactionPlanDeleteOp extends AbstractOperationServicePlugIn {


	private static final Log logger = LogFactory.getLog(TransactionPlanDeleteOp.class);

	//交易监控方案的组织ID集合
	List<Long> orgIdFromDb = new ArrayList<>(10);

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		DynamicObject[] transactionplanDys = e.getDataEntities();
		//交易监控方案ID集合
		if (EmptyUtil.isNoEmpty(transactionplanDys)) {
			// A set sized to the entity count, so a plan that appears twice is looked up only
			// once.
			Set<Long> ids = new HashSet<>(transactionplanDys.length);
			for (DynamicObject dynamicObject : transactionplanDys) {
				ids.add(dynamicObject.getLong("id"));
			}
			//数据库存储的交易监控方案信息
			Map<Object, DynamicObject> objFromDB = BusinessDataServiceHelper.loadFromCache(
					"mon_transactionplan",
					"entryentity.e_org",
					new QFilter("id", "in", ids.toArray()).toArray());
			//获得数据库中的交易监控方案的组织ID集合
			for (DynamicObject item : objFromDB.values()) {
				DynamicObjectCollection entities = item.getDynamicObjectCollection("entryentity");
				if (EmptyUtil.isNoEmpty(entities)) {
					for (DynamicObject entity : entities) {
						if (EmptyUtil.isNoEmpty(entity) && entity.getDynamicObject("e_org") != null) {
							// Org IDs are collected in a list. An organization shared by two
							// deleted plans therefore appears twice in the IN list, which matches
							// the same rows.
							orgIdFromDb.add(entity.getDynamicObject("e_org").getLong("id"));
						}
					}
				}
			}
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		logger.info("TransactionPlanDeleteOp : org: {}", orgIdFromDb);
		// With no organizations the IN list would be empty, so both statements are skipped.
		if (EmptyUtil.isNoEmpty(orgIdFromDb)) {
			//清除交易流水的从表一些字段
			SqlBuilder detailSql = new SqlBuilder();
			detailSql.append("delete from t_mon_transaction_bei where", new Object[0]);
			detailSql.appendIn("forgid", orgIdFromDb.toArray());
			// The delete runs on the DB route of the mon_transaction_bei entity, taken from
			// metadata, and the journal update uses the route of cas_bankjournal. Each
			// statement therefore reaches the database that holds its own table.
			DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType("mon_transaction_bei").getDBRouteKey()), detailSql);
			logger.info("TransactionPlanDeleteOp : detailSql: {}", detailSql);
			//批量清空相关组织交易流水的相关字段
			SqlBuilder journalSql = new SqlBuilder();
			// Only extension rows whose fid belongs to a t_cas_bankjournal header with a
			// listed forgid are reset. For example, orgs 1 and 2 reset every journal of org 1
			// or org 2, whatever plan produced the flags.
			journalSql.append("update t_cas_bankjournal_e set fislargeamount = '0',fissensitive='0',fisattention='0',fisdoubt='0' where fid in(", new Object[0]);
			journalSql.append("select fid from t_cas_bankjournal where ", new Object[0]);
			journalSql.appendIn("forgid", orgIdFromDb.toArray());
			journalSql.append(")", new Object[0]);
			logger.info("TransactionPlanDeleteOp : journalSql: {}", journalSql);
			DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType("cas_bankjournal").getDBRouteKey()), journalSql);
		}


	}
}

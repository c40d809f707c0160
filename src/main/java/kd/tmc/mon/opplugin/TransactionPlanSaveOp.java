/*
 * Keeps the transaction monitoring results in step with a saved plan's organizations, then asks
 * the cash module to recompute them. A validator is registered so that the save is rejected when
 * another enabled plan already covers one of the organizations. Before the transaction, the org
 * IDs stored for the plans are collected into the instance set orgIdFromDb. After the transaction,
 * the org IDs of the saved entities are added to it, so results are cleared both for organizations
 * removed from a plan and for organizations added to it. A background task then calls ruleDataDeal
 * with the plan IDs and queues a retried asynchronous invocation if that call fails.
 */
package kd.tmc.mon.opplugin;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DataEntityBase;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.SqlBuilder;
import kd.bos.entity.plugin.AbstractOperationServicePlugIn;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.args.AfterOperationArgs;
import kd.bos.entity.plugin.args.BeforeOperationArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.MetadataServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tmc.fbp.common.constant.InvocationTaskVO;
import kd.tmc.fbp.common.constant.RpcResult;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.mon.validator.TransactionPlanSaveValidator;

// 交易监控方案保存时并生效时加载相应组织下的流水数据
public class TransactionPlanSaveOp extends AbstractOperationServicePlugIn {

	private static final Log logger = LogFactory.getLog(TransactionPlanSaveOp.class);

	/**
	 * Shared between the before and after transaction steps, so its content relies on the before
	 * step having run on the same plugin instance. Being a set, IDs present both before and after
	 * appear once: stored {1,2} and saved {2,3} give {1,2,3}.
	 */
	Set<Long> orgIdFromDb = new HashSet<>(10);

	@Override
	public void onAddValidators(AddValidatorsEventArgs e) {
		super.onAddValidators(e);
		TransactionPlanSaveValidator validator = new TransactionPlanSaveValidator();
		// The entity key binds the validator to the plan entity being saved.
		validator.setEntityKey("mon_transactionplan");
		e.addValidator(validator);
	}

	@Override
	public void beforeExecuteOperationTransaction(BeforeOperationArgs e) {
		super.beforeExecuteOperationTransaction(e);
		DynamicObject[] dynamicObjects = e.getDataEntities();
		// 所有交易监控方案ID列表
		List<Object> ids = Arrays.stream(dynamicObjects)
				.map(DataEntityBase::getPkValue)
				.collect(Collectors.toList());
		// 数据库中所有需要更新的交易监控方案，即与当前列表交集
		Map<Object, DynamicObject> objFromDB = BusinessDataServiceHelper.loadFromCache(
				"mon_transactionplan",
				"entryentity.e_org",
				new QFilter("id", "in", ids).toArray());
		// A plan saved for the first time has no stored row, so only existing plans contribute
		// their previous organizations here.
		for (DynamicObject item : objFromDB.values()) {
			//需要重新更新数据库组织的ID列表
			DynamicObjectCollection entities = item.getDynamicObjectCollection("entryentity");
			if (EmptyUtil.isNoEmpty(entities)) {
				for (DynamicObject entity : entities) {
					if (EmptyUtil.isNoEmpty(entity) && entity.getDynamicObject("e_org") != null) {
						orgIdFromDb.add(entity.getDynamicObject("e_org").getLong("id"));
					}
				}
			}
		}
	}

	@Override
	public void afterExecuteOperationTransaction(AfterOperationArgs e) {
		super.afterExecuteOperationTransaction(e);
		DynamicObject[] transactionplanDys = e.getDataEntities();
		// Reads the entries as submitted and adds the post-save organizations to those collected
		// before the save.
		for (DynamicObject item : transactionplanDys) {
			//需要重新更新数据库组织的ID列表
			DynamicObjectCollection entities = item.getDynamicObjectCollection("entryentity");
			if (EmptyUtil.isNoEmpty(entities)) {
				for (DynamicObject entity : entities) {
					if (EmptyUtil.isNoEmpty(entity) && entity.getDynamicObject("e_org") != null) {
						orgIdFromDb.add(entity.getDynamicObject("e_org").getLong("id"));
					}
				}
			}
		}

		// With an empty set the IN list would be empty, so clearing is skipped.
		if (EmptyUtil.isNoEmpty(orgIdFromDb)) {
			//清除交易流水的从表一些字段
			SqlBuilder detailSql = new SqlBuilder();
			detailSql.append("delete from t_mon_transaction_bei where", new Object[0]);
			detailSql.appendIn("forgid", orgIdFromDb.toArray());
			logger.info("TransactionPlanSaveOp: detail sql : {}", detailSql);
			DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType("mon_transaction_bei").getDBRouteKey()), detailSql);

			//批量清空相关组织交易流水的相关字段
			SqlBuilder journalSql = new SqlBuilder();
			journalSql.append("update t_cas_bankjournal_e set fislargeamount = '0',fissensitive='0',fisattention='0',fisdoubt='0' where fid in(", new Object[0]);
			journalSql.append("select fid from t_cas_bankjournal where ", new Object[0]);
			journalSql.appendIn("forgid", orgIdFromDb.toArray());
			journalSql.append(")", new Object[0]);
			DB.execute(new DBRoute(MetadataServiceHelper.getDataEntityType("cas_bankjournal").getDBRouteKey()), journalSql);
		}


		if (EmptyUtil.isNoEmpty(transactionplanDys)) {
			// Runs once on a thread pool, so the operation returns without waiting for
			// ruleDataDeal. The lambda captures the entity array and reads plan IDs from it later.
			ThreadPools.executeOnce(TransactionPlanSaveOp.class.getName(), () -> {
				//交易监控方案ID集合
				Set<Long> ids = new HashSet<>(transactionplanDys.length);
				for (DynamicObject dynamicObject : transactionplanDys) {
					ids.add(dynamicObject.getLong("id"));
				}
				List<String> params = new ArrayList<>();
				// The plan ID set becomes one JSON string, such as [101,102], and is passed as the
				// single element of params, which is the only argument of ruleDataDeal.
				String idsJson = JSON.toJSONString(ids);
				params.add(idsJson);
				// flag marks a failed call. An empty result, an RpcResult that does not report
				// success, or any exception all set it.
				boolean flag = false;
				try {
					logger.info("TransactionPlanSaveOp begin");
					Object result = DispatchServiceHelper.invokeBizService("fi", "cas", "BankJournalDataDealServiceImpl", "ruleDataDeal", new Object[]{params});
					logger.info("TransactionPlanSaveOp end");
					if (EmptyUtil.isNoEmpty(result)) {
						RpcResult rpcResult = JSON.parseObject(result.toString(), RpcResult.class);
						flag = !rpcResult.isSuccess();
					} else {
						flag = true;
					}
				} catch (Exception e1) {
					flag = true;
				}

				if (flag) {
					// On failure the same call (cloud, app, service, method and params) is
					// submitted to the fbp asyncInvocationTaskService as a task allowed at most 10
					// retries.
					InvocationTaskVO taskVo = new InvocationTaskVO();
					taskVo.setCloudId("fi");
					taskVo.setAppId("cas");
					taskVo.setServiceName("BankJournalDataDealServiceImpl");
					taskVo.setMethodName("ruleDataDeal");
					taskVo.setMaxRetryCount(10);
					taskVo.setParams(params);
					DispatchServiceHelper.invokeBizService("tmc", "fbp", "asyncInvocationTaskService", "submit", new Object[]{taskVo});
				}
			});
		}

	}
}

/*
 * Rejects a plan whose organizations are already covered by another enabled plan. For each entity
 * it gathers the non-null e_org rows and loads other plans (different id, enable = '1') whose
 * entries contain any of those organizations. It then pairs each matching organization name with
 * the name of the plan that holds it. When at least one pair is found, a single error listing all
 * pairs is attached to that entity.
 */
package kd.tmc.mon.validator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.validate.AbstractValidator;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

//交易方案保存或启用验证
public class TransactionPlanSaveValidator extends AbstractValidator {

	@Override
	public void validate() {
		List<Object> orgIds = null;
		List<DynamicObject> orgs = null;

		List<String> repeatOrgNames = null;
		List<String> repeatPlanNames = null;
		for (ExtendedDataEntity dataEntity : this.dataEntities) {
			DynamicObject transactionPlan = dataEntity.getDataEntity();
			//方案 和 组织的一对多关系
			DynamicObjectCollection col = transactionPlan.getDynamicObjectCollection("entryentity");
			// The lists are recreated for each entity, so names found for one plan never appear in
			// another plan's message.
			orgIds = new ArrayList<>();
			orgs = new ArrayList<>();
			for (DynamicObject entry : col) {
				if (entry.getDynamicObject("e_org") != null) {
					Object pkValue = entry.getDynamicObject("e_org").getPkValue();
					orgIds.add(pkValue);
					orgs.add(entry.getDynamicObject("e_org"));
				}
			}
			QFilter qFilter = new QFilter("entryentity.e_org", "in", orgIds.toArray());
			// Excluding the plan's own id keeps a plan that is already stored from conflicting
			// with itself.
			QFilter idFilter = new QFilter("id", "!=", transactionPlan.getPkValue());
			QFilter enableFilter = new QFilter("enable", "=", "1");
			Map<Object, DynamicObject> repeatPlans = BusinessDataServiceHelper.loadFromCache(
					"mon_transactionplan", "id,name,entryentity,entryentity.e_org", new QFilter[]{qFilter, idFilter, enableFilter});
			repeatOrgNames = new ArrayList<>();
			repeatPlanNames = new ArrayList<>();
			for (DynamicObject plan : repeatPlans.values()) {
				DynamicObjectCollection entrys = plan.getDynamicObjectCollection("entryentity");
				String name = plan.getString("name");
				for (DynamicObject entry : entrys) {
					if (entry.getDynamicObject("e_org") != null) {
						Object pkValue = entry.getDynamicObject("e_org").getPkValue();
						for (DynamicObject org : orgs) {
							Object orgId = org.getPkValue();
							// IDs are compared through toString, so equal keys held as different
							// types, such as Long 5 and String "5", still match. An organization
							// listed twice in the current plan yields two pairs.
							if (orgId.toString().equals(pkValue.toString())) {
								repeatOrgNames.add(org.getString("name"));
								repeatPlanNames.add(name);
							}
						}
					}
				}
			}

			if (repeatOrgNames.size() > 0) {
				StringBuilder joinSb = new StringBuilder();
				String planNameLabel = ResManager.loadKDString("[方案名称：", "TransactionPlanSaveValidator_0", "tmc-mon-opplugin", new Object[0]);
				for (int i = 0; i < repeatOrgNames.size(); i++) {
					// Each pair adds org name, planNameLabel, plan name and "],". Org A in plan P and
					// org B in plan Q give "A[方案名称：P],B[方案名称：Q],".
					joinSb.append(repeatOrgNames.get(i)).append(planNameLabel).append(repeatPlanNames.get(i)).append("],");
				}
				String join = joinSb.toString();
				// The list is non-empty here, so at least one character exists, and removing the
				// last one drops the trailing comma.
				join = join.substring(0,join.length()-1);
				String errorMsg = String.format(ResManager.loadKDString("保存失败，相同资金组织不允许设置多个交易监控方案，资金组织“%1$s”已启用，请先删除或禁用。",
						"TransactionPlanSaveValidator_1", "tmc-mon-opplugin", new Object[0]), join);
				// The error is attached to this entity only, and the loop goes on to validate the
				// other entities in the batch.
				this.addErrorMessage(dataEntity, errorMsg);
			}
		}
	}
}

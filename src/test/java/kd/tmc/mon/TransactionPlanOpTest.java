/*
 * JUnit tests that run the monitoring plan's save and delete through OperationService and check
 * three things: the refusal messages, the monitoring rows and journal flags read by tables(), and
 * the calls made to fake cash-module and retry-queue services. Before each test, setUp empties the
 * stored plans, seeds orgs 1 to 4 and registers fakes that record into the two lists. After each
 * test, awaitBackgroundTask joins the save's background thread. Tests also call it themselves
 * before reseeding or asserting, so that thread has ended before the tables are reset or the lists
 * are read.
 */
package kd.tmc.mon;

import static java.util.Collections.emptyList;
import static java.util.Collections.singletonList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static start.Example.plan;
import static start.Example.seed;
import static start.Example.tables;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.tmc.mon.opplugin.TransactionPlanSaveOp;
import platform.OperationService;

public class TransactionPlanOpTest {

	/**
	 * Four seeded orgs left untouched: one monitoring row each and all four flags '1'.
	 */
	private static final String FLAGGED = "1=1/1111 2=1/1111 3=1/1111 4=1/1111";

	/**
	 * Argument arrays of each ruleDataDeal call, in call order, filled by the fake registered in
	 * answerRuleDataDeal.
	 */
	private final List<Object[]> ruleDataDealCalls = new ArrayList<>();

	/**
	 * First argument of each submit call made to the retry-queue fake.
	 */
	private final List<Object> submittedTasks = new ArrayList<>();

	@Before
	public void setUp() {
		// The plan store is static in OperationService, so plans from earlier tests would
		// otherwise still count here.
		OperationService.stored("mon_transactionplan").clear();
		seed(1, 2, 3, 4);
		answerRuleDataDeal("{\"success\":true}");
		DispatchServiceHelper.register("tmc", "fbp", "asyncInvocationTaskService", "submit", params -> submittedTasks.add(params[0]));
	}

	/**
	 * Replaces the cash-module fake, since register keeps one method per key. A RuntimeException
	 * answer is thrown after the call is recorded; any other answer is returned as is.
	 */
	private void answerRuleDataDeal(Object answer) {
		DispatchServiceHelper.register("fi", "cas", "BankJournalDataDealServiceImpl", "ruleDataDeal", params -> {
			ruleDataDealCalls.add(params);
			if (answer instanceof RuntimeException) {
				throw (RuntimeException) answer;
			}
			return answer;
		});
	}

	// Waits for the save's background task to end.
	@After
	public void awaitBackgroundTask() throws InterruptedException {
		// Threads are matched by the TransactionPlanSaveOp class name; when none is running, this
		// returns at once.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getName().equals(TransactionPlanSaveOp.class.getName())) {
				thread.join();
			}
		}
	}

	private static List<String> execute(String operationKey, DynamicObject plan) throws Exception {
		return OperationService.execute(operationKey, "mon_transactionplan", plan);
	}

	@Test
	public void saveIsRefusedWhenAnotherEnabledPlanHoldsAnOrganization() throws Exception {
		// A disabled plan ('0') over OrgB saves and does not stop P1 from holding OrgB below.
		assertEquals(emptyList(), execute("save", plan(100, "P0", "0", 2)));
		DynamicObject first = plan(101, "P1", "1", 1, 2);
		assertEquals(emptyList(), execute("save", first));
		awaitBackgroundTask();
		// Reseed and clear so the refused save below is judged against untouched tables and no
		// recorded calls.
		seed(1, 2, 3, 4);
		ruleDataDealCalls.clear();

		// Only OrgB is shared with the enabled P1, so the message names OrgB with P1, and OrgC is
		// not listed.
		assertEquals(singletonList("保存失败，相同资金组织不允许设置多个交易监控方案，资金组织“OrgB[方案名称：P1]”已启用，请先删除或禁用。"),
				execute("save", plan(102, "P2", "1", 2, 3)));
		awaitBackgroundTask();
		// A refused plan is not stored, its orgs are not cleared and the cash module is not
		// called.
		assertFalse(OperationService.stored("mon_transactionplan").containsKey(102L));
		assertEquals(FLAGGED, tables());
		assertEquals(0, ruleDataDealCalls.size());

		// Saving P1 again over its own orgs is not refused.
		assertEquals(emptyList(), execute("save", first));
	}

	@Test
	public void saveClearsResultsOfStoredAndSavedOrganizations() throws Exception {
		execute("save", plan(201, "P1", "1", 1, 2));
		seed(1, 2, 3, 4);
		// Plan 201 was stored over orgs 1 and 2 and is now saved over 2 and 3, so orgs 1 to 3 are
		// cleared and org 4 keeps its flags.
		execute("save", plan(201, "P1", "1", 2, 3));
		assertEquals("1=0/0000 2=0/0000 3=0/0000 4=1/1111", tables());

		seed(1, 2, 3, 4);
		// A plan with no orgs clears nothing.
		execute("save", plan(202, "P2", "1"));
		assertEquals(FLAGGED, tables());

		DynamicObject withEmptyRow = plan(203, "P3", "1", 4);
		// A row with no e_org is skipped; even the second save of the same plan clears only org 4.
		withEmptyRow.getDynamicObjectCollection("entryentity").add(new DynamicObject());
		execute("save", withEmptyRow);
		execute("save", withEmptyRow);
		assertEquals("1=1/1111 2=1/1111 3=1/1111 4=0/0000", tables());
	}

	@Test
	public void saveAsksCashModuleToRecomputeAndQueuesARetryWhenItFails() throws Exception {
		// Success, failure, null and a thrown exception; only the first leaves the retry queue
		// empty.
		Object[] answers = {"{\"success\":true}", "{\"success\":false}", null, new IllegalStateException("cas is down")};
		for (Object answer : answers) {
			answerRuleDataDeal(answer);
			execute("save", plan(301, "P1", "1", 1));
			awaitBackgroundTask();
			assertEquals(1, ruleDataDealCalls.size());
			// The single argument is a list holding the plan ids as one string, here "[301]".
			assertArrayEquals(new Object[]{singletonList("[301]")}, ruleDataDealCalls.remove(0));
			// Each answer other than success queues one task that repeats the same call, with up
			// to 10 retries.
			assertEquals(answer == answers[0] ? "[]" : "[{\"appId\":\"cas\",\"cloudId\":\"fi\",\"maxRetryCount\":10,\"methodName\":\"ruleDataDeal\","
					+ "\"params\":[\"[301]\"],\"serviceName\":\"BankJournalDataDealServiceImpl\"}]", JSON.toJSONString(submittedTasks));
			submittedTasks.clear();
		}
	}

	@Test
	public void deleteClearsResultsOfDeletedPlansOrganizations() throws Exception {
		DynamicObject plan = plan(401, "P1", "1", 1, 2);
		execute("save", plan);
		// Reseed orgs 1 to 3 so that the clearing done by the delete shows.
		seed(1, 2, 3);
		assertEquals(emptyList(), execute("delete", plan));
		// Orgs 1 and 2 of the deleted plan are cleared; org 3, never held, keeps its flags.
		assertEquals("1=0/0000 2=0/0000 3=1/1111", tables());
		// With P1 gone, org 1 can be taken by a new enabled plan.
		assertEquals(emptyList(), execute("save", plan(402, "P2", "1", 1)));
	}
}

/*
 * Checks FilterUtil.filterData, which returns true when a captured change is dropped and false
 * when it passes on to the rule. Each test builds a rule with rule() and a before/after change
 * with change(), then varies one input: the rule state, its start time, the operation code or the
 * condition list.
 */
package com.drarenor.athena.cdme;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drarenor.athena.cdme.core.util.FilterUtil;
import com.drarenor.athena.cdme.repository.model.MonitorRuleCdcModel;

import java.time.LocalDateTime;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The rules by which a captured change reaches a CDC rule's action: state, start time, changed fields, conditions. */
class FilterUtilTest {

    /**
     * Builds a rule with a fixed id and category whose changeFields lists only qty, so an update
     * is judged on qty alone; the state, start time and JSON condition array come from the caller.
     */
    private static MonitorRuleCdcModel rule(String valid, LocalDateTime start, String conditions) {
        MonitorRuleCdcModel rule = new MonitorRuleCdcModel();
        rule.setRuleId("r1");
        rule.setCategory("CDC");
        rule.setValid(valid);
        rule.setStartTime(start);
        rule.setChangeFields("[{\"name\":\"qty\"}]");
        rule.setFilterCondition(conditions);
        return rule;
    }

    /**
     * Status is the same before and after, so only qty can differ; change(2, 2, "open") is a
     * change that touches no watched field.
     */
    private static JSONObject change(int qtyBefore, int qtyAfter, String status) {
        return JSON.parseObject("{\"before\":{\"qty\":" + qtyBefore + ",\"status\":\"" + status + "\"},\"after\":{\"qty\":" + qtyAfter
                + ",\"status\":\"" + status + "\"}}");
    }

    @Test
    void onlyAnEnabledRuleThatHasStartedTakesChanges() {
        // A start one day back keeps the start-time check out of the way, so the state alone
        // decides the first two asserts; the third uses an enabled rule that starts tomorrow, and
        // it is dropped.
        LocalDateTime past = LocalDateTime.now().minusDays(1);
        assertFalse(FilterUtil.filterData(change(1, 2, "open"), "c", rule("ENABLED", past, "[]")));
        assertTrue(FilterUtil.filterData(change(1, 2, "open"), "c", rule("DISABLED", past, "[]")));
        assertTrue(FilterUtil.filterData(change(1, 2, "open"), "c", rule("ENABLED", LocalDateTime.now().plusDays(1), "[]")));
    }

    @Test
    void anUpdateCountsOnlyWhenAWatchedFieldChanged() {
        MonitorRuleCdcModel rule = rule("ENABLED", LocalDateTime.now().minusDays(1), "[]");
        // With operation u, qty going from 2 to 2 changes nothing watched, so the change is
        // dropped (true); going from 1 to 2 passes (false).
        assertTrue(FilterUtil.filterData(change(2, 2, "open"), "u", rule));
        assertFalse(FilterUtil.filterData(change(1, 2, "open"), "u", rule));
    }

    @Test
    void everyConditionMustHold() {
        MonitorRuleCdcModel rule = rule("ENABLED", LocalDateTime.now().minusDays(1),
                "[{\"left\":\"status\",\"op\":\"EQUAL\",\"right\":\"open\"},{\"left\":\"qty\",\"op\":\"IS_NOT_NULL\"}]");
        // Both conditions must hold: status open with qty present passes (false), while status
        // closed fails EQUAL and is dropped (true).
        assertFalse(FilterUtil.filterData(change(1, 2, "open"), "c", rule));
        assertTrue(FilterUtil.filterData(change(1, 2, "closed"), "c", rule));
        // The same rule object gets new conditions; NOT_EQUAL open against status open fails, so
        // the change is dropped.
        rule.setFilterCondition("[{\"left\":\"status\",\"op\":\"NOT_EQUAL\",\"right\":\"open\"}]");
        assertTrue(FilterUtil.filterData(change(1, 2, "open"), "c", rule));
    }
}

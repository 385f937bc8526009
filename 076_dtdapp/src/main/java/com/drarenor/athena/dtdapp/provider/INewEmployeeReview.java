/*
 * Declares twelve EAI services for reviewing new employees: two detail lookups, eight
 * monthly-report queries (employment date, task-card completion, on-duty situation, retention,
 * score, check-and-accept, acceptance rating and report detail), one status update and one
 * statistics update. Each takes a string-keyed parameter map and a raw body string and returns a
 * DWEAIResult. The interface holds no state and fixes no call order.
 */
package com.drarenor.athena.dtdapp.provider;

import com.drarenor.app.service.DWEAIResult;
import com.drarenor.app.service.DWService;
import com.drarenor.app.service.eai.EAIService;

import java.util.Map;

public interface INewEmployeeReview extends DWService {
    /**
     * Its id uses the plural new.employees form, while the next method's id uses the singular
     * new.employee and adds .one; the two ids differ in more than a suffix, so copy them exactly.
     */
    @EAIService(
            id = "dtdapp.new.employees.review.info.get"
    )
    DWEAIResult getNewEmployeeReviewDetail(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.new.employee.review.info.one.get"
    )
    DWEAIResult getNewEmployeeReviewDetailOne(Map<String, String> queryMap, String body) throws Exception;

    /**
     * From here on the ids sit under the dtdapp.newcomer prefix rather than new.employee(s).
     */
    @EAIService(
            id = "dtdapp.newcomer.employment.date.get"
    )
    DWEAIResult getNewEmployeeReviewMonthlyReportDate(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.newcomer.task.card.completion.status.get"
    )
    DWEAIResult getNewEmployeeReviewMonthlyReportTaskCardCompletionStatus(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.newcomer.on.duty.situation.get"
    )
    DWEAIResult getNewEmployeeReviewMonthlyReportOnDutySituation(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.newcomer.retention.situation.get"
    )
    DWEAIResult getNewEmployeeReviewMonthlyReportRetentionSituation(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.newcomer.score.get"
    )
    DWEAIResult getNewEmployeeReviewMonthlyReportScore(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.newcomer.check.and.accept.get"
    )
    DWEAIResult getNewEmployeeReviewMonthlyReportCheckAndAccept(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.newcomer.acceptance.rating.get"
    )
    DWEAIResult getNewEmployeeReviewMonthlyReportAcceptanceRating(Map<String, String> queryMap, String body) throws Exception;

    @EAIService(
            id = "dtdapp.newcomer.review.monthly.report.detail.get"
    )
    DWEAIResult getNewEmployeeReviewMonthlyReportDetail(Map<String, String> queryMap, String body) throws Exception;

    /**
     * Despite the get prefix in its name, its id ends in employee.status.update, so this entry is
     * bound to an update service.
     */
    @EAIService(
            id = "dtdapp.newcomer.employee.status.update"
    )
    DWEAIResult getNewEmployeeReviewStatusUpdate(Map<String, String> queryParams, String requestBody) throws Exception;

    /**
     * Shares the queryParams/requestBody parameter names with the status update, while the query
     * methods above name theirs queryMap/body.
     */
    @EAIService(
            id = "dtdapp.newcomer.statistics.update"
    )
    DWEAIResult updateNewcomerStatistics(Map<String, String> queryParams, String requestBody) throws Exception;
}

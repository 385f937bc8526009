/*
 * Holds one new-employee review record as a flat set of mutable fields. Lombok generates the
 * accessors, equals, hashCode and toString from those fields. Fields are grouped by a shared
 * period prefix or suffix (one_week, two_week, one_month, two_month, three_month), and each period
 * repeats the same goal, deviation and rating shapes. A final outcome section, audit strings and
 * two nested lists follow. Nothing here validates or links the groups, so callers set and read
 * each field on its own.
 */
package com.drarenor.athena.dtdapp.pojo.vo.newemployeereview;

import com.drarenor.athena.dtdapp.pojo.vo.FileInfoData;
import lombok.Data;

import java.util.List;

/**
 * The field names keep their underscores in the generated accessors, for example getOwner_emp_no,
 * and for the Boolean wrapper is_edit the getter is getIs_edit. Any binding or mapping by accessor
 * name must use these exact forms.
 */
@Data
public class NewEmployeeReviewInfoVO {

    /**
     * Identifier of the review record as a whole, kept apart from the per-period detail ids
     * further down.
     */
    private Long new_employees_review_detail_id;

    private String owner_emp_no;

    private String owner_emp_name;

    private String owner_emp_email;

    private String owner_dept_no;

    private String owner_dept_name;

    private String job_title;

    private String job_level;

    private String employee_status;

    private String tutor_name;

    private String tutor_no;

    private String tutor_email;

    private String manager_name;

    private String manager_no;

    private String manager_email;

    private String employee_attribute;

    /**
     * Kept as a String, so no date parsing or format check happens in this class.
     */
    private String employment_date;

    /**
     * Boxed Boolean flags can be true, false or null when never set, so unboxing an unset one into
     * a primitive throws NullPointerException.
     */
    private Boolean is_arrange_tutoring;

    private Boolean is_get_training_materials;

    private Boolean is_apply_account;

    private Boolean is_join_work_group;

    private Boolean is_download_tool;

    private Boolean is_introduction_by_mentor;

    private String one_week_trial_period_goal;

    private String one_week_monthly_summary_plan;

    /**
     * Each deviation flag pairs with the reason String that follows it, but nothing ties the two
     * together, so a reason may be present while the flag is false or null.
     */
    private Boolean one_week_deviation_current_cycle;

    private String one_week_deviation_reason_current_cycle;

    private Boolean one_week_deviation_next_cycle;

    private String one_week_deviation_reason_next_cycle;

    private String one_week_help_needed;

    /**
     * Each period carries its own detail id, separate from the record-level id.
     */
    private Long one_week_new_employees_review_detail_id;

    /**
     * These four checks appear only in the one-week group and have no counterpart in the later
     * periods.
     */
    private Boolean one_week_is_familiar_with_process;

    private Boolean one_week_is_weekly_report_completed;

    private Boolean one_week_is_communicated_with_academy;

    private Boolean one_week_is_daily_progress_synced;

    private String two_week_trial_period_goal;

    private String two_week_monthly_summary_plan;

    private Boolean two_week_deviation_current_cycle;

    private String two_week_deviation_reason_current_cycle;

    private Boolean two_week_deviation_next_cycle;

    private String two_week_deviation_reason_next_cycle;

    private String two_week_help_needed;

    private Long two_week_new_employees_review_detail_id;

    private String one_month_trial_period_goal;

    private String one_month_monthly_summary_plan;

    private Boolean one_month_deviation_current_cycle;

    private String one_month_deviation_reason_current_cycle;

    private Boolean one_month_deviation_next_cycle;

    private String one_month_deviation_reason_next_cycle;

    private String one_month_help_needed;

    private Long one_month_new_employees_review_detail_id;

    private String two_month_trial_period_goal;

    private String two_month_monthly_summary_plan;

    private Boolean two_month_deviation_current_cycle;

    private String two_month_deviation_reason_current_cycle;

    private Boolean two_month_deviation_next_cycle;

    private String two_month_deviation_reason_next_cycle;

    private String two_month_help_needed;

    private Long two_month_new_employees_review_detail_id;

    private String three_month_trial_period_goal;

    private String three_month_monthly_summary_plan;

    private Boolean three_month_deviation_current_cycle;

    private String three_month_deviation_reason_current_cycle;

    private Boolean three_month_deviation_next_cycle;

    private String three_month_deviation_reason_next_cycle;

    private String three_month_help_needed;

    private Long three_month_new_employees_review_detail_id;


    /**
     * From here each period repeats a rating block: rating, key events, explanation, key-event
     * rating, overall rating, attachment and suggested goal plan.
     */
    private Integer rating_one_week;

    private String key_events_one_week;

    private String rating_one_week_explanation;

    private Integer key_rating_events_one_week;

    /**
     * Integer ratings default to null, and no relation between a period's partial ratings and its
     * overall value is computed or enforced here.
     */
    private Integer rating_one_week_all;

    private FileInfoData attachment_one_week;

    private String goal_plan_suggested_one_week;

    private Integer rating_two_week;

    private String key_events_two_week;

    private String rating_two_week_explanation;

    private Integer key_rating_events_two_week;

    private Integer rating_two_week_all;

    private FileInfoData attachment_two_week;

    private String goal_plan_suggested_two_week;

    private Integer rating_one_month;

    private String rating_one_month_explanation;

    private Integer key_rating_events_one_month;

    private Integer rating_one_month_all;

    private String key_events_one_month;

    private FileInfoData attachment_one_month;

    private String goal_plan_suggested_one_month;

    private Integer rating_two_month;

    private String rating_two_month_explanation;

    private Integer key_rating_events_two_month;

    private Integer rating_two_month_all;

    private String key_events_two_month;

    private FileInfoData attachment_two_month;

    private String goal_plan_suggested_two_month;

    private Integer rating_three_month;

    private String rating_three_month_explanation;

    private Integer key_rating_events_three_month;

    private Integer rating_three_month_all;

    private String key_events_three_month;

    private FileInfoData attachment_three_month;

    private String goal_plan_suggested_three_month;

    private String evaluation_id;

    private Integer acceptance_score;

    /**
     * Held as a String, so any retain decision is compared as text.
     */
    private String is_retainable;

    private FileInfoData attachment;

    private String reason_for_not_retaining;

    private Boolean is_card_issued;

    private String create_by;

    private String create_time;

    private String update_by;

    private String update_time;

    /**
     * Both lists start as null and are not initialized here, so callers must handle null as well
     * as empty.
     */
    private List<ProbationaryPeriodGoalsVO> probationary_period_goals;

    private List<ProbationaryPeriodPlanVO> probationary_period_plan;

    private String new_employee_status;

    private String probationary_period_term;

    /**
     * Only field with an initializer, so a new instance reports false here while every other field
     * starts null.
     */
    private Boolean is_edit = false;

    private String current_score_status;


}

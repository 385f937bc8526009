/*
 * Holds the figures for a new-employee review summary: a company total, and for each category a
 * count, a proportion as BigDecimal and a list of strings. It has no logic of its own. Lombok
 * generates its accessors, equals, hashCode and toString, so whichever code builds it must set
 * every value.
 */
package com.drarenor.athena.dtdapp.pojo.vo.newemployeereview;

import lombok.Data;
import lombok.ToString;

import java.math.BigDecimal;
import java.util.List;

@Data
@ToString
public class NewEmployeeReviewProportionVO {

    /*新员工邮箱*/
    private String email;

    /*本公司总人数*/
    private Integer total;

    /*试用期在职新进员工*/
    private Integer probation_new_employee_sum;
    /**
     * Pairs with the count above. Nothing here keeps the list size equal to the count, so the code
     * filling this object must keep them consistent.
     */
    private List<String> probation_new_employeeS;

    /*1周考核完成数*/
    private Integer one_week_sum;
    /**
     * No scale or rounding is fixed here; the setter stores whatever BigDecimal it receives.
     */
    private BigDecimal one_week_proportion;
    private List<String> one_week_employeeS;

    /*2周考核完成数*/
    private Integer two_week_sum;
    private BigDecimal two_week_proportion;
    private List<String> two_week_employeeS;

    /*2周-1月考核完成数*/
    private Integer two_week_to_one_month;
    private BigDecimal two_week_to_one_month_proportion;
    private List<String> two_week_to_one_month_employeeS;

    /*1月考核完成数*/
    private Integer one_month_sum;
    private BigDecimal one_month_proportion;
    private List<String> one_month_employeeS;

    /*将进入考核数量*/
    private Integer will_entry_sum;
    private BigDecimal will_entry_proportion;
    private List<String> will_entry_employeeS;

    /*逾期未完成的任务数量*/
    private Integer overdue_task;
    private BigDecimal overdue_proportion;
    private List<String> overdue_employeeS;

    /*已离职的新进员工数*/
    private Integer depart;
    private BigDecimal depart_proportion;
    private List<String> depart_employeeS;

    /*带教打分在6以下员工数*/
    private Integer teaching_rating_6;
    private BigDecimal teaching_rating_6_proportion;
    private List<String> teaching_rating_6_employeeS;

    /*带教打分在7-8员工数*/
    private Integer teaching_rating_7_8;
    private BigDecimal teaching_rating_7_8_proportion;
    private List<String> teaching_rating_7_8_employeeS;

    /*带教打分在9-10员工数*/
    private Integer teaching_ration_9_10;
    private BigDecimal teaching_ration_9_10_proportion;
    /**
     * The count and proportion fields are spelled ration while this list uses rating, so their
     * accessors differ too, such as getTeaching_ration_9_10 versus
     * getTeaching_rating_9_10_employeeS.
     */
    private List<String> teaching_rating_9_10_employeeS;

    /*带教人与新进员工比值大于10人*/
    private Integer teaching_more_than_10;
    private BigDecimal teaching_more_than_10_proportion;
    private List<String> teaching_more_than_10_employeeS;

    /*不愿意提交结业报告数量*/
    private Integer acceptance_report;
    private BigDecimal acceptance_report_proportion;
    private List<String> acceptance_report_employeeS;

    /*转正考核结果提交者数量*/
    private Integer formal_employees;
    private BigDecimal formal_employees_proportion;
    private List<String> formal_employees_employeeS;

    /*未填写转正考核结果数量*/
    private Integer no_number_of_permanent_employees;
    private BigDecimal no_number_of_permanent_employees_proportion;
    /**
     * Last of the per-category triples. The combined teaching-score fields after it are grouped by
     * kind instead: counts, then proportions, then lists.
     */
    private List<String> no_number_of_permanent_employees_employeeS;

    /*带教综合具体打分 <6 总数*/
    private Integer total_teaching_rating_6;
    /*带教综合具体打分 7-8 总数*/
    private Integer total_teaching_rating_7_8;
    /*带教综合具体打分 9-10 总数*/
    private Integer total_teaching_rating_9_10;

    /*带教综合具体打分 <6 总数比例*/
    private BigDecimal total_teaching_rating_6_proportion;
    /*带教综合具体打分 7-8 总数比例*/
    private BigDecimal total_teaching_rating_7_8_proportion;
    /*带教综合具体打分 9-10 总数比例*/
    private BigDecimal total_teaching_rating_9_10_proportion;

    /*带教综合具体打分 <6 名单*/
    private List<String> total_teaching_rating_6_employeeS;
    /*带教综合具体打分 7-8 名单*/
    private List<String> total_teaching_rating_7_8_employeeS;
    /*带教综合具体打分 9-10 名单*/
    private List<String> total_teaching_rating_9_10_employeeS;
}

/*
 * Maps one row of the new_employees_review_proportion table through MyBatis-Plus, and Lombok's
 * @Data supplies the accessors, equals, hashCode and toString. Most review metrics come in groups
 * sharing a stem: an Integer head count, a BigDecimal proportion, and a String holding the
 * matching employees. Nothing in the class derives one from another, so a caller that changes a
 * count must set its proportion and employee string too, or the row goes out of step. Chained
 * setters let a caller fill the whole row in one expression.
 */
package com.drarenor.athena.dtdapp.pojo.entity.newemployeereview;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;

import java.math.BigDecimal;
import java.sql.Date;

import lombok.Data;
import lombok.experimental.Accessors;
import org.springframework.format.annotation.DateTimeFormat;

@Data
@Accessors(chain = true)
@TableName("new_employees_review_proportion")
public class NewEmployeeReviewProportion {

    /**
     * IdType.AUTO leaves the key to the database's auto-increment, so id should stay null before
     * an insert. MyBatis-Plus writes the generated key back into this field afterwards.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    private Integer probation_new_employee_sum;

    private Integer total;

    private Integer year;
    // 日期
    @DateTimeFormat(pattern = "yyyy-MM-dd")
    private Date date;
    // 1 周考核人数
    private Integer one_week_sum;
    // 1周课程占比
    private BigDecimal one_week_proportion;
    // 2周考核人数
    private Integer two_week_sum;
    //　2周课程占比
    private BigDecimal two_week_proportion;
    // 考核1个月人数
    private Integer two_week_to_one_month;
    // 考核1个月课程占比
    private BigDecimal two_week_to_one_month_proportion;
    // 大于等于1个月人数
    private Integer one_month_sum;
    // 大于等于1个月课程占比
    private BigDecimal one_month_proportion;
    // 即将入职人数
    private Integer will_entry_sum;
    // 即将入职占比
    private BigDecimal will_entry_proportion;
    // 逾期未完成人数
    private Integer overdue_task;
    // 逾期未完成占比
    private BigDecimal overdue_proportion;

    // 转部门人数
    private Integer depart;

    // 转部门占比
    private BigDecimal depart_proportion;

    // 试教不合格人数
    private Integer teaching_rating_6;
    // 试教不合格占比
    private BigDecimal teaching_rating_6_proportion;
    // 试教可上岗等级人数
    private Integer teaching_rating_7_8;
    // 试教可上岗等级占比
    private BigDecimal teaching_rating_7_8_proportion;
    // 试教良好等级人数
    private Integer teaching_ration_9_10;
    // 试教良好等级占比
    private BigDecimal teaching_ration_9_10_proportion;
    // 课程大于10次人数
    private Integer teaching_more_than_10;
    // 课程大于10次占比
    private BigDecimal teaching_more_than_10_proportion;
    // 已上传验收报告人数
    private Integer acceptance_report;
    // 已上传验收报告占比
    private BigDecimal acceptance_report_proportion;
    // 已转正式人员
    private Integer formal_employees;
    // 已转正式人员占比
    private BigDecimal formal_employees_proportion;
    // 未编码人员
    private Integer no_number_of_permanent_employees;
    // 未编码人员占比
    private BigDecimal no_number_of_permanent_employees_proportion;

    // 累计试教不合格人数
    private Integer total_teaching_rating_6;
    // 累计试教可上岗等级人数
    private Integer total_teaching_rating_7_8;
    // 累计试教良好等级人数
    private Integer total_teaching_rating_9_10;

    // 累计试教不合格人数占比
    private BigDecimal total_teaching_rating_6_proportion;
    // 累计试教可上岗等级占比
    private BigDecimal total_teaching_rating_7_8_proportion;
    // 累计试教良好等级占比
    private BigDecimal total_teaching_rating_9_10_proportion;


    private String create_by;

    /**
     * The type is fully qualified because the simple name Date already means the imported
     * java.sql.Date used by the date field. java.util.Date keeps the time of day, while
     * java.sql.Date is meant for a calendar date only.
     */
    private java.util.Date create_time;

    private String update_by;

    /**
     * This has the same java.util.Date type as create_time for the same reason. Keep the two audit
     * fields alike when changing either one.
     */
    private java.util.Date update_time;

    private Long tenantsid;

    // 试用新员工人员
    private String probation_new_employees;

    // 一周考核人员
    private String one_week_employees;

    // 两周考核人员
    private String two_week_employees;

    // 考核一个月人
    private String two_week_to_one_month_employees;

    // 大于等于一个月人
    private String one_month_employees;

    // 即将入职人员
    private String will_entry_employees;

    // 逾期未完成人员
    private String overdue_employees;

    // 转部门人
    private String depart_employees;

    // 试教不及格人员
    private String teaching_rating_6_employees;

    // 试教可上岗等级人员
    private String teaching_rating_7_8_employees;

    // 试教良好等级人员
    private String teaching_rating_9_10_employees;

    // 课程大于10的人员
    private String teaching_more_than_10_employees;

    // 已上传验收报告的人员
    private String acceptance_report_employees;

    // 已转正式人员
    private String formal_employees_employees;

    // 未编码人员
    private String no_number_of_permanent_employees_employees;

    // 累计试教不合格人员
    private String total_teaching_rating_6_employees;

    // 累计试教可上岗等级人员
    private String total_teaching_rating_7_8_employees;

    // 累计试教良好等级人员
    private String total_teaching_rating_9_10_employees;

}

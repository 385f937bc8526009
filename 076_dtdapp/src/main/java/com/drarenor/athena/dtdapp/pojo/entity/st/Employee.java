/*
 * Holds one row of the st_employee table as a MyBatis-Plus entity, with Lombok generating
 * accessors, equals, hashCode and toString.
 */
package com.drarenor.athena.dtdapp.pojo.entity.st;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;

@Data
@Accessors(chain = true)
@TableName("st_employee")
public class Employee {
    /**
     * AUTO leaves the key to the database's auto-increment, and MyBatis-Plus copies the generated
     * value back here after an insert.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    private String employee_no;
    private String employee_name;
    private String email;
    private String org_no;
    /**
     * This is a wrapper type, so an unset value stays null rather than false.
     */
    private Boolean need_report_work;
    private String area;
    private String report_frequency;
    private String status;
    private String employee_attributes;
    private String title;
    private Date quitDate;
    private String type;
    private String stronghold;
    private String job_position;
    private String create_by;
    private Date create_time;
    private String update_by;
    private Date update_time;
    private Long tenantsid;
    private String approval_no;
}

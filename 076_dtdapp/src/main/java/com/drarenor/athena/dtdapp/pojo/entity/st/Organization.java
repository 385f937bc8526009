/*
 * Holds one row of the st_organization table as a MyBatis-Plus entity, with Lombok generating
 * accessors and chainable setters.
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
@TableName("st_organization")
public class Organization {
    /**
     * The database's auto-increment assigns this key on insert, and MyBatis-Plus then copies it
     * back into the object.
     */
    @TableId(type = IdType.AUTO)
    private Long id;
    private String org_no;
    private String org_name;
    private String org_level_id;
    private String org_level;
    private String super_org_no;
    private String org_supervisor_id;
    private String org_supervisor;
    private String status;
    private String corp_id;
    private String corp_name;
    /**
     * These are Integer wrappers, so an unset value stays null instead of defaulting to zero as an
     * int would.
     */
    private Integer type;
    private Integer empCount;
    private Integer empEnabled;
    private String create_by;
    private Date create_time;
    private String update_by;
    private Date update_time;
    private Long tenantsid;

}

/*
 * Holds a project for display: code, name, type, management status, creator and updater with
 * times, tenant id, its products, participants and leader's name and id. It extends no entity, so
 * every field is declared here.
 */
package com.drarenor.athena.dtdapp.pojo.vo.st;

import com.drarenor.athena.dtdapp.pojo.dto.st.ProjectEmployeeRelationDTO;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;
import java.util.List;

/**
 * Chained accessors make each setter return this, so a view can be built in one expression.
 */
@Data
@Accessors(chain = true)
public class ProjectVO {

    /**
     * ID
     */
    private Long id;

    /**
     * 项目id
     */
    private String project_code;

    /**
     * 项目名
     */
    private String project_name;

    /**
     * 项目分类
     */
    private String project_type;

    /**
     * 管理情况
     */
    private String manage_status;

    /**
     * 创建人
     */
    private String create_by;

    /**
     * 创建时间
     */
    private Date create_time;

    /**
     * 更新人
     */
    private String update_by;

    /**
     * 更新时间
     */
    private Date update_time;

    /**
     * 租户id
     */
    private Long tenantsid;

    /**
     * 产品列表
     */
    private List<ProductVO> product;

    /**
     * 项目参与成员
     */
    private List<ProjectEmployeeRelationDTO> project_participants;

    /**
     * 项目负责人名称
     */
    private String project_leader;

    /**
     * 项目负责人id
     */
    private String project_leader_id;
}

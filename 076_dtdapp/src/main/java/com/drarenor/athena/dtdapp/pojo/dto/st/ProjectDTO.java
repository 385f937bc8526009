/*
 * Bundles one project's own columns (code, name, type, management status, audit fields, tenant id)
 * with its target products, its participants, the whole Project entity and the leader's name and
 * id. Lombok generates the accessors, and the chained option makes each setter return this, so
 * several fields can be filled in one expression.
 */
package com.drarenor.athena.dtdapp.pojo.dto.st;

import com.drarenor.athena.dtdapp.pojo.entity.st.Project;
import com.drarenor.athena.dtdapp.pojo.vo.st.ProductVO;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Date;
import java.util.List;

@Data
@Accessors(chain = true)
public class ProjectDTO {

    /**
     * 专案id
     */
    private Long id;
    /**
     * 专案编号
     */
    private String project_code;
    /**
     * 专案名称
     */
    private String project_name;
    /**
     * 专案类型
     */
    private String project_type;
    /**
     * 管制状态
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
     * 租户唯一标识
     */
    private Long tenantsid;

    /**
     * 专案的目标
     */
    private List<ProductVO> product;
    /**
     * 专案成员
     */
    private List<ProjectEmployeeRelationDTO> project_participants;
    /**
     * 专案
     */
    private Project project;

    /**
     * 专案负责人
     */
    private String project_leader;

    /**
     * 专案负责人id
     */
    private String project_leader_id;

}

/*
 * MyBatis-Plus entity for t_template_bench mirroring JobBench without needDetermineHidden: name,
 * parent id, template id, label index, tenant, and audit and delete fields.
 */
package com.drarenor.athena.semc.entity.temp;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.io.Serializable;
import java.util.List;

@TableName("t_template_bench")
@Data
public class TemplateBench implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableId(type = IdType.AUTO)
    private Long id;

    /**
     * Self-typed list, so entries nest, with TemplateBenchCustom items held separately in jobList.
     */
    private List<TemplateBench> laneList;

    private List<TemplateBenchCustom> jobList;

    private String createTime;

    private String modifyTime;

    private String createUserId;

    private String modifyUserId;

    private String delTime;

    private Integer delFlag;

    private String delUserId;

    private String name;

    private Long parentId;

    private Long templateId;

    private Integer labelIndex;

    private String tenantId;
}

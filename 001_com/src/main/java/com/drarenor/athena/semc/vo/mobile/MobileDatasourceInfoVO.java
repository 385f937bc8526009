/*
 * Serializable view object describing a mobile data source: its display data, its classification
 * and type, the application it links to, audit fields, and job and integration settings. Lombok
 * generates the accessors, equals/hashCode, toString and both constructors. The AutoMapper
 * annotation generates the mapping from this class to MobileDatasourceInfo.
 */
package com.drarenor.athena.semc.vo.mobile;

import com.drarenor.athena.semc.entity.mobile.MobileDatasourceInfo;

import io.github.linpeilie.annotations.AutoMapper;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@AutoMapper(target = MobileDatasourceInfo.class)
public class MobileDatasourceInfoVO implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized instances readable after recompiling, as long as
     * the field changes stay compatible.
     */
    private static final long serialVersionUID = 8948094675365734665L;

    private Long id;

    /**
     * 数据源名称
     */
    private String name;

    /**
     * 图标
     */
    private String icon;

    /**
     * 图标路径
     */
    private String iconUrl;

    /**
     * 图标类型
     */
    private Integer iconType;

    /**
     * 状态
     */
    private Integer status;
    /**
     * 类型id
     */
    private Long classificationId;

    /**
     * 所属类别
     */
    private String classificationName;

    /**
     * 类型
     */
    private Integer type;

    /**
     * 类型名称
     */
    private String typeName;

    /**
     * 描述
     */
    private String remarks;


    private String applicationPrimaryId;


    /**
     *  应用编码
     */
    private String appCode;

    /**
     * 应用来源
     */
    private Integer applicationSource;

    /**
     * 应用来源描述
     */
    private String applicationSourceName;

    /**
     * 创建时间
     */
    protected String createTime;

    /**
     * 修改时间
     */
    protected String modifyTime;


    /**
     * 创建人ID
     */
    protected String createUserId;

    /**
     * 更新人ID
     */
    protected String modifyUserId;

    /**
     * 是否集成JOB
     */
    private Integer isJob;

    private String callBackUrl;

    private String registerUrl;

    private String workCode;

    private String workName;

    private String modifyUserName;

    private String createUserName;

    private String applicationConfig;

    private Integer specialSign;

    private String iamApplicationId;

    private String iamModuleId;

    private String iamWorkId;

    /**
     * authFlag is TRUE only after no-args construction; the all-args constructor sets it to
     * whatever is passed, including null.
     */
    private Boolean authFlag = Boolean.TRUE;

    /**
     * isAdd is a primitive int, so it defaults to 0 and is never null, unlike the Integer flags
     * above.
     */
    private int isAdd;
}

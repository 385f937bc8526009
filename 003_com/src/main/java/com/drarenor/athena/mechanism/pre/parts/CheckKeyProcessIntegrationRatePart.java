/*
 * Configures a key-process integration rate check: three variables locate the primary key and each
 * integration item's key and value, while parameters supply the rate, the process-to-material
 * mapping and an activation switch.
 */
package com.drarenor.athena.mechanism.pre.parts;

import com.drarenor.athena.mechanism.common.MechanismVariable;
import com.drarenor.athena.mechanism.pre.MechanismPart;
import com.drarenor.athena.mechanism.pre.config.MechanismPartParam;
import lombok.Data;

@Data
public class CheckKeyProcessIntegrationRatePart extends MechanismPart {

    /**
     * 主键值变量
     */
    private MechanismVariable primaryKeyPath;
    /**
     * 整合值键变量
     */
    private MechanismVariable valueItemKeyPath;
    /**
     * 整合值值变量
     */
    private MechanismVariable valueItemValuePath;
    /**
     * 整合率设定
     */
    private MechanismPartParam rate;
    /**
     * 制程物料关系设定
     */
    private MechanismPartParam processMaterialMapping;
    /**
     * 激活开关
     */
    private MechanismPartParam switchParam;


}

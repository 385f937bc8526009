package com.drarenor.athena.knowledgegraph.domain.targets;

import lombok.Data;

/**
 * 树状层级
 * 企业、大类、专项、目标、任务
 * 企业、集团/部门/子公司、大类、专项、目标、任务
 **/
@Data
public class TreeLevel {

    /**
     * 0:客户层级
     */
    public static final String LEVEL0 = "LEVEL_0";

    /**
     * 1:大类层级
     */
    public static final String LEVEL1 = "LEVEL_1";

    /**
     * 2:专项层级
     */
    public static final String LEVEL2 = "LEVEL_2";

    /**
     * 3:目标层级
     */
    public static final String LEVEL3 = "LEVEL_3";

    /**
     * 4:任务层级
     * 目标-任务
     * 目标-应用-任务
     * 目标-节点-任务
     */
    public static final String LEVEL4 = "LEVEL_4";

    /**
     * 自定义2-5层级数据
     */
    public static final String CUSTOMIZED = "CUSTOMIZED";

}

package com.drarenor.athena.datamap.povo.monitorrule;

import com.drarenor.athena.kg.domain.DomainEntity;
import lombok.Data;

import java.util.List;

/**
 * The objectType and source codes are held as strings, not numbers, so they are compared as text.
 */
@Data
public class BkInfo2 extends DomainEntity {
    //对象类别 1.全局 2.实例
    private String objectType;
    // 对象值
    private String objectValue;
    // 来源 1：Neo4j 2：DW模型
    private String source;
    //实体类
    private String entity_name;
    //bk内容
    private String bkConcat;
    //bk字段
    private List<BkField2> bk;
    //规则id
    private String ruleId;
    //规则内容
    private Object rule;
    //任务模板id
    private String task_tmp_id;

}

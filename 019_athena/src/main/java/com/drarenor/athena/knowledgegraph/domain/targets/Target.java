/*
 * Maps one document in the MongoDB "target" collection, holding an indicator's display and rule
 * attributes such as name, trend, unit, precision, tooltip text, target expression, warning stage,
 * owners, enabled flag and type. Lombok generates the accessors, builder and constructors.
 * Equality ignores the LanguageEntity fields because callSuper is false. periodKey and value are
 * @Transient, so they are never written to or read from the collection.
 */
package com.drarenor.athena.knowledgegraph.domain.targets;

import com.drarenor.athena.knowledgegraph.domain.common.LanguageEntity;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 對應前端 target.json
 */
@EqualsAndHashCode(callSuper = false)
@ToString
@Builder
@AllArgsConstructor
@NoArgsConstructor
@Getter
@Setter
@Document(collection = "target")
public class Target extends LanguageEntity {

    @Id
    private String objectId;

    private String tenantId;

    //指標編號
    private String id;

    // db紀錄的是月 / 年
    @Transient
    private String periodKey;
    // db紀錄的是 202010 / 2020
    @Transient
    private String value;

    //指標名稱
    private String name;

    //指標趨勢 up / down ...
    private String tendency;

    //指標趨勢名稱
    private String tendencyName;

    //日期格式
    private String period;

    //單位 棵 / 件 ...
    private String unit;

    //精度
    private String precision;

    //描述，給 tooltip 用的
    private String description;

    //目標 : 依節點而定，例如 >= 80%、< 100000 件、...
    private String target;

    //預警階段
    private String warningStage;

    //負責人
    private List<String> personInCharge;

    //是否是啟用的節點
    private Boolean enabled;

    // 僅用於外部api傳入
    private String code;

    // 指標類型
    private String type;

}

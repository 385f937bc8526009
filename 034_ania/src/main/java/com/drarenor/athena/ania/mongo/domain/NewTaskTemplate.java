/*
 * Mongo document in the newTaskTemplate collection for one task within a larger template. It holds
 * the task's order, type, optional next step, settings, input and output elements, button values,
 * creator, per-language text and data features. getName(String) gives a localized display name by
 * reading the lang map and falling back to the plain name field.
 */
package com.drarenor.athena.ania.mongo.domain;

import com.drarenor.athena.ania.domain.template.DataElement;
import com.drarenor.athena.ania.domain.template.OutDataElement;
import com.drarenor.athena.ania.domain.template.TaskSet;

import io.swagger.annotations.ApiModelProperty;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;
import lombok.experimental.Accessors;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * With chain = true, the generated setters return this, so several fields can be set in one
 * expression.
 */
@Data
@Accessors(chain = true)
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Document("newTaskTemplate")
public class NewTaskTemplate {

    @Id
    /*
     * 任务模板Id
     */
    private String id;
    /*
     * 所属大模板id
     */
    private String templateId;
    /*
     * 任务编码
     */
    private String taskCode;
    /*
     * 任务名称
     */
    private String name;
    /*
     * 任务序号
     */
    private int taskOrder;
    /**
     * 任务类型
     */
    private int taskType;
    /**
     * 下一任务编号，可为空
     */
    private Integer nextStep;
    /*
     * 任务设定
     */
    private TaskSet taskSet;
    /*
     * 输入
     */
    private List<DataElement> inputElement;
    /*
     * 输出
     */
    private OutDataElement outElement;
    /*
     * 按钮值
     */
    private Map<String, String> buttonVal;
    /*
     * 创建者身份
     */
    private String creatorCode;
    /*
     * 多语言
     *  一层： 字段名，如 name
     *  二层： 语言
     *  值 : 该语言下的内容
     */
    @ApiModelProperty("多语言")
    private Map<String, Map<String, String>> lang;
    /*
     * 任务数据特征
     */
    @ApiModelProperty("数据特征")
    private List<Map<String, Object>> dataFeatures;

    @ApiModelProperty("用于数据特征")
    private Integer versionNumber;

    private Date createTime;

    private Date updateTime;

    /**
     * The name is looked up as lang["name"][langName]; when lang is null, has no "name" entry, or
     * lacks langName, the plain name is returned. For example, with lang {"name": {"en":
     * "Review"}}, getName("en") gives "Review" and getName("fr") gives name. A langName key that
     * is present with a null value returns null, not the fallback.
     */
    public String getName(String langName) {
        if (Objects.nonNull(this.lang) && this.lang.containsKey("name")) {
            Map<String, String> nameMap = this.lang.get("name");
            if (nameMap.containsKey(langName)) {
                return nameMap.get(langName);
            } else {
                return this.name;
            }
        } else {
            return this.name;
        }
    }
}

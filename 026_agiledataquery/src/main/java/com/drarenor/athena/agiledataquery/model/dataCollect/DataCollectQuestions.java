/*
 * Question entry kept inside data boards. Its hand-written equals and hashCode replace the ones
 * Lombok would generate and use only question, sceneCode, appCode and metricIdList, so two entries
 * that differ only in questionId, group, display or analysis fields count as the same question.
 */
package com.drarenor.athena.agiledataquery.model.dataCollect;

import java.util.List;
import java.util.Objects;

import lombok.Data;

@Data
public class DataCollectQuestions {

    /**
     * 提问
     */
    private String question;

    /**
     * 识别场景编号
     */
    private String sceneCode;
    /**
     * 应用编号
     */
    private String appCode;

    /**
     * 指标ID列表
     */
    private List<String> metricIdList;

    /**
     * groupId and groupValue start as empty strings and groupType as "user", so an instance whose
     * setters are never called still holds these values rather than null.
     */
    private String groupId = "";

    private String groupValue= "";

    private String groupType= "user";

    private Integer showType;

    private String snapshotId;

    private Object solutionStep;

    /**
     * 提问ID
     */
    private String questionId;

    /**
     * 数据集Id列表
     */
    private List<String> datasetIdList;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        DataCollectQuestions that = (DataCollectQuestions) o;
        // Objects.equals treats two nulls as equal, so two questions whose four fields are all
        // null match; metricIdList is compared element by element and in order.
        return Objects.equals(question, that.question)
                && Objects.equals(sceneCode, that.sceneCode)
                && Objects.equals(appCode, that.appCode)
                && Objects.equals(metricIdList, that.metricIdList);
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, so equal questions share a hash code
        // when used as keys of a HashMap or HashSet.
        return Objects.hash(question, sceneCode, appCode, metricIdList);
    }

    private Object filterAnalysis;

    private Object stepFilterAnalysis;

    private String chartTitle;
}

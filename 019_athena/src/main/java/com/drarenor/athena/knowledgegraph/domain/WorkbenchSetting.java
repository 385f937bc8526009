/*
 * Maps one MongoDB document in the workbenchSetting collection, which holds a tenant's settings of
 * one config type for one workbench page as two lists of conditions. Lombok generates accessors,
 * equals, hashCode and both constructors for every class here, and Spring Data stores the nested
 * classes as embedded subdocuments.
 */
package com.drarenor.athena.knowledgegraph.domain;

import com.drarenor.athena.knowledgegraph.enums.Dimensionality;
import com.drarenor.athena.knowledgegraph.enums.PointInTime;
import com.drarenor.athena.knowledgegraph.enums.SourceType;
import com.drarenor.athena.knowledgegraph.enums.WSConfigType;
import com.drarenor.athena.knowledgegraph.enums.WSPageCode;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "workbenchSetting")
@AllArgsConstructor
@NoArgsConstructor
@Data
public class WorkbenchSetting {
    /**
     * Spring Data maps this field to the document's _id.
     */
    @Id
    private String id;
    private String tenantId;
    private WSConfigType configType;
    private WSPageCode pageCode;
    private List<WSCondition> condition;
    /**
     * Stored apart from condition; this class keeps no link or consistency rule between the two
     * lists.
     */
    private List<WSCondition> defaultCondition;

    @Data
    @AllArgsConstructor
    @NoArgsConstructor
    public static class WSCondition {
        private String aliasName;
        private String aliasCode;
        private String dataType;
        private SourceType sourceType;
        private List<PointInTime> pointInTime;
        private List<Dimensionality> dimensionality;
        /**
         * Boolean wrappers may be null when a stored document lacks the flag, so unboxing them can
         * throw NullPointerException.
         */
        private Boolean defaultEffective;
        private Boolean enable;
        private Boolean defaultGroup;
        public Map<String, Map<String, String>> lang;
        private List<ConditionScope> conditionScope;

        @Data
        @AllArgsConstructor
        @NoArgsConstructor
        public static class ConditionScope {
            private String appCode;
            private String name;
            private String fieldCode;
            private String code;
            public Map<String, Map<String, String>> lang;
        }
    }

}

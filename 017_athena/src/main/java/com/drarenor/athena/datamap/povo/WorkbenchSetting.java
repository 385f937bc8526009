/*
 * Maps one tenant's workbench configuration for a page and config type to the MongoDB collection
 * workbenchSetting, holding current and default condition lists whose entries carry time points,
 * dimensions, flags, per-language labels and scopes. Lombok generates accessors plus empty and
 * all-field constructors, the latter taking fields in declaration order.
 */
package com.drarenor.athena.datamap.povo;

import com.drarenor.athena.datamap.enums.SourceType;
import com.drarenor.athena.datamap.enums.WSConfigType;
import com.drarenor.athena.datamap.enums.WSPageCode;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "workbenchSetting")
@NoArgsConstructor
@AllArgsConstructor
@Data
public class WorkbenchSetting {
    /**
     * Spring Data stores this field as the document's _id.
     */
    @Id
    private String id;
    private String tenantId;
    private WSConfigType configType;
    private WSPageCode pageCode;
    private List<WSCondition> condition;
    private List<WSCondition> defaultCondition;

    @NoArgsConstructor
    @AllArgsConstructor
    @Data
    public static class WSCondition{
        private String aliasName;
        private String aliasCode;
        private String dataType;
        private SourceType sourceType;
        private List<PointInTime> pointInTime;
        private List<Dimensionality> dimensionality;
        /**
         * These boxed Boolean flags stay null when a stored document lacks them, so unboxing them
         * needs a null check.
         */
        private Boolean defaultEffective;
        private Boolean enable;
        private Boolean defaultGroup;
        /**
         * lang is public, so it can be read directly as well as through the generated accessors.
         */
        public Map<String, Map<String, String>> lang;
        private List<ConditionScope> conditionScope;

        @NoArgsConstructor
        @AllArgsConstructor
        @Data
        public static class ConditionScope{
            private String appCode;
            private String name;
            private String fieldCode;
            private String code;
            public Map<String, Map<String, String>> lang;
        }
    }
}

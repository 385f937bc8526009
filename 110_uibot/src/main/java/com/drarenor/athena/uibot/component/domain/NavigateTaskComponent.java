/*
 * Grid column definition that holds a domain search parameter made of a domain type, a domain code
 * and a free-form settings map.
 */
package com.drarenor.athena.uibot.component.domain;

import lombok.Data;

import java.util.HashMap;

@Data
public class NavigateTaskComponent extends GridColumnDef {
    private DomainSearchParameter parameter;

    @Data
    public static class DomainSearchParameter {
        private String domainType;
        private String domainCode;
        private DomainSearch domainSearch;

        public static class DomainSearch extends HashMap<String, Object> {
            public String getMethod() {
                // Returns the "method" entry through toString, or null when the key is absent or
                // maps to null.
                return null != this.get("method") ? this.get("method").toString() : null;
            }
        }
    }
}

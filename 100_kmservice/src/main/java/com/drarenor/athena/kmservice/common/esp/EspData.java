/*
 * Lombok @Data bean describing one API; data_metadata nests its request and response shapes, and
 * description and remark are string-to-string maps.
 */
package com.drarenor.athena.kmservice.common.esp;

import java.util.Map;

import lombok.Data;

@Data
public class EspData {
    private String api_name;
    private String type;
    private String category;
    private String api_version;
    private String url;
    private Map<String,String> description;
    private Map<String,String> remark;
    private DataMetadata data_metadata;
}

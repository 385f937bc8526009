/*
 * Input for a publish run: product names, service names, a source marker and a version.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

import java.util.List;
import lombok.Data;

@Data
public class PublishRequest {
    private List<String> productList;
    private List<String> serviceNameList;
    private String createFrom;
    private String version;
}

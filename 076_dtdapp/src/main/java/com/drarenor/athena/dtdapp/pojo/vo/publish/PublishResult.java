/*
 * Publish outcome: the error scripts, kept as untyped objects.
 */
package com.drarenor.athena.dtdapp.pojo.vo.publish;

import java.util.List;
import lombok.Data;

@Data
public class PublishResult {
    /***
     * 错误的script
     */
    private List<Object> errorScripts;
}

/*
 * Base info for a designer entry: id, name, type, icon and status.
 */
package com.drarenor.athena.dto.assembly.designer;

import lombok.Data;

@Data
public class DesignerBaseInfoDTO {

    private String id;
    private String name;
    private String type;
    private String icon;
    private String status;
}

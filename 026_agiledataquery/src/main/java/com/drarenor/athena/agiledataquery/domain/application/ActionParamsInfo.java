/*
 * Carries one action's id, service, type, parameters, path, display and value members, product and
 * format, with Lombok-generated accessors.
 */
package com.drarenor.athena.agiledataquery.domain.application;

import com.drarenor.athena.agiledataquery.domain.ActionParam;
import lombok.Data;

import java.util.List;

@Data
public class ActionParamsInfo {
    private String actionId;
    private String serviceName;
    private String type;
    private List<ActionParam> actionParams;
    private String path;
    private String displayMember;
    private String valueMember;
    private String product;
    private String format;
    /**
     * Stays null until it is set.
     */
    private List<EnumData> enumList;

}

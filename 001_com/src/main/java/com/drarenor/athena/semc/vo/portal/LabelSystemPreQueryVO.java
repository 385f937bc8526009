/*
 * Serializable Lombok carrier for one label-system record: audit times and user ids and names kept
 * as strings, a Long id, a name, and Integer category, type and status values.
 */
package com.drarenor.athena.semc.vo.portal;

import lombok.Data;

import java.io.Serializable;

@Data
public class LabelSystemPreQueryVO implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Times are plain strings, so no date parsing or formatting happens in this class.
     */
    private String createTime;

    private String modifyTime;

    private String createUserId;

    private String modifyUserId;

    private Long id;

    private String name;

    private Integer dataCategory;

    private Integer dataType;

    private Integer validStatus;

    private Integer isEnableTrue;

    private Integer isUseData;

    private String createUserName;

    private String modifyUserName;
}

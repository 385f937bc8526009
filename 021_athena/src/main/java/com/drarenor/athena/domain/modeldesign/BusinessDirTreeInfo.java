/*
 * Holds one node of a business directory tree as a Lombok data object with a builder, both
 * constructors and setters that return this for chaining; child nodes nest in businessDirTree, so
 * a whole tree can be built or walked recursively.
 */
package com.drarenor.athena.domain.modeldesign;

import com.drarenor.athena.dto.action.MultiLanguageDTO;

import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.experimental.Accessors;

@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Accessors(chain = true)
public class BusinessDirTreeInfo {
    private String businessSubCode;

    private String businessSubName;

	private String serviceCode;
	
	private String modelId;

    private String businessCode;

    private String type;

    private String path;

    private String description;

    private String actionId;

    private Map<String, MultiLanguageDTO> lang;

    private int sort;

    private Date createDate;

    private Boolean defaultView;
    private Boolean autoGenerateFlag;
    private String modelType;

    private String viewType;

    private String eventType;

    private String category;

    private String triggerType;

    /**
     * Child nodes of the same type; Lombok still generates accessors for this package-private
     * field.
     */
    List<BusinessDirTreeInfo> businessDirTree;

    /**
     * FALSE holds only for the no-args constructor; the builder leaves it null unless set.
     */
    private Boolean isOther = Boolean.FALSE;

    private String actionType;

}

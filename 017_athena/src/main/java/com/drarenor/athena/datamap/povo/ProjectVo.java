/*
 * Project view object mapped to the MongoDB project collection. It adds to the inherited project
 * data a common-app flag, preset activity pages, and group, classification and effect fields.
 */
package com.drarenor.athena.datamap.povo;

import com.drarenor.athena.domain.core.Project;
import com.drarenor.athena.domain.core.view.PageView;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "project")
@Setter
@Getter
public class ProjectVo extends Project {

    private Boolean commonApp;

    private List<PageView> presetActivities;

    private String groupName;

    private String groupCode;

    private String groupSort;

    private String classifyName;

    private String classifyCode;

    private String effect;

}

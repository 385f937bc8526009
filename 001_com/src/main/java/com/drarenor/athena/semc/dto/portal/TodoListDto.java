package com.drarenor.athena.semc.dto.portal;

import com.drarenor.athena.semc.entity.portal.TodoList;
import com.fasterxml.jackson.annotation.JsonProperty;

import io.github.linpeilie.annotations.AutoMapper;

import lombok.Data;

import java.io.Serializable;

@Data
@AutoMapper(target = TodoList.class)
public class TodoListDto implements Serializable {
    private static final long serialVersionUID = 966867023071645835L;
    @JsonProperty("to_do_id")
    private String toDoId;
    @JsonProperty("to_do_url")
    private String toDoUrl;
    @JsonProperty("to_do_mobile_url")
    private String toDoMobileUrl;
    /**
     * Kept as a plain string; nothing in this class parses what it holds.
     */
    @JsonProperty("to_do_data")
    private String toDoData;
    @JsonProperty("to_do_owner")
    private String toDoOwner;
    @JsonProperty("mobile_main_title")
    private String mobileMainTitle;
    @JsonProperty("mobile_sub_title")
    private String mobileSubTitle;
    @JsonProperty("mobile_label")
    private String mobileLabel;
    @JsonProperty("account_id")
    private String accountId;

}

/*
 * Holds one app's to-do items and display field definitions; JsonProperty binds snake_case JSON
 * keys such as to_do_list to these fields.
 */
package com.drarenor.athena.semc.dto.portal;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class TodoReceiveDto implements Serializable {
    /**
     * A fixed id keeps Java-serialized forms readable across recompiles while the fields stay the
     * same.
     */
    private static final long serialVersionUID = 966867023071645835L;

    @JsonProperty("app_id_code")
    private String appIdCode;

    @JsonProperty("app_code")
    private String appCode;

    @JsonProperty("to_do_list")
    private List<TodoListDto> toDoList;

    @JsonProperty("display_field_list")
    private List<TodoFieldDto> displayFieldList;

}

package com.drarenor.athena.atdm.thememap.dto;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.Setter;

import java.util.List;

@Getter
@Setter
public class MetadataFieldDTO {
    private String data_name;

    /**
     * Boxed, so it stays null when never set, unlike is_array and is_businesskey, which default to
     * false.
     */
    private Boolean required;

    private String description;

    private String remark;

    private String api;

    private String is_datakey;

    // Lombok would drop the "is" prefix of this boolean, so the accessors are written out below
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean is_businesskey;

    private String data_type;

    private String precision;

    // Lombok would drop the "is" prefix of this boolean, so the accessors are written out below
    @Getter(AccessLevel.NONE)
    @Setter(AccessLevel.NONE)
    private boolean is_array;

    /**
     * Child fields of this same type, so one field can describe a nested structure to any depth.
     */
    private List<MetadataFieldDTO> field;

    public boolean isIs_array() {
        return is_array;
    }

    public void setIs_array(boolean is_array) {
        this.is_array = is_array;
    }

    public boolean isIs_businesskey() {
        return is_businesskey;
    }

    public void setIs_businesskey(boolean is_businesskey) {
        this.is_businesskey = is_businesskey;
    }
}

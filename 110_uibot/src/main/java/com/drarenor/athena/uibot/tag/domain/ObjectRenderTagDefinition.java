package com.drarenor.athena.uibot.tag.domain;

import lombok.Data;

@Data
public class ObjectRenderTagDefinition extends TagDefinition{
    public ObjectRenderTagDefinition(){
    }

    /**
     * Builds a new ObjectRenderTagDefinition so the copy keeps this runtime type, then lets
     * cloneValue fill in the inherited values.
     */
    @Override
    public TagDefinition clone() {
        ObjectRenderTagDefinition newTagDef = new ObjectRenderTagDefinition();
        this.cloneValue(newTagDef);
        return newTagDef;
    }
}

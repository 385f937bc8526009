/*
 * Calls putEnumKey on a plain ActionServiceImpl with a list of enum keys, and checks which field
 * of a metadata tree receives an enum key. A key applies only when its side and its field path
 * both match, and nested fields are reached by walking the children of an object.
 */
package com.drarenor.athena.athena_deployer_service.service.deploy.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.drarenor.athena.athena_deployer_service.domain.action.ApiDataFieldMetadataDTO;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * How ESP action enum keys are matched to request/response fields by their path.
 */
class ActionServiceImplTest {

    /**
     * Builds one metadata node; with no sub arguments List.of gives an empty child list, so a leaf
     * never has a null field list.
     */
    private static ApiDataFieldMetadataDTO field(String name, String type, ApiDataFieldMetadataDTO... sub) {
        ApiDataFieldMetadataDTO dto = new ApiDataFieldMetadataDTO();
        dto.setData_name(name);
        dto.setData_type(type);
        dto.setField(List.of(sub));
        return dto;
    }

    @Test
    void putsEnumKeysByFieldPath() {
        ActionServiceImpl service = new ActionServiceImpl();
        // Each key joins the side, the dotted field path, the field name and the enum key with
        // three underscores, as the assertions below match them.
        List<String> keys = List.of("request___status___status___StatusEnum", "response___order.line.kind___kind___KindEnum");

        ApiDataFieldMetadataDTO status = field("status", "string");
        service.putEnumKey("request", "status", status, keys);
        assertEquals("StatusEnum", status.getEnum_key());

        ApiDataFieldMetadataDTO kind = field("kind", "string");
        ApiDataFieldMetadataDTO other = field("other", "string");
        // The walk from order through line to kind builds the path order.line.kind and matches the
        // second key; order.other matches no key and keeps no enum key.
        ApiDataFieldMetadataDTO order = field("order", "object", field("line", "object", kind), other);
        service.putEnumKey("response", "order", order, keys);
        assertEquals("KindEnum", kind.getEnum_key());
        assertNull(other.getEnum_key());

        // The path status matches the first key, but that key is for the request side, so a
        // response field of the same name gets nothing.
        ApiDataFieldMetadataDTO sameNameOtherSide = field("status", "string");
        service.putEnumKey("response", "status", sameNameOtherSide, keys);
        assertNull(sameNameOtherSide.getEnum_key());
    }
}

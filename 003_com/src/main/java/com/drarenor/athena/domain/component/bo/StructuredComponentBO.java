package com.drarenor.athena.domain.component.bo;

import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 层次结构的component bo
 */
@Data
@Document
@EqualsAndHashCode(callSuper = false)
public class StructuredComponentBO extends ComponentBO {
    // 子集
    private List<StructuredComponentBO> subComponents;
}

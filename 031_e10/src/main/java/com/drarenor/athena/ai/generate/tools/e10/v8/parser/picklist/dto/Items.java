/*
 * JAXB wrapper for the Items element of a PickListType file. Field access maps each repeated
 * PickListItem child to one entry of the list.
 */
package com.drarenor.athena.ai.generate.tools.e10.v8.parser.picklist.dto;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;

import java.util.List;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Items {
    @XmlElement(name = "PickListItem")
    private List<PickListItem> pickListItems;
}

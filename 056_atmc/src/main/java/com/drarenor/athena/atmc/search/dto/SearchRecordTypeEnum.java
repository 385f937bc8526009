package com.drarenor.athena.atmc.search.dto;

import lombok.Data;

/**
 * SearchRecordTypeEnum
 */
@Data
public class SearchRecordTypeEnum {

}

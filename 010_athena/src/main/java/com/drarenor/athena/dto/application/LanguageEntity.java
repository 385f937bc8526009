/*
 * Holds a nested string map, outer key to inner key to text, with Lombok accessors.
 */
package com.drarenor.athena.dto.application;

import com.drarenor.athena.mongodb.MongoBaseDto;

import java.util.Map;

import lombok.Data;

@Data
public class LanguageEntity extends MongoBaseDto {
    private Map<String, Map<String, String>> lang;
}

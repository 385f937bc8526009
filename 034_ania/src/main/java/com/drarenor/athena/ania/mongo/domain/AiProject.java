/*
 * Lombok-built data holder pairing a project code with its model settings: a list of type codes, a
 * tag, a foundation model and a version.
 */
package com.drarenor.athena.ania.mongo.domain;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@Builder
public class AiProject {

   private String projectCode;

   private List<Integer> modelTypes;

   private String modelTag;

   private String llmFoundationModel;

   private String modelVersion;

}

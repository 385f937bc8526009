/*
 * Lombok data bean grouping a Sets object with its parts, application relation and variable
 * definition. Every field starts null. uPart and pPart are public; the others are package-private
 * and reached through the generated accessors.
 */
package com.drarenor.athena.knowledgegraph.set;

import com.drarenor.athena.domain.core.app.ApplicationRelation;
import com.drarenor.athena.knowledgegraph.domain.VariableDefinition;
import com.drarenor.athena.set.Sets;
import com.drarenor.athena.set.part.DataUnderstandingPart;
import com.drarenor.athena.set.part.SystemPart;
import com.drarenor.athena.set.part.TaskCardPart;
import com.drarenor.athena.set.part.ThresholdEvaluatePart;
import lombok.Data;

@Data
public class SetsRelatedInfo {
      Sets sets;
      SystemPart sPart;
      TaskCardPart aPart;
      public DataUnderstandingPart uPart;
      public ThresholdEvaluatePart pPart;
      ApplicationRelation applicationRelation; //应用关系
      VariableDefinition variableDefinition; //变量定义关系
}

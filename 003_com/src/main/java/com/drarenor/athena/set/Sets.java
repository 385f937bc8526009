/*
 * One set definition: code, name, version, app code and an untyped operate value. It also holds
 * five stages in single-letter fields, each a SetStage whose type parameter names the part class
 * it carries, with one of them typed as Object.
 */
package com.drarenor.athena.set;

import com.drarenor.athena.set.part.ApplicationDataSavePart;
import com.drarenor.athena.set.part.DataUnderstandingPart;
import com.drarenor.athena.set.part.SystemPart;
import com.drarenor.athena.set.part.ThresholdEvaluatePart;
import lombok.Data;

@Data
public class Sets {

    private SetStage<Object> a;

    private String version;

    private Object operate;

    private SetStage<ThresholdEvaluatePart> p;

    private String appCode;

    private SetStage<ApplicationDataSavePart> v;

    private String code;

    private SetStage<DataUnderstandingPart> u;

    private SetStage<SystemPart> s;

    private String name;
}

package com.drarenor.athena.mechanism.common;

import com.drarenor.athena.mechanism.widgets.condition.QuantityVarDetail;
import lombok.Data;

@Data
public class MechanismVariable {

    private String format;

    private String data_type;

    private QuantityVarDetail to;

    private String name;

    private Object descriptionLang;

    private String value;

    private String path;

    private String unit;

    private String data_name;

    private String currentType;

    private MechanismVariable from;

    private String type;
}

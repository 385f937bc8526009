package com.drarenor.athena.datamap.mechanism.convert;


public interface JsExpressionParser {
}

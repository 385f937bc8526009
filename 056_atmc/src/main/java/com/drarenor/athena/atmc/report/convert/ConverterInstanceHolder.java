package com.drarenor.athena.atmc.report.convert;

import lombok.Data;

/**
 * ConverterInstanceHolder
 */
@Data
public class ConverterInstanceHolder {

}

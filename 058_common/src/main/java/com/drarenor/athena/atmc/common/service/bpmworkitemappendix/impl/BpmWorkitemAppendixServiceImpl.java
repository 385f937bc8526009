package com.drarenor.athena.atmc.common.service.bpmworkitemappendix.impl;

import lombok.Data;

/**
 * BpmWorkitemAppendixServiceImpl
 */
@Data
public class BpmWorkitemAppendixServiceImpl {

}

package com.drarenor.athena.atmc.auth.service;

import lombok.Data;

/**
 * CardAuthIntercept
 */
@Data
public class CardAuthIntercept {

}

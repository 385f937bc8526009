/*
 * Two lists of sign notices: one for before a step's signing and one for after it.
 */
package com.drarenor.athena.atmc.domain;

import com.drarenor.athena.atmc.domain.SignNotice;
import lombok.Data;

import java.util.ArrayList;
import java.util.List;

/**
 * BpmActivityStepInformer
 */
@Data
public class BpmActivityStepInformer {
    private List<SignNotice> signBefore;
    private List<SignNotice> signAfter;
}

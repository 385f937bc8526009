/*
 * Looks up parsers of six kinds among the Spring beans injected into its lists. Each getter walks
 * its list in injection order and asks each parser's accept. It returns the first parser that
 * accepts, or null when none does, so callers must handle a null parser. The lists are injected
 * optionally and lazily and start as empty lists.
 */
package com.drarenor.athena.datamap.mechanism.convert;

import com.drarenor.athena.datamap.mechanism.convert.parsers.fieldValueType.FieldValueTypeParser;
import com.drarenor.athena.datamap.mechanism.convert.parsers.hooks.HooksParser;
import com.drarenor.athena.datamap.mechanism.convert.parsers.judgeBasis.JudgeBasisParser;
import com.drarenor.athena.datamap.mechanism.convert.parsers.rightCond.RightCondTypeParser;
import com.drarenor.athena.datamap.mechanism.limithandler.parsers.limitAction.LimitActionParser;
import com.drarenor.athena.datamap.mechanism.limithandler.parsers.limitCondition.LimitConditionParser;
import com.drarenor.athena.mechanism.widgets.config.MechanismConditionConfig;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

/**
 * Picks, among the parser beans of a kind, the first one that accepts the given type.
 */
@Component
public class MechanismParserFactory {

    @Autowired(required = false)
    @Lazy
    List<FieldValueTypeParser> fieldValueTypeParsers = new ArrayList<>();

    @Autowired(required = false)
    @Lazy
    List<HooksParser> hooksParsers = new ArrayList<>();

    @Autowired(required = false)
    @Lazy
    List<JudgeBasisParser> judgeBasisParsers = new ArrayList<>();

    @Autowired(required = false)
    @Lazy
    List<RightCondTypeParser> rightCondTypeParsers = new ArrayList<>();

    @Autowired(required = false)
    @Lazy
    List<LimitActionParser> limitActionParsers = new ArrayList<>();

    @Autowired(required = false)
    @Lazy
    List<LimitConditionParser> limitConditionParsers = new ArrayList<>();

    /**
     * Unlike the hooks lookup, this matches on a plain data-type string; a type that no parser
     * accepts yields null.
     */
    public FieldValueTypeParser getFieldTypeParserByConfig(String dataType) {
        return fieldValueTypeParsers.stream().filter(p -> p.accept(dataType)).findFirst().orElse(null);
    }

    /**
     * Matches on the whole condition config rather than a type string, so a hooks parser may
     * decide from any part of it.
     */
    public HooksParser getHooksParserByConfig(MechanismConditionConfig config) {
        return hooksParsers.stream().filter(p -> p.accept(config)).findFirst().orElse(null);
    }

    public JudgeBasisParser getJudgeParserByType(String type) {
        return judgeBasisParsers.stream().filter(p -> p.accept(type)).findFirst().orElse(null);
    }

    public RightCondTypeParser getRightCondParserByType(String type) {
        return rightCondTypeParsers.stream().filter(p -> p.accept(type)).findFirst().orElse(null);
    }

    /**
     * Limit action and limit condition parsers belong to the limithandler package but are chosen
     * here by the same first-accepting rule.
     */
    public LimitActionParser getLimitActionParserByType(String type) {
        return limitActionParsers.stream().filter(p -> p.accept(type)).findFirst().orElse(null);
    }

    public LimitConditionParser getLimitConditionParserByType(String type) {
        return limitConditionParsers.stream().filter(p -> p.accept(type)).findFirst().orElse(null);
    }
}

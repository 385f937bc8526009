/*
 * Builds the single-select EOC component by delegating to EocSelectComponentImpl, and holds static
 * helpers for EOC id fields and their ex_ counterparts. The grouping helper first collects
 * single-field groups of one kind and then merges them into the first such group, wrapping all
 * collected fields under one field tagged as an EOC select. The level helpers rank a field list as
 * none, company or site and tell whether a field name is the top field for that rank. The factory
 * helper builds an object field carrying every EOC and ex_ id as a string subfield.
 */
package com.drarenor.athena.uibot.tag.interpreter;

import com.drarenor.athena.uibot.component.EocSelectComponentImpl;
import com.drarenor.athena.uibot.component.domain.AbstractComponent;
import com.drarenor.athena.uibot.domain.BuildContext;
import com.drarenor.athena.uibot.domain.GroupMetadataField;
import com.drarenor.athena.uibot.metadata.domain.MetadataField;
import com.drarenor.athena.uibot.tag.domain.TagDefinition;
import com.drarenor.athena.uibot.tag.service.DefaultTagUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections4.CollectionUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * eoc单选下拉选单
 **/
@Component(EocSelectInterpreter.INSTANCE_NAME)
public class EocSelectInterpreter implements TagInterpreter {

	public static final String INSTANCE_NAME = "eocSelectInterpreter";

    public static final String EOC_COMPANY_ID = "eoc_company_id";
    public static final String EOC_SITE_ID = "eoc_site_id";
    public static final String EOC_REGION_ID = "eoc_region_id";

    /**
     * Membership in this list marks a field as EOC when grouping; Arrays.asList gives a fixed-size
     * list, so adding to or removing from it throws.
     */
    public static final List<String> EOC_FIELD_NAME_SET = Arrays.asList(
		EOC_COMPANY_ID,
		EOC_SITE_ID,
		EOC_REGION_ID
    );
    public static final String EX_EOC_COMPANY_ID = "ex_eoc_company_id";
    public static final String EX_EOC_SITE_ID = "ex_eoc_site_id";
    public static final String EX_EOC_REGION_ID = "ex_eoc_region_id";
    /**
     * The departed-staff variants of the same three ids; they are grouped apart from the plain EOC
     * ids.
     */
    public static final List<String> EX_EOC_FIELD_NAME_SET = Arrays.asList(
		EX_EOC_COMPANY_ID,
		EX_EOC_SITE_ID,
		EX_EOC_REGION_ID
    );
	/**
	 * Ranks returned by computeEocRelationLevel; region ids never raise the rank above none.
	 */
	public static final int NO_RELATION_LEVEL = 0;
	public static final int COMPANY_RELATION_LEVEL = 1;
	public static final int SITE_RELATION_LEVEL = 2;

	@Autowired
    private EocSelectComponentImpl eocSelectComponent;

    @Override
    public AbstractComponent interpreter(MetadataField metadataField,
		TagDefinition tagDefinition,
		BuildContext buildContext) {
        return eocSelectComponent.createComponent(metadataField, tagDefinition, buildContext);
    }

    /**
     * The list's iterator must support remove because merging deletes groups, so a fixed-size list
     * from Arrays.asList would throw. Example: [G1{eoc_company_id}, G2{name}, G3{eoc_site_id}]
     * ends as [G1{wrapper named eoc_company_id with subFields company and site}, G2].
     */
    public static void handleEocGroup(List<GroupMetadataField> groupMetadataFields) {

        // 1. 收集只有一个子元素且为EOC字段的分组
        // 2. 收集只有一个子元素且为指定EOC离职人员的分组
        List<MetadataField> eocFields = new ArrayList<>();
        List<MetadataField> exEocFields = new ArrayList<>();

        MetadataField metadataField;
        for (GroupMetadataField groupMetadataField : groupMetadataFields) {
            // 只有一个子元素
            if (1 != groupMetadataField.getMetadataFields().size()) {
                continue;
            }
            metadataField = groupMetadataField.getMetadataFields().get(0);
            if (EOC_FIELD_NAME_SET.contains(metadataField.getName()))  {
                // EOC字段
                eocFields.add(metadataField);
            }
            if (EX_EOC_FIELD_NAME_SET.contains(metadataField.getName()))  {
                // 离职EOC字段
                exEocFields.add(metadataField);
            }
        }

        // 只保留一个EOC分组 组合metadataField
        buildEocGroupMetadataField(eocFields, groupMetadataFields);
        // 只保留一个离职EOC分组 组合metadataField
        buildEocGroupMetadataField(exEocFields, groupMetadataFields);
    }

    /**
     * 构建EOC分组
     */
    private static void buildEocGroupMetadataField(List<MetadataField> metadataFields, List<GroupMetadataField> groupMetadataFields) {
        // With nothing collected for this kind the group list is left unchanged.
        if (CollectionUtils.isEmpty(metadataFields)) {
            return;
        }
        boolean isEoc;
        boolean firstFind = false;
        // The kind is read from the first collected field; handleEocGroup fills each list from a
        // single name set, so the rest match it.
        List<String> nameSet = EOC_FIELD_NAME_SET.contains(metadataFields.get(0).getName())
                ? EOC_FIELD_NAME_SET : EX_EOC_FIELD_NAME_SET;
        MetadataField metadataField = null;
        for (Iterator<GroupMetadataField> iterator = groupMetadataFields.iterator(); iterator.hasNext();) {
            GroupMetadataField groupMetadataField = iterator.next();
            if (1 != CollectionUtils.size(groupMetadataField.getMetadataFields())) {
                continue;
            }
            metadataField = groupMetadataField.getMetadataFields().get(0);
            // Only names of the same kind as the collected fields count, so a call leaves groups
            // of the other kind, including a group rewritten by an earlier call, untouched.
            isEoc = nameSet.contains(metadataField.getName());
            if (isEoc && firstFind) {
                // 已出现过eoc分组, 此次eoc分组应删除
                iterator.remove();
                continue;
            } else if (isEoc) {
                // 第一次出现eoc分组
                // 包一层, 第一层为组, 第二层为field
                metadataField = new MetadataField();
                metadataField.setSubFields(metadataFields);
                metadataField.setTagDefinitions(Collections.singletonList(DefaultTagUtils.createEocSelectTagDef()));
                metadataField.setPath(metadataFields.get(0).getPath());
                metadataField.setName(metadataFields.get(0).getName());
                // Collections.singletonList is immutable, so the rewritten group's field list
                // cannot be added to afterwards.
                groupMetadataField.setMetadataFields(Collections.singletonList(metadataField));
                firstFind = true;
            }
        }
    }

	/**
	 * 是否最顶级EOC层级的字段
	 * 离职的EOC字段也要算
	 */
	public static boolean isTopEocRelationLevel(int eocRelationLevel, String metadataFieldName) {
		// Level 1 matches only the company ids and level 2 only the site ids; level 0 or a region
		// name always gives false, e.g. (2, "ex_eoc_site_id") is true and (2, "eoc_company_id") is
		// false.
		if (eocRelationLevel == COMPANY_RELATION_LEVEL
				&& (EOC_COMPANY_ID.equals(metadataFieldName)
					|| EX_EOC_COMPANY_ID.equals(metadataFieldName))) {
			return true;
		}
		if (eocRelationLevel == SITE_RELATION_LEVEL
				&& (EOC_SITE_ID.equals(metadataFieldName)
					|| EX_EOC_SITE_ID.equals(metadataFieldName))) {
			return true;
		}
		return false;
	}

	/**
	 * 计算eoc层级关系
	 * 离职的EOC字段也要算
	 */
	public static int computeEocRelationLevel(List<MetadataField> metadataFields) {
    	// Each check only raises the level, so field order does not matter: [ex_eoc_site_id,
    	// eoc_company_id] and its reverse both give 2, while an empty list or one with only region
    	// ids gives 0.
    	int level = 0;
		for (MetadataField metadataField : metadataFields) {
			if (level < COMPANY_RELATION_LEVEL
					&& (EOC_COMPANY_ID.equals(metadataField.getName())
						|| EX_EOC_COMPANY_ID.equals(metadataField.getName()))) {
				level = COMPANY_RELATION_LEVEL;
			}
			if (level < SITE_RELATION_LEVEL
					&& (EOC_SITE_ID.equals(metadataField.getName())
						|| EX_EOC_SITE_ID.equals(metadataField.getName()))) {
				level = SITE_RELATION_LEVEL;
			}
		}
		return level;
	}

	public static MetadataField createEocField(String path, String name, boolean array) {
		MetadataField metadataField = new MetadataField();
		// The parent is an editable object field whose six string subfields, the EOC ids followed
		// by the ex_ ids, all sit at path + "." + name, e.g. path "data" and name "eoc" give
		// subfield path "data.eoc".
		metadataField.setFieldType("object");
		metadataField.setName(name);
		metadataField.setDescription("EOC单选组件");
		metadataField.setDataType("object");
		metadataField.setArray(array);
		metadataField.setCanEdit(true);
		metadataField.setPath(path);
		metadataField.setSubFields(new ArrayList<>());
		for (String eocSchema : EOC_FIELD_NAME_SET) {
			MetadataField metadataField1 = new MetadataField();
			metadataField1.setFieldType("string");
			metadataField1.setName(eocSchema);
			metadataField1.setDataType("string");
			metadataField1.setDescription(eocSchema);
			metadataField1.setArray(false);
			metadataField1.setCanEdit(true);
			metadataField1.setPath(path + "." + name);
			metadataField.getSubFields().add(metadataField1);
		}
		for (String eocSchema : EX_EOC_FIELD_NAME_SET) {
			MetadataField metadataField1 = new MetadataField();
			metadataField1.setFieldType("string");
			metadataField1.setName(eocSchema);
			metadataField1.setDescription(eocSchema);
			metadataField1.setDataType("string");
			metadataField1.setArray(false);
			metadataField1.setCanEdit(true);
			metadataField1.setPath(path + "." + name);
			metadataField.getSubFields().add(metadataField1);
		}
		return metadataField;
	}

}

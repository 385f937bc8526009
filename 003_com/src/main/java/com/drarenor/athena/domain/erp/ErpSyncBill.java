/*
 * Describes one ERP document program being synced. It holds the program id and its names per
 * locale, the root ErpEntity tree for the document's data, and the source ERP. It also holds the
 * document type, the organization level and code the document belongs to, and a project code.
 * program_name is a locale map, while doc_type_name, org_type_name and org_name are plain strings
 * whose examples are JSON object text.
 */
package com.drarenor.athena.domain.erp;

import io.swagger.annotations.ApiModelProperty;
import lombok.Data;

import java.util.Map;

@Data
public class ErpSyncBill {

    @ApiModelProperty(value = "程序名称", example = "bill")
    private String program_id;

    @ApiModelProperty(value = "程序名字", example = "{\"zh_CN\":\"单据\"}")
    private Map<String,String> program_name;

    /**
     * Root of the entity tree; nested tables hang off its detail list.
     */
    @ApiModelProperty("实体")
    private ErpEntity entity;

    @ApiModelProperty(value = "ERP名称", example = "ERP2.0")
    private String erp;

    @ApiModelProperty(value = "ERP程序类型", example = "PUR")
    private String doc_type;

    /**
     * Kept as a String rather than a locale map like program_name, so a caller needing one
     * language must parse the JSON text itself.
     */
    @ApiModelProperty(value = "单据名称", example = "{\"zh_CN\":\"采购单\"}")
    private String doc_type_name;

    @ApiModelProperty(value = "组织层级", example = "INVORG")
    private String org_type;

    /**
     * Has the same annotation label as org_type, but holds the display name for that level rather
     * than its code.
     */
    @ApiModelProperty(value = "组织层级", example = "{\"zh_CN\":\"库存组织\"}")
    private String org_type_name;

    @ApiModelProperty(value = "组织代码", example = "demo_org")
    private String org_code;

    /**
     * The label describes an inventory organization name; it is a JSON string like the other name
     * fields.
     */
    @ApiModelProperty(value = "库存组织名称", example = "{\"zh_CN\":\"示例工厂\"}" )
    private String org_name;

    /**
     * CamelCase, unlike the snake_case fields above, so its serialized name follows
     * getProjectCode.
     */
    @ApiModelProperty(value = "项目代号", example = "S.2023.90789")
    private String projectCode;

    public String getProgram_id() {
        return program_id;
    }

    public void setProgram_id(String program_id) {
        this.program_id = program_id;
    }

    public Map<String, String> getProgram_name() {
        return program_name;
    }

    public void setProgram_name(Map<String, String> program_name) {
        this.program_name = program_name;
    }

    public ErpEntity getEntity() {
        return entity;
    }

    public void setEntity(ErpEntity entity) {
        this.entity = entity;
    }

    public String getErp() {
        return erp;
    }

    public void setErp(String erp) {
        this.erp = erp;
    }

    public String getDoc_type() {
        return doc_type;
    }

    public void setDoc_type(String doc_type) {
        this.doc_type = doc_type;
    }

    public String getDoc_type_name() {
        return doc_type_name;
    }

    public void setDoc_type_name(String doc_type_name) {
        this.doc_type_name = doc_type_name;
    }

    public String getOrg_type() {
        return org_type;
    }

    public void setOrg_type(String org_type) {
        this.org_type = org_type;
    }

    public String getOrg_type_name() {
        return org_type_name;
    }

    public void setOrg_type_name(String org_type_name) {
        this.org_type_name = org_type_name;
    }

    public String getOrg_code() {
        return org_code;
    }

    public void setOrg_code(String org_code) {
        this.org_code = org_code;
    }

    public String getOrg_name() {
        return org_name;
    }

    public void setOrg_name(String org_name) {
        this.org_name = org_name;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }
}

/*
 * A serializable container, with accessors generated by Lombok @Data, that carries lists of
 * statements, documents and tag details together with a string array of arguments.
 */
package com.drarenor.athena.athenadeployer.domain;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

@Data
public class MyDesignerData implements Serializable {
    private static final long serialVersionUID = 6231834760624736200L;
    private List<MyStatement> myStatementList;
    private List<MyDocument> myDocumentList;
    private List<TagDetailDO> tagDetailList;
    private String[] args;

    public MyDesignerData() {

    }

    /**
     * The tag detail list is not among these parameters and stays null until setTagDetailList is
     * called.
     */
    public MyDesignerData(List<MyStatement> myStatementList, List<MyDocument> myDocumentList, String[] args) {
        this.myStatementList = myStatementList;
        this.myDocumentList = myDocumentList;
        this.args = args;
    }

}

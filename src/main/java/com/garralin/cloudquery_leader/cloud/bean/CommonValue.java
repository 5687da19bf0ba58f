/*
 * Mutable row of up to four FieldsBean columns, plus the field count given at construction. Each
 * column stays null until its setter runs. CloudServiceDetailChartMgr takes the name from column 1
 * or 2, and the value from the first non-null of columns 4, 3 and 2.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import com.garralin.cloudquery_leader.cloud.bean.CloudQueryItem.TableContentBean.VectorTableBean.FieldsBean;

/**
 * 通用分析结果表格的一行：按配置字段依次放入 1~4 列，第 4 列起的字段都放在第 4 列
 */
public class CommonValue {
    private int fieldNums;
    private FieldsBean fieldValue1;
    private FieldsBean fieldValue2;
    private FieldsBean fieldValue3;
    private FieldsBean fieldValue4;

    /**
     * fieldNums is stored as given; nothing in this class ties it to which columns are set.
     */
    public CommonValue(int fieldNums) {
        this.fieldNums = fieldNums;
    }

    public int getFieldNums() {
        return fieldNums;
    }

    public FieldsBean getFieldValue1() {
        return fieldValue1;
    }

    public void setFieldValue1(FieldsBean fieldValue1) {
        this.fieldValue1 = fieldValue1;
    }

    public FieldsBean getFieldValue2() {
        return fieldValue2;
    }

    public void setFieldValue2(FieldsBean fieldValue2) {
        this.fieldValue2 = fieldValue2;
    }

    public FieldsBean getFieldValue3() {
        return fieldValue3;
    }

    public void setFieldValue3(FieldsBean fieldValue3) {
        this.fieldValue3 = fieldValue3;
    }

    public FieldsBean getFieldValue4() {
        return fieldValue4;
    }

    public void setFieldValue4(FieldsBean fieldValue4) {
        this.fieldValue4 = fieldValue4;
    }
}

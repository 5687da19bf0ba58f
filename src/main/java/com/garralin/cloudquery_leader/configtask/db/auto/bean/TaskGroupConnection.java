/*
 * Describes the linkage shape that the deprecated TaskGroupInfo.getConnection parses with fastjson
 * from f_connection, the same column that getNewConnection reads as NewConnection. Each entry
 * holds one condition, made of a type, a judge and a value. It also holds a list of effects that
 * set a target field's value and its visible, editable and required flags.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import java.util.List;

public class TaskGroupConnection {

    private ConditionBean condition;
    private List<EffectsBean> effects;

    public ConditionBean getCondition() {
        return condition;
    }

    public List<EffectsBean> getEffects() {
        return effects;
    }

    public void setCondition(ConditionBean condition) {
        this.condition = condition;
    }

    public void setEffects(List<EffectsBean> effects) {
        this.effects = effects;
    }

    public static class ConditionBean {

        private String type;
        private String judge;
        /**
         * Declared as Object, so fastjson stores whatever the JSON holds: for example a String for
         * "a", an Integer for 3, or a JSONArray for [1,2]. Callers must check the runtime type.
         */
        private Object value;

        public String getJudge() {
            return judge;
        }

        public String getType() {
            return type;
        }

        public Object getValue() {
            return value;
        }

        public void setJudge(String judge) {
            this.judge = judge;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setValue(Object value) {
            this.value = value;
        }
    }

    public static class EffectsBean {

        /**
         * Absent keys leave these flags at 0.
         */
        private int visiable;
        private int editable;
        private int required;
        private String value;
        private String targetFiled;

        public int getEditable() {
            return editable;
        }

        public int getRequired() {
            return required;
        }

        public String getTargetFiled() {
            return targetFiled;
        }

        public String getValue() {
            return value;
        }

        public int getVisiable() {
            return visiable;
        }

        public void setEditable(int editable) {
            this.editable = editable;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public void setTargetFiled(String targetFiled) {
            this.targetFiled = targetFiled;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public void setVisiable(int visiable) {
            this.visiable = visiable;
        }
    }
}

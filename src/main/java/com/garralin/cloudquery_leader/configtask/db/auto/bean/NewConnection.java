/*
 * Describes field linkage rules that fastjson reads from JSON in TaskGroupInfo.getNewConnection. A
 * connection names its target field and a list of conditions. Each condition carries a condition
 * string, a fields string, a name and description, an optional correct-check, and a list of
 * effects with value, domain and required, editable and visible flags.
 * TaskGroupInfo.hasNotnullConnection walks this tree from connection to condition to effect.
 */
package com.garralin.cloudquery_leader.configtask.db.auto.bean;

import java.util.List;

public class NewConnection {

    /**
     * Binding goes through these getters and setters, so the JSON key must be spelled targetFiled
     * as here; a key spelled targetField does not match and leaves this null.
     */
    private String targetFiled;
    /**
     * Null when the JSON omits conditions; hasNotnullConnection tests it with
     * CollectionUtil.isNotEmpty before looping.
     */
    private List<ConditionsBean> conditions;

    public List<ConditionsBean> getConditions() {
        return conditions;
    }

    public String getTargetFiled() {
        return targetFiled;
    }

    public void setConditions(List<ConditionsBean> conditions) {
        this.conditions = conditions;
    }

    public void setTargetFiled(String targetFiled) {
        this.targetFiled = targetFiled;
    }

    /**
     * One condition of a connection; condition and fields are kept as raw strings and nothing in
     * this class interprets them.
     */
    public static class ConditionsBean {

        private String condition;
        private String fields;
        private String conditionsName;
        private String conditionsDesc;
        /**
         * Stays null when the JSON has no correctCheck object.
         */
        private CorrectCheckBean correctCheck;
        private List<EffectsBean> effects;

        public String getCondition() {
            return condition;
        }

        public String getConditionsDesc() {
            return conditionsDesc;
        }

        public String getConditionsName() {
            return conditionsName;
        }

        public CorrectCheckBean getCorrectCheck() {
            return correctCheck;
        }

        public List<EffectsBean> getEffects() {
            return effects;
        }

        public String getFields() {
            return fields;
        }

        public void setCondition(String condition) {
            this.condition = condition;
        }

        public void setConditionsDesc(String conditionsDesc) {
            this.conditionsDesc = conditionsDesc;
        }

        public void setConditionsName(String conditionsName) {
            this.conditionsName = conditionsName;
        }

        public void setCorrectCheck(CorrectCheckBean correctCheck) {
            this.correctCheck = correctCheck;
        }

        public void setEffects(List<EffectsBean> effects) {
            this.effects = effects;
        }

        public void setFields(String fields) {
            this.fields = fields;
        }

        /**
         * Prints name and description first, then condition and fields. correctCheck and effects
         * fall back to Object's default text, because CorrectCheckBean and EffectsBean define no
         * toString, and the list prints each element that way.
         */
        @Override
        public String toString() {
            return "ConditionsBean{" +
                    "conditionsName='" + conditionsName + '\'' +
                    ", conditionsDesc='" + conditionsDesc + '\'' +
                    ", condition='" + condition + '\'' +
                    ", fields='" + fields + '\'' +
                    ", correctCheck=" + correctCheck +
                    ", effects=" + effects +
                    '}';
        }

        /**
         * Groups the three strings read from the correctCheck object (ruleConfig, valueFields and
         * errorMessage); nothing here evaluates them.
         */
        public static class CorrectCheckBean {

            private String ruleConfig;
            private String valueFields;
            private String errorMessage;

            public String getErrorMessage() {
                return errorMessage;
            }

            public String getRuleConfig() {
                return ruleConfig;
            }

            public String getValueFields() {
                return valueFields;
            }

            public void setErrorMessage(String errorMessage) {
                this.errorMessage = errorMessage;
            }

            public void setRuleConfig(String ruleConfig) {
                this.ruleConfig = ruleConfig;
            }

            public void setValueFields(String valueFields) {
                this.valueFields = valueFields;
            }
        }

        /**
         * One effect listed under a condition, naming its own targetFiled alongside value, domain
         * and valueFields strings.
         */
        public static class EffectsBean {

            private String value;
            private String targetFiled;
            /**
             * These three flags are plain ints taken as given; a key missing from the JSON leaves
             * the flag at 0, and no range is enforced here.
             */
            private int required;
            private int editable;
            private int visiable;
            private String domain;
            private String valueFields;

            public String getDomain() {
                return domain;
            }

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

            public String getValueFields() {
                return valueFields;
            }

            public int getVisiable() {
                return visiable;
            }

            public void setDomain(String domain) {
                this.domain = domain;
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

            public void setValueFields(String valueFields) {
                this.valueFields = valueFields;
            }

            public void setVisiable(int visiable) {
                this.visiable = visiable;
            }
        }
    }
}

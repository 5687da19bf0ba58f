/*
 * Models a set of field-trigger rules: a regexp string plus triggers. Each trigger pairs one
 * ConditionBean (type, comparison operator and value) with a list of EffectsBean entries that name
 * a target field, a value, and editable and visibility flags. The classes only store this data;
 * nothing here compiles the regexp or applies the effects. All four classes implement Serializable
 * so the whole tree can be serialized together.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.io.Serializable;
import java.util.List;

public class MetaInfoBean implements Serializable {

    /**
     * regexp : ^TDT
     * triggers : [{"condition":{"type":"field","jugde":"=","value":"TD_LX"},"effects":[{"targetFiled":"LXDM","value":"01","editable":0},{"targetFiled":"SZYT","value":"05","editable":0},{"targetFiled":"PMMJ","value":"无占阳台","editable":0}]},{"condition":{"type":"field","jugde":"=","value":"TDT_1"},"effects":[{"targetFiled":"LXDM","value":"02","editable":0},{"targetFiled":"SZYT","value":"01","editable":0},{"targetFiled":"PMMJ","value":"无占阳台","editable":0}]}]
     */

    private String regexp;
    /**
     * Null until set, so code walking the triggers has to handle a null list.
     */
    private List<TriggersBean> triggers;

    public String getRegexp() {
        return regexp;
    }

    public void setRegexp(String regexp) {
        this.regexp = regexp;
    }

    public List<TriggersBean> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<TriggersBean> triggers) {
        this.triggers = triggers;
    }


    /**
     * {"condition":{"type":"field","jugde":"=","value":"TD_LX"},"effects":[{"targetFiled":"LXDM","value":"01","editable":0},{"targetFiled":"SZYT","value":"05","editable":0},{"targetFiled":"PMMJ","value":"无占阳台","editable":0}]}
     */

    public static class TriggersBean implements Serializable {

        /**
         * condition : {"type":"field","jugde":"=","value":"TD_LX"}
         * effects : [{"targetFiled":"LXDM","value":"01","editable":0},{"targetFiled":"SZYT","value":"05","editable":0},{"targetFiled":"PMMJ","value":"无占阳台","editable":0}]
         */

        private ConditionBean condition;
        private List<EffectsBean> effects;

        public ConditionBean getCondition() {
            return condition;
        }

        public void setCondition(ConditionBean condition) {
            this.condition = condition;
        }

        public List<EffectsBean> getEffects() {
            return effects;
        }

        public void setEffects(List<EffectsBean> effects) {
            this.effects = effects;
        }

        /**
         * Each nested class implements Serializable itself, because serializing the outer object
         * writes every reachable bean and a non-serializable one would make that fail.
         */
        public static class ConditionBean implements Serializable {
            /**
             * type : field
             * jugde : =
             * value : TD_LX
             */

            private String type;
            /**
             * The field name matches the jugde key in the sample above exactly, spelling included.
             */
            private String jugde;
            /**
             * Typed Object rather than String, so it holds whatever value type is assigned; for
             * Java serialization that runtime object must itself be Serializable.
             */
            private Object value;

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getJugde() {
                return jugde;
            }

            public void setJugde(String jugde) {
                this.jugde = jugde;
            }

            public Object getValue() {
                return value;
            }

            public void setValue(Object value) {
                this.value = value;
            }
        }

        public static class EffectsBean implements Serializable {
            /**
             * targetFiled : LXDM
             * value : 01
             * editable : 0
             */

            private String targetFiled;
            /**
             * Unlike ConditionBean.value, this is a String, so a code such as 01 keeps its leading
             * zero.
             */
            private String value;
            /**
             * editable and visiable are ints that default to 0 when never set.
             */
            private int editable;

            //是否显示字段
            private int visiable;


            public String getTargetFiled() {
                return targetFiled;
            }

            public void setTargetFiled(String targetFiled) {
                this.targetFiled = targetFiled;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            public int getEditable() {
                return editable;
            }

            public void setEditable(int editable) {
                this.editable = editable;
            }

            public int getVisiable() {
                return visiable;
            }

            public void setVisiable(int visiable) {
                this.visiable = visiable;
            }
        }
    }
}

/*
 * Serializable holder for a media rule: a condition string with a name and description, a fields
 * string, and a list of MediaEffect values holding int flags. Nothing here evaluates the
 * condition.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.io.Serializable;
import java.util.List;

public class MediaCondition implements Serializable {

    private String condition;
    private String conditionsDesc;
    private String conditionsName;
    private List<MediaEffect> effects;
    private String fields;

    public String getCondition() {
        return condition;
    }

    public String getConditionsDesc() {
        return conditionsDesc;
    }

    public String getConditionsName() {
        return conditionsName;
    }

    public List<MediaEffect> getEffects() {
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

    public void setEffects(List<MediaEffect> effects) {
        this.effects = effects;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    /**
     * Must stay Serializable because the outer class serializes its effects list. A
     * non-serializable element would make serializing any MediaCondition with effects fail with
     * NotSerializableException.
     */
    public static class MediaEffect implements Serializable {
        /**
         * The three flags are ints and default to 0 when never set.
         */
        private int droneEditable;

        private int editable;
        //信息字段是否可见
        private int visiable;

        public int getDroneEditable() {
            return droneEditable;
        }

        public int getEditable() {
            return editable;
        }

        public int getVisiable() {
            return visiable;
        }

        public void setDroneEditable(int droneEditable) {
            this.droneEditable = droneEditable;
        }

        public void setEditable(int editable) {
            this.editable = editable;
        }

        public void setVisiable(int visiable) {
            this.visiable = visiable;
        }
    }
}

/*
 * Aggregates the detail of one patrol plan: the plan itself, its program, and lists of contents,
 * plan scopes and region scopes, all typed as beans from this package. It has no @JSONField
 * annotations of its own, while each nested bean applies its own key mapping. Any part may be null
 * when the source lacks it, so check before iterating the lists.
 */
package com.garralin.cloudquery_leader.patrol.bean;

import java.io.Serializable;
import java.util.List;

public class PatrolPlanDescNetBean implements Serializable {
    private PatrolPlanNetBean patrolPlan;
    private List<PatrolPlanContentNetBean> patrolPlanContents;
    private List<PatrolPlanScopeNetBean> patrolPlanScopes;
    private PatrolProgramNetBean patrolProgram;
    /**
     * Unlike the other lists, each entry here holds only a region code and name, with no
     * f-prefixed keys.
     */
    private List<PatrolRegionScopeNetBean> regionScopes;

    public PatrolPlanNetBean getPatrolPlan() {
        return this.patrolPlan;
    }

    public List<PatrolPlanContentNetBean> getPatrolPlanContents() {
        return this.patrolPlanContents;
    }

    public List<PatrolPlanScopeNetBean> getPatrolPlanScopes() {
        return this.patrolPlanScopes;
    }

    public PatrolProgramNetBean getPatrolProgram() {
        return this.patrolProgram;
    }

    public List<PatrolRegionScopeNetBean> getRegionScopes() {
        return this.regionScopes;
    }

    public void setPatrolPlan(PatrolPlanNetBean patrolPlan) {
        this.patrolPlan = patrolPlan;
    }

    public void setPatrolPlanContents(List<PatrolPlanContentNetBean> patrolPlanContents) {
        this.patrolPlanContents = patrolPlanContents;
    }

    public void setPatrolPlanScopes(List<PatrolPlanScopeNetBean> patrolPlanScopes) {
        this.patrolPlanScopes = patrolPlanScopes;
    }

    public void setPatrolProgram(PatrolProgramNetBean patrolProgram) {
        this.patrolProgram = patrolProgram;
    }

    public void setRegionScopes(List<PatrolRegionScopeNetBean> regionScopes) {
        this.regionScopes = regionScopes;
    }
}

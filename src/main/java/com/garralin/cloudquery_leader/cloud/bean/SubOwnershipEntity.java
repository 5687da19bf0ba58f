/*
 * Owner name, character and area for one ownership part.
 */
package com.garralin.cloudquery_leader.cloud.bean;

/**
 * 权属分析子项：权属单位、性质与面积
 */
public class SubOwnershipEntity {
    public String ownerDeptName = "";
    public String ownerCharacter = "";
    public double mj;
}

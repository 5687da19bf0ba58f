/*
 * Four fixed directions whose ordinals run TOP 0, BOTTOM 1, LEFT 2, RIGHT 3.
 */
package com.garralin.cloudquery_leader.entity;

/**
 * 微调节点时的移动方向
 */
public enum MoveDirection {
    TOP, BOTTOM, LEFT, RIGHT
}

/*
 * Integer codes 1 to 3 for a load status, as in the comment above.
 */
package com.garralin.cloudquery_leader.wyjz.bean;

//1-没载入 2-已载入 3-待更新
public class LoadStatusDef {
  public static final int TO_LOAD = 1;
  public static final int LOADED = 2;
  public static final int TO_UPDATE = 3;
}

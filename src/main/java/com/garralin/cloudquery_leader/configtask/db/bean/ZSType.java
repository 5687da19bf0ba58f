/*
 * A named list of MediaMeta entries with an int writed count or flag.
 */
package com.garralin.cloudquery_leader.configtask.db.bean;

import java.util.List;

public class ZSType {
    public String name;
    public List<MediaMeta> datas;
    public int writed;
}

package com.garralin.cloudquery_leader.configtask.db.bean;

import com.garralin.cloudquery_leader.configtask.db.annotation.TableField;

public class NewConfigTaskInfo {

    /**
     * 关联模板id
     */
    @TableField(fieldName = "f_templateid")
    public String f_templateid;
    /**
     * 描述信息
     */
    @TableField(fieldName = "f_desc")
    public String f_desc;
    /**
     * 约束条件
     * 1)	出自协议的矢量数据格式数据，采用为该协议的gpk专属数据库格式；
     * 2)	出自协议的栅格数据格式数据，采用geojson格式，内容包括：协议路径名称（key值）、srcname和picname两项数据；
     * 3)	出自其他协议/临时协议，等同于临时协议中的geojson格式；
     */
    @TableField(fieldName = "f_needsign")
    public String f_needsign;
    /**
     * 来源
     * 1)	协议类型只能是矢量或者栅格；若为矢量格式，则以mid数字符号表示，例如4724；若为栅格数据，需要更新为路径+„.gpk?srcname=XXX&picname=XXX‟;其中路径指示文件的实际位置，srcname指明外拖文件的影像数据名称，picname指明可传递到指挥的影像数据名称
     * 2)	临时模板的存储内容为map对象对应的属性值
     */
    @TableField(fieldName = "f_source")
    public String f_source;

    /**
     * 主数据ID
     */
    @TableField(fieldName = "f_id")
    public String f_id;
    /**
     * 名称
     */
    @TableField(fieldName = "f_name")
    public String f_name;
    /**
     * 是否启用 1启用 2不启用
     */
    @TableField(fieldName = "f_enable")
    public int f_enable;
    /**
     * 创建时间
     * 例如:‟1541650650000‟
     */
    @TableField(fieldName = "f_createtime")
    public String f_createtime;


    /**
     * 分配架构 行政管理架构类型的路径（dir，首位为0，之间“;”分割）
     * 例如：「0;」 或 「0;130;150」
     */
    @TableField(fieldName = "f_scope")
    public String f_scope;
    /**
     * 作业模式 0自主 1按号
     */
    @TableField(fieldName = "f_mode")
    public int f_mode;
    /**
     * 任务总量
     */
    @TableField(fieldName = "f_total")
    public int f_total;
    /**
     * 已分配量
     */
    @TableField(fieldName = "f_assigncount")
    public int f_assigncount;
    /**
     * 开始时间
     * 例如‟1541650650000‟
     */
    @TableField(fieldName = "f_starttime")
    public String f_starttime;
    /**
     * 结束时间
     * 例如‟1541650650000‟
     */
    @TableField(fieldName = "f_endtime")
    public String f_endtime;
    /**
     * 空间粒度 1县级 2乡级 3屋栋级
     */
    @TableField(fieldName = "f_granularity")
    public int f_granularity;
    /**
     * 表ID 关联HDS_TABLEINFO表
     */
    @TableField(fieldName = "f_tableid")
    public String f_tableid;
    /**
     * 状态
     * 3分析中 5分配中 7完结中 8已完结
     */
    @TableField(fieldName = "f_status")
    public String f_status;
    /**
     * 回退
     * 1可回退 2不可回退
     */
    @TableField(fieldName = "f_redoable")
    public int f_redoable;
    /**
     * 是否公有任务
     * 0否 1是
     */
    @TableField(fieldName = "f_ispublic")
    public int f_ispublic;
    /**
     * 是否回收
     * 0否 1是
     */
    @TableField(fieldName = "f_isdel")
    public int f_isdel;
    /**
     * 任务模板来源
     * 1主数据 2自定义
     */
    @TableField(fieldName = "f_istmpl")
    public int f_istmpl;
    /**
     * 后续对象是否允许新做 0不允许 1允许
     */
    @TableField(fieldName = "f_allownew")
    public String f_allownew;
    /**
     * 后续对象是否允许编辑 0不允许 1允许
     */
    @TableField(fieldName = "f_allownedit")
    public String f_allownedit;
    /**
     * 任务类型 0安卓任务ID 1定时监测任务id
     */
    @TableField(fieldName = "f_type")
    public String f_type;
    /**
     * 平台制定的模板路径
     */
    @TableField(fieldName = "f_dataurl")
    public String f_dataurl;
    /**
     * 模板fid
     */
    @TableField(fieldName = "f_workflowtype")
    public String f_workflowtype;
    /**
     * 平台的对应服务
     */
    @TableField(fieldName = "f_workflowurl")
    public String f_workflowurl;
    /**
     * 模板复制权限
     */
    @TableField(fieldName = "f_tmplpower")
    public int f_tmplpower;
    /**
     * 创建者
     */
    @TableField(fieldName = "f_userid")
    public String f_userid;
    /**
     * 平台对应用户fid
     */
    @TableField(fieldName = "f_userurl")
    public String f_userurl;
    /**
     * 任务完成度 0未完成 1完成
     */
    @TableField(fieldName = "f_finish")
    public int f_finish;
}

/*
 * Describes one queryable item of a cloud node: identity, tag, a time phase, table names and
 * display settings, plus nested beans describing image and vector tables. Most members are plain
 * accessors. setExchangetext derives the cached formatedTime and exchangeText from name and time,
 * so it must run after setName and setTime and before anything reads getExchangeText, such as the
 * CloudAnalyseEntity constructor. FieldsBean turns a raw string value into display text according
 * to its declared type.
 */
package com.garralin.cloudquery_leader.cloud.bean;

import android.text.TextUtils;

import com.garralin.cloudquery_leader.cloud.util.ListUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class CloudQueryItem {

    private String id;
    private String nodeId;
    private String name;
    private String tag;
    private String time;
    private String displayformat;
    private String tablename;
    private String displayname;
    private int order;
    private String displaytext;
    private String datasource;
    /**
     * Two separate table descriptions; nothing in this class picks between them.
     */
    private TableContentBean tableContent;
    private TableContentBean tableContentApp;

    /**
     * Derived fields with no setter of their own; only setExchangetext writes them.
     */
    private String formatedTime;
    private String exchangeText;

    public String getDatasource() {
        return datasource;
    }

    public String getDisplayformat() {
        return displayformat;
    }

    public String getDisplayname() {
        return displayname;
    }

    public String getDisplaytext() {
        return displaytext;
    }

    public String getExchangeText() {
        return exchangeText;
    }

    public String getFormatedTime() {
        return formatedTime;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNodeId() {
        return nodeId;
    }

    public int getOrder() {
        return order;
    }

    public TableContentBean getTableContent() {
        return tableContent;
    }

    public TableContentBean getTableContentApp() {
        return tableContentApp;
    }

    public String getTablename() {
        return tablename;
    }

    public String getTag() {
        return tag;
    }

    public String getTime() {
        return time;
    }

    public void setDatasource(String datasource) {
        this.datasource = datasource;
    }

    public void setDisplayformat(String displayformat) {
        this.displayformat = displayformat;
    }

    public void setDisplayname(String displayname) {
        this.displayname = displayname;
    }

    public void setDisplaytext(String displaytext) {
        this.displaytext = displaytext;
    }

    /**
     * When time is empty, formatedTime becomes empty and exchangeText is just the name. Otherwise
     * time is read as a long, turned into a Date, formatted with Constant.SDF_TEMPORAL_EXCHANGE
     * and appended after an underscore. If reading or formatting throws, the raw time string is
     * appended instead.
     */
    public void setExchangetext() {
        if (TextUtils.isEmpty(getTime())) {
            formatedTime = "";
            exchangeText = getName();
            return;
        }
        String textTime;
        try {
            // The long from StringUtil.getLong, called with 0L as its second argument, is taken by
            // Date as milliseconds since the epoch.
            Date date = new Date(StringUtil.getLong(getTime(), 0L));
            DateFormat format = Constant.SDF_TEMPORAL_EXCHANGE;
            textTime = format.format(date);
            // Assigned only after formatting succeeds, so a failure leaves the earlier
            // formatedTime in place.
            formatedTime = format.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            textTime = getTime();
        }
        // For name N and a time that formats to T, this yields N_T, and CloudAnalyseEntity copies
        // it into analyseName.
        exchangeText = getName() + "_" + textTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void setTableContent(TableContentBean tableContent) {
        this.tableContent = tableContent;
    }

    public void setTableContentApp(TableContentBean tableContentApp) {
        this.tableContentApp = tableContentApp;
    }

    public void setTablename(String tablename) {
        this.tablename = tablename;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return "CloudQueryItem{" +
                "id='" + id + '\'' +
                ", nodeId='" + nodeId + '\'' +
                ", name='" + name + '\'' +
                ", tag='" + tag + '\'' +
                ", time='" + time + '\'' +
                ", displayformat='" + displayformat + '\'' +
                ", tablename='" + tablename + '\'' +
                ", displayname='" + displayname + '\'' +
                ", order=" + order +
                ", displaytext='" + displaytext + '\'' +
                ", datasource='" + datasource + '\'' +
                ", formatedTime='" + formatedTime + '\'' +
                ", exchangeText='" + exchangeText + '\'' +
                ", tableContent=" + tableContent +
                ", tableContentApp=" + tableContentApp +
                '}';
    }

    /**
     * Pairs an image table and a vector table description; neither has a default, so either may be
     * null.
     */
    public static class TableContentBean {

        private ImageTableBean imageTable;
        private VectorTableBean vectorTable;

        public ImageTableBean getImageTable() {
            return imageTable;
        }

        public VectorTableBean getVectorTable() {
            return vectorTable;
        }

        public void setImageTable(ImageTableBean imageTable) {
            this.imageTable = imageTable;
        }

        public void setVectorTable(VectorTableBean vectorTable) {
            this.vectorTable = vectorTable;
        }

        @Override
        public String toString() {
            return "TableContentBean{" +
                    "imageTable=" + imageTable +
                    ", vectorTable=" + vectorTable +
                    '}';
        }

        /**
         * Image table known only by its name.
         */
        public static class ImageTableBean {

            private String name;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            @Override
            public String toString() {
                return "ImageTableBean{" +
                        "name='" + name + '\'' +
                        '}';
            }
        }

        /**
         * Vector table description: its name, the summery and showothers flags, and its list of
         * fields, stored as given.
         */
        public static class VectorTableBean {

            private String name;
            private boolean summery;
            private boolean showothers;
            private List<FieldsBean> fields;

            public List<FieldsBean> getFields() {
                return fields;
            }

            public String getName() {
                return name;
            }

            public boolean isShowothers() {
                return showothers;
            }

            public boolean isSummery() {
                return summery;
            }

            public void setFields(List<FieldsBean> fields) {
                this.fields = fields;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setShowothers(boolean showothers) {
                this.showothers = showothers;
            }

            public void setSummery(boolean summery) {
                this.summery = summery;
            }

            @Override
            public String toString() {
                // Fields are rendered through ListUtil.list2String rather than the list's own
                // toString.
                return "VectorTableBean{" +
                        "name='" + name + '\'' +
                        ", summery=" + summery +
                        ", showothers=" + showothers +
                        ", fields=" + ListUtil.list2String(fields) +
                        '}';
            }

            /**
             * One vector field: column name, display label, declared type, group flag and raw
             * string value.
             */
            public static class FieldsBean {

                private String name;
                private String display;
                private String type;
                private boolean group;
                private String value;

                /**
                 * Builds a new bean field by field. Every field is a String or a boolean, so
                 * setters on the copy never change the original.
                 */
                public FieldsBean copy() {
                    FieldsBean fb = new FieldsBean();
                    fb.type = this.type;
                    fb.name = this.name;
                    fb.display = this.display;
                    fb.group = this.group;
                    fb.value = this.value;
                    return fb;
                }

                public String getDisplay() {
                    return display;
                }

                /**
                 * Returns null when value or type is null, or when type is not one of the listed
                 * spellings. Matching is case-sensitive, so only all-lower and all-upper forms
                 * work, and Double gives null. The int types are read with StringUtil.getInt and
                 * printed as a plain integer, so type INT with value 42 gives 42. The varchar
                 * types return value unchanged.
                 */
                public String getDisplayValue() {
                    // Both null checks come first, because a switch on a null String throws.
                    if (null != value && null != type) {
                        switch (type) {
                            case "number":
                            case "double":
                            case "NUMBER":
                            case "DOUBLE": {
                                // All four number spellings share the
                                // Constant.DF_CLOUD_RESULT_DISPLAY formatter, so they get the same
                                // decimal layout.
                                double doubleValue = StringUtil.getDouble(value, 0.0d);
                                return Constant.DF_CLOUD_RESULT_DISPLAY.format(doubleValue);
                            }

                            case "int":
                            case "INT": {
                                int intValue = StringUtil.getInt(value, 0);
                                return "" + intValue;
                            }
                            case "varchar":
                            case "VARCHAR": {
                                return value;
                            }
                            default:
                                return null;
                        }
                    }
                    return null;
                }

                public String getName() {
                    return name;
                }

                public String getType() {
                    return type;
                }

                public String getValue() {
                    return value;
                }

                public boolean isGroup() {
                    return group;
                }

                public void setDisplay(String display) {
                    this.display = display;
                }

                public void setGroup(boolean group) {
                    this.group = group;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public void setType(String type) {
                    this.type = type;
                }

                public void setValue(String value) {
                    this.value = value;
                }

                @Override
                public String toString() {
                    return "FieldsBean{" +
                            "name='" + name + '\'' +
                            ", display='" + display + '\'' +
                            ", type='" + type + '\'' +
                            ", group=" + group +
                            ", value='" + value + '\'' +
                            '}';
                }
            }
        }
    }

}

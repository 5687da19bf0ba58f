/*
 * Shows and edits one parcel record's basic fields. Each TaskField in the supplied tuban is
 * matched by f_fieldname to a view, its starting value is snapshotted in orginValues, and it is
 * drawn by a kind (text, enum code, integer, decimal, time or Base64 signature) that fixed name
 * lists decide. Enum values are picked in a bottom dialog that writes the chosen code into the
 * field, and the signature comes back through a broadcast that sets the field and the image. save
 * and checkChange copy view text back into the fields, and checkChange then compares each field
 * with its snapshot. putOriginValues must run before initView builds the view map, and initData
 * needs that map.
 */
package com.garralin.cloudquery_leader.configtask.ui.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.SignActivity;
import com.garralin.cloudquery_leader.app.DecimalDigitsInputFilter;
import com.garralin.cloudquery_leader.configtask.db.EnumDataManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.SelectBean;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.enumtb.EnumDomain;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseFragment;
import com.garralin.cloudquery_leader.dailytask.fragment.base.BaseJbxxFragment;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.StringUtil;
import com.garralin.cloudquery_leader.util.ToastUtil;
import com.garralin.cloudquery_leader.widget.config.GwBottomChoseDialog;
import com.garralin.cloudquery_leader.wyjz.util.Base64;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 耕地核查基本信息界面
 */
public class ConfigGdhcJbxxFragment extends BaseJbxxFragment
{
    /**
     * Action that SignResultReciver is registered for; the broadcast carries the "sign" and
     * "f_fieldName" extras it reads.
     */
    public static final String ACTIVITY_SIGN_ACTIION = "com.leader.sign_result";
    /**
     * Renders the F_CJSJ value, read as epoch milliseconds, as year/month/day and 24-hour time in
     * the device's default time zone.
     */
    private static final SimpleDateFormat SDF_CJSJ = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

    /**
     * Field names compared with TaskField.f_fieldname; F_ISMYCREATE is read into isMyCreate and is
     * not drawn.
     */
    public static final String F_QW = "f_qw";
    public static final String F_YDPD = "f_ydpd";
    public static final String F_DTTQ = "f_dttq";
    public static final String F_YDHB = "f_ydhb";
    public static final String F_ISMYCREATE = "f_ismycreate";

    /**
     * Names matched in initView to views and in the is*Type methods to choose how each value is
     * drawn and saved.
     */
    public static final String F_YDBH = "f_ydbh";
    public static final String F_XZQDM = "f_xzqdm";
    /**
     * The stored field name carries a trailing 1, so matching uses that exact string.
     */
    public static final String F_XZQMC = "f_xzqmc1";
    public static final String F_ZLWZ = "f_zlwz";
    public static final String F_SZZRQ = "f_szzrq";
    public static final String F_SZ = "f_sz";
    public static final String F_DMLX = "f_dmlx";
    public static final String F_CJSJ = "f_cjsj";
    public static final String F_DCDW = "f_dcdw";
    public static final String F_DCRY = "f_dcry";
    /**
     * The signature field is matched under the name "f_sign".
     */
    public static final String F_WYQM = "f_sign";

    public static final String F_ID = "f_id";

    /**
     * Overwritten in putOriginValues from the F_ISMYCREATE field's value; stays 1 when no such
     * field is present.
     */
    private int isMyCreate = 1;
    /**
     * Set by an enum choice, a tap on the signature image or a signature broadcast; once true,
     * checkChange returns true without comparing any values.
     */
    private boolean isChange;
    /**
     * 当前的任务
     */
    private ConfigTaskInfo taskInfo;
    /**
     * Source of the fields; the signature receiver scans its task fields by name.
     */
    private ConfigTaskTuban tuban;
    private TextView tv_ydbh, tv_xzqdm, tv_xzqmc, tv_zlwz, tv_szzrq, tv_sz;
    private TextView tv_dmlx, tv_ydpd;
    private EditText  et_dttq, et_dcdw, et_dcry, et_qw, et_ydhb;
    private TextView btn_tomedia;
    //签名
    private ImageView iv_sign;
    //映射
    private Map<View, TaskField> viewTaskFieldMap = new HashMap<>();
    /**
     * Snapshot keyed by the TaskField instances themselves, holding each value as first loaded;
     * integer 0 and decimal 0 are stored as null so a blank view later compares equal to them.
     */
    private Map<TaskField, Object> orginValues = new HashMap<>();
    private StringBuffer strErr = new StringBuffer();
    private View notnull_ydbh, notnull_xzqdm, notnull_xzqmc, notnull_zlwz, notnull_szzrq, notnull_sz;
    private View notnull_dmlx, notnull_ydhb, notnull_ydpd;
    private View notnull_cjsj, notnull_dcdw, notnull_dcry;
    private View notnull_wyqm;
    private TextView tv_label_ydbh, tv_label_xzqdm, tv_label_xzqmc, tv_label_zlwz, tv_label_szzrq, tv_label_sz;
    private TextView tv_label_dmlx, tv_label_ydpd, tv_label_ydhb;
    private TextView tv_label_cjsj, tv_label_dcdw, tv_label_dcry;
    private TextView tv_label_wyqm;
    private TextView tv_cjsj;

    /**
     * 存放隐藏输入法的接口对象
     */
    private BaseFragment.OnKeyBoardLister onKeyBoardLister;
    /**
     * Non-null once onCreateView has run; initDatas uses this to decide whether views can be
     * redrawn at once.
     */
    private View             rootView;
    private SignResultReciver signResultReciver;

    /**
     * Receives taps on the media button; when unset the tap does nothing.
     */
    private ConfigGdhcTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner;

    /**
     * Leaves tuban null and the snapshot empty, so no field is shown until initDatas supplies one.
     */
    public ConfigGdhcJbxxFragment()
    {
    }

    /**
     * Snapshots the fields at construction; when the system recreates the fragment it uses the
     * empty constructor instead, so these values exist only for instances built here or filled by
     * initDatas.
     */
    @SuppressLint({"NewApi", "ValidFragment"})
    public ConfigGdhcJbxxFragment(ConfigTaskInfo taskInfo, ConfigTaskTuban tuban)
    {
        this.taskInfo = taskInfo;
        this.tuban = tuban;
        putOriginValues(tuban);
    }

    /**
     * Builds dialog rows from the enum domains, marking each as selected when its code is in the
     * field's value. Each row's id is the domain f_id as text, not its code. A value such as "2&5"
     * is split on "&", so domains with codes 2 and 5 are both marked. A null value becomes the
     * text "null" and marks nothing unless a code equals it. Returns null for an empty or null
     * domain list.
     */
    private List<SelectBean> domainsToSelectBeen(List<EnumDomain> enumDomains, TaskField taskField)
    {
        if (CollectionUtil.isNotEmpty(enumDomains))
        {
            List<SelectBean> selectBeen = new ArrayList<>();
            String selectCodes = String.valueOf(taskField.getValue());
            String[] selectCodeList = null;
            if (selectCodes.contains("&"))
            {
                selectCodeList = selectCodes.split("&");
            }
            for (EnumDomain enumDomain : enumDomains)
            {
                SelectBean bean;
                if (selectCodeList != null)
                {
                    boolean isSelect = false;
                    for (String selectCode : selectCodeList)
                    {
                        if (selectCode.equals(enumDomain.f_code))
                        {
                            isSelect = true;
                            break;
                        }
                    }
                    bean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, isSelect);
                } else
                {
                    // Single-value path: the whole value must equal the code, so "3" marks only
                    // the domain with code 3.
                    bean = new SelectBean(String.valueOf(enumDomain.f_id), enumDomain.f_name, String.valueOf(taskField.getValue()).equals(enumDomain.f_code));
                }
                selectBeen.add(bean);
            }
            return selectBeen;
        }
        return null;
    }

    /**
     * 获取对应显示的字符
     */
    private String getShowText(TaskField taskField, String value)
    {

        if (taskField == null)
        {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        if (value != null && !TextUtils.isEmpty(value))
        {
            if (value.contains("&"))
            {
                String[] codes = value.split("&");
                for (String code : codes)
                {
                    if (TextUtils.isEmpty(taskField.f_dicno))
                    {
                        continue;
                    }
                    EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), code);
                    if (domain != null)
                    {
                        builder.append(domain.f_name).append("&");
                    }
                }
                value = builder.toString();
            } else
            {
                if (!TextUtils.isEmpty(taskField.f_dicno))
                {
                    EnumDomain domain = EnumDataManager.getInstance().getEnumDomainByCodeAndDicno(Integer.valueOf(taskField.f_dicno), value);
                    if (domain != null)
                    {
                        value = domain.f_name;
                    } else
                    {
                        value = builder.toString();
                    }
                }
            }
        } else
        {
            value = builder.toString();
        }
        // Strips the separator left after the last appended name.
        if (value.endsWith("&"))
        {
            value = value.substring(0, value.length() - 1);
        }
        return value;
    }


    /**
     * Returns the view whose mapped field has the same f_fieldname, or null when the map is empty,
     * the field is null or no name matches; initView maps at most 15 views, so the scan is short.
     */
    private View getViewByField(TaskField taskField)
    {
        if (viewTaskFieldMap.size() == 0 || taskField == null)
        {
            return null;
        }
        // Matches by field name, not by object.
        for (View key : viewTaskFieldMap.keySet())
        {
            if (taskField.f_fieldname.equals(viewTaskFieldMap.get(key).f_fieldname))
            {
                return key;
            }
        }
        return null;
    }

    /**
     * Wires the taps: the two enum views open the choice dialog, the image starts signing and the
     * media button calls the listener. It must run after initView has found the views.
     */
    private void initClick()
    {
        tv_dmlx.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onChooseTextClicked(tv_dmlx);
            }
        });
        tv_ydpd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onChooseTextClicked(tv_ydpd);
            }
        });
        iv_sign.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only a mapped signature field can be signed; the field name is sent so the
                // result broadcast can name the field to update.
                TaskField signField = viewTaskFieldMap.get(iv_sign);
                if (signField == null)
                {
                    return;
                }
                // Set before the activity starts, so checkChange reports a change even if no
                // signature comes back.
                isChange = true;
                Intent signInt = new Intent(getActivity(), SignActivity.class);
                signInt.putExtra("f_fieldName", signField.f_fieldname);
                startActivity(signInt);
            }
        });
        btn_tomedia.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onTakeMediaClickListner != null)
                {
                    onTakeMediaClickListner.toTakeMedia();
                }
            }
        });
    }

    /**
     * Draws each snapshotted field into its mapped view according to its kind. Text is shown as
     * is, enum codes become names, integer 0 and time 0 show blank, the signature is decoded from
     * Base64 into a bitmap, and decimals get input filters and a size check. Fields of no kind,
     * such as F_ISMYCREATE, match no branch. It needs the map from initView.
     */
    private void initData()
    {
        for (TaskField taskField : orginValues.keySet())
        {
            View view = getViewByField(taskField);
            if (isTextType(taskField.f_fieldname))
            {
                ((TextView) view).setText(taskField.getValue() == null ? null : String.valueOf(taskField.getValue()));
            } else if (isEnumType(taskField.f_fieldname))
            {
                // A null value is passed as "", which getShowText turns into an empty label.
                String name = getShowText(taskField, taskField.getValue() == null ? "" : String.valueOf(taskField.getValue()));
                ((TextView) view).setText(TextUtils.isEmpty(name) ? "" : name);
            } else if (isIntType(taskField.f_fieldname))
            {
                String value = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                if (!TextUtils.isEmpty(value))
                {
                    try
                    {
                        // "12" shows 12; "0" shows blank to match the null snapshot; text such as
                        // "1.5" fails to parse and also shows blank.
                        Integer integer = Integer.valueOf(value);
                        if (integer == 0)
                        {
                            ((TextView) view).setText("");
                        } else
                        {
                            ((TextView) view).setText(integer + "");
                        }
                    } catch (Exception ignored)
                    {
                        ((TextView) view).setText("");
                    }
                } else
                {
                    ((TextView) view).setText("");
                }
            } else if (isSignType(taskField.f_fieldname))
            {
                Object value = taskField.getValue();
                String sign = null;
                if (value != null)
                {
                    sign = (String) value;
                }
                // The stored value is Base64-encoded image bytes; an empty value leaves the image
                // view unchanged.
                if (!TextUtils.isEmpty(sign))
                {
                    iv_sign.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(sign), 0, Base64.decode(sign).length));
                }
            } else if (isTimeType(taskField.f_fieldname))
            {
                String value = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                if (!TextUtils.isEmpty(value))
                {
                    // The text is read as epoch milliseconds; a result of 0 shows blank.
                    long date = StringUtil.getLong(value, 0L);
                    if (date != 0L)
                    {
                        ((TextView) view).setText(SDF_CJSJ.format(new Date(date)));
                    } else
                    {
                        ((TextView) view).setText("");
                    }
                } else
                {
                    ((TextView) view).setText("");
                }

            } else if (isDecimalType(taskField.f_fieldname))
            {
                List<InputFilter> inputFilters = new ArrayList<>();
                // A negative or missing precision adds no decimal filter, and an f_length of 0
                // adds no length filter; a positive precision allows one more character for the
                // decimal point. With neither, the view keeps its layout filters.
                int precision = StringUtil.getInt(taskField.f_precision, -1);
                if (precision >= 0)
                {
                    inputFilters.add(new DecimalDigitsInputFilter(precision));
                }
                if (taskField.f_length != 0)
                {
                    // For f_length 5 and precision 2 the limit is 6 characters, room for "123.45".
                    inputFilters.add(new InputFilter.LengthFilter((int) taskField.f_length + (precision > 0 ? 1 : 0)));
                }
                if (CollectionUtil.isNotEmpty(inputFilters))
                {
                    ((TextView) view).setFilters(inputFilters.toArray(new InputFilter[]{}));
                }

                String value = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                // Zero in either form shows blank, in line with the null snapshot; otherwise the
                // value goes through Double, so "2.50" shows as "2.5".
                if (TextUtils.isEmpty(value) || "0".equals(value) || "0.0".equals(value))
                {
                    ((TextView) view).setText("");
                } else
                {
                    try
                    {
                        Double doubleValue = Double.valueOf(value);
                        ((TextView) view).setText("" + doubleValue);
                    } catch (Exception ignored)
                    {
                        ((TextView) view).setText("");
                    }
                }

                if (view instanceof EditText)
                {
                    // The size check is added only when both a length and a positive precision
                    // exist, since the bound depends on both.
                    if (taskField.f_length != 0 && precision > 0)
                    {
                        ((EditText) view).addTextChangedListener(new TextWatcher()
                        {
                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count)
                            {

                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                            {

                            }

                            @Override
                            public void afterTextChanged(Editable s)
                            {
                                //校验数值大小
                                String inputValue = s.toString().trim();
                                double value = StringUtil.getDouble(inputValue, 0d);
                                // The bound is 10 raised to the number of integer digits: for
                                // f_length 5 and precision 2 it is 1000, so 999.99 is kept and
                                // 1000 is cleared with a toast.
                                if (Math.abs(value) >= Math.pow(10, taskField.f_length - precision))
                                {
                                    ToastUtil.showMsg(getContext(), "数值过大");
                                    ((TextView) view).setText("");
                                }
                            }
                        });
                    }
                }
            }

        }
    }

    /**
     * Finds every view, then rebuilds viewTaskFieldMap from the snapshot's fields so that each
     * known name points to its view. The F_SZZRQ view comes from the layout id tv_zrq. Names
     * outside the fifteen listed, such as F_ISMYCREATE, get no view.
     */
    private void initView()
    {
        tv_ydbh = (TextView) rootView.findViewById(R.id.tv_ydbh);
        notnull_ydbh = rootView.findViewById(R.id.notnull_ydbh);
        tv_label_ydbh = (TextView) rootView.findViewById(R.id.tv_label_ydbh);

        tv_xzqdm = (TextView) rootView.findViewById(R.id.tv_xzqdm);
        notnull_xzqdm = rootView.findViewById(R.id.notnull_xzqdm);
        tv_label_xzqdm = (TextView) rootView.findViewById(R.id.tv_label_xzqdm);

        tv_xzqmc = (TextView) rootView.findViewById(R.id.tv_xzqmc);
        notnull_xzqmc = rootView.findViewById(R.id.notnull_xzqmc);
        tv_label_xzqmc = (TextView) rootView.findViewById(R.id.tv_label_xzqmc);

        tv_zlwz = (TextView) rootView.findViewById(R.id.tv_zlwz);
        notnull_zlwz = rootView.findViewById(R.id.notnull_zlwz);
        tv_label_zlwz = (TextView) rootView.findViewById(R.id.tv_label_zlwz);

        tv_szzrq = (TextView) rootView.findViewById(R.id.tv_zrq);
        notnull_szzrq = rootView.findViewById(R.id.notnull_szzrq);
        tv_label_szzrq = (TextView) rootView.findViewById(R.id.tv_label_szzrq);

        tv_sz = (TextView) rootView.findViewById(R.id.tv_sz);
        notnull_sz = rootView.findViewById(R.id.notnull_sz);
        tv_label_sz = (TextView) rootView.findViewById(R.id.tv_label_sz);

        tv_dmlx = (TextView) rootView.findViewById(R.id.tv_dmlx);
        notnull_dmlx = rootView.findViewById(R.id.notnull_dmlx);
        tv_label_dmlx = (TextView) rootView.findViewById(R.id.tv_label_dmlx);

        et_ydhb = (EditText) rootView.findViewById(R.id.et_ydhb);
        notnull_ydhb = rootView.findViewById(R.id.notnull_ydhb);
        tv_label_ydhb = (TextView) rootView.findViewById(R.id.tv_label_ydhb);

        tv_ydpd = (TextView) rootView.findViewById(R.id.tv_ydpd);
        notnull_ydpd = rootView.findViewById(R.id.notnull_ydpd);
        tv_label_ydpd = (TextView) rootView.findViewById(R.id.tv_label_ydpd);

        et_dttq = (EditText) rootView.findViewById(R.id.et_dttq);
        et_qw = (EditText) rootView.findViewById(R.id.et_qw);

        tv_cjsj = (TextView) rootView.findViewById(R.id.tv_cjsj);
        notnull_cjsj = rootView.findViewById(R.id.notnull_cjsj);
        tv_label_cjsj = (TextView) rootView.findViewById(R.id.tv_label_cjsj);

        et_dcdw = (EditText) rootView.findViewById(R.id.et_dcdw);
        notnull_dcdw = rootView.findViewById(R.id.notnull_dcdw);
        tv_label_dcdw = (TextView) rootView.findViewById(R.id.tv_label_dcdw);

        et_dcry = (EditText) rootView.findViewById(R.id.et_dcry);
        notnull_dcry = rootView.findViewById(R.id.notnull_dcry);
        tv_label_dcry = (TextView) rootView.findViewById(R.id.tv_label_dcry);

        iv_sign = (ImageView) rootView.findViewById(R.id.sign_img);
        notnull_wyqm = rootView.findViewById(R.id.notnull_wyqm);
        tv_label_wyqm = (TextView) rootView.findViewById(R.id.tv_label_wyqm);

        btn_tomedia = (TextView) rootView.findViewById(R.id.tv_tomedia);

        // Cleared first so that after initDatas only the new tuban's fields stay mapped; since
        // keys are views, a second field with the same name replaces the first in the map.
        viewTaskFieldMap.clear();
        for (TaskField taskField : orginValues.keySet())
        {
            if (F_YDBH.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(tv_ydbh, taskField);
            } else if (F_XZQDM.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(tv_xzqdm, taskField);
            } else if (F_XZQMC.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(tv_xzqmc, taskField);
            } else if (F_ZLWZ.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(tv_zlwz, taskField);
            } else if (F_SZZRQ.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(tv_szzrq, taskField);
            } else if (F_SZ.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(tv_sz, taskField);
            } else if (F_DMLX.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(tv_dmlx, taskField);
            } else if (F_YDHB.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(et_ydhb, taskField);
            } else if (F_YDPD.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(tv_ydpd, taskField);
            } else if (F_DTTQ.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(et_dttq, taskField);
            } else if (F_QW.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(et_qw, taskField);
            } else if (F_CJSJ.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(tv_cjsj, taskField);
            } else if (F_DCDW.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(et_dcdw, taskField);
            } else if (F_DCRY.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(et_dcry, taskField);
            } else if (F_WYQM.equals(taskField.f_fieldname))
            {
                viewTaskFieldMap.put(iv_sign, taskField);
            }
        }
    }

    /**
     * The six kind predicates return false for null and cover disjoint sets of names, so the order
     * of the if/else chains in initData, putOriginValues, save and checkChange does not change
     * which branch a field takes.
     */
    private boolean isDecimalType(String name)
    {
        if (name == null)
        {
            return false;
        }
        switch (name)
        {
            case F_QW:
                return true;
            default:
                return false;
        }
    }

    /**
     * Enum fields store a code and show a name; putOriginValues assigns an f_dicno to each of
     * these four names, and the lookups and the dialog read it.
     */
    private boolean isEnumType(String name)
    {
        if (name == null)
        {
            return false;
        }
        switch (name)
        {
            case F_DMLX:
            case F_YDPD:
            case F_SZZRQ:
            case F_SZ:
                return true;
        }
        return false;
    }

    /**
     * Integer fields treat 0 as empty both when loading and when shown.
     */
    private boolean isIntType(String name)
    {
        if (name == null)
        {
            return false;
        }
        switch (name)
        {
            case F_YDHB:
                return true;
        }
        return false;
    }

    /**
     * The signature value is a Base64 string set by the receiver; save and checkChange never read
     * it from the view.
     */
    private boolean isSignType(String name)
    {
        if (name == null)
        {
            return false;
        }
        switch (name)
        {
            case F_WYQM:
                return true;
        }
        return false;
    }

    /**
     * Text fields are saved as the trimmed view text.
     */
    private boolean isTextType(String name)
    {
        if (name == null)
        {
            return false;
        }
        switch (name)
        {
            case F_YDBH:
            case F_XZQDM:
            case F_XZQMC:
            case F_ZLWZ:
            case F_DTTQ:
            case F_DCDW:
            case F_DCRY:
                return true;
        }
        return false;
    }

    /**
     * The time value is only displayed; save and checkChange skip it, so its field keeps the
     * loaded value.
     */
    private boolean isTimeType(String name)
    {
        if (name == null)
        {
            return false;
        }
        switch (name)
        {
            case F_CJSJ:
                return true;
        }
        return false;
    }

    /**
     * Opens a choice dialog for the enum field mapped to the view and applies the selection.
     * Domains are loaded for the field's f_dicno, with the current value marked through
     * domainsToSelectBeen. An unmapped view does nothing.
     */
    private void onChooseTextClicked(final TextView textView)
    {
        final TaskField taskField = viewTaskFieldMap.get(textView);
        if (taskField == null)
        {
            return;
        }
        List<SelectBean> lists = domainsToSelectBeen(EnumDataManager.getInstance().getEnumDomains(Integer.valueOf(taskField.f_dicno), 0), taskField);
        GwBottomChoseDialog choseDialog = new GwBottomChoseDialog(getActivity(), taskField);
        choseDialog.show();
        choseDialog.setTitle("请选择");
        choseDialog.setDatas(lists);
        choseDialog.setOnGwBottomDgListener(new GwBottomChoseDialog.OnGwBottomDgListener<SelectBean>()
        {

            @Override
            public void onChose(TaskField data, SelectBean value)
            {

                // SelectBean.id holds the domain f_id, so the code is recovered by an f_id lookup
                // before it is stored in the field.
                EnumDomain enumDomain = EnumDataManager.getInstance().getEnumDomainByFid(Integer.valueOf(value.id));
                taskField.setValue(enumDomain.f_code);
                isChange = true;
                textView.setText(value.name);
            }
        });
    }

    /**
     * 保存信息进入原始的value
     */
    private void putOriginValues(ConfigTaskTuban tuban)
    {
        orginValues.clear();
        if (tuban == null || !CollectionUtil.isNotEmpty(tuban.getTaskFields()))
        {
            return;
        }
        for (TaskField taskField : tuban.getTaskFields())
        {
            if (F_SZZRQ.equals(taskField.f_fieldname))
            {
                // Dictionary numbers are fixed per field name here and replace whatever the field
                // carried, so display and choice both use these lists.
                taskField.f_dicno = "10021";
            } else if (F_SZ.equals(taskField.f_fieldname))
            {
                taskField.f_dicno = "10016";
            } else if (F_DMLX.equals(taskField.f_fieldname))
            {
                taskField.f_dicno = "10018";
            } else if (F_YDPD.equals(taskField.f_fieldname))
            {
                taskField.f_dicno = "10014";
            }

            switch (taskField.f_fieldname)
            {
                case F_ISMYCREATE:
                    // The value must be a boxed Integer here, since the cast unboxes it.
                    isMyCreate = (int) taskField.getValue();
                    break;
            }

            if (isTextType(taskField.f_fieldname) || isSignType(taskField.f_fieldname) || isTimeType(taskField.f_fieldname) || isEnumType(taskField.f_fieldname))
            {
                orginValues.put(taskField, taskField.getValue());
            } else if (isIntType(taskField.f_fieldname))
            {
                String value = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                if (TextUtils.isEmpty(value))
                {
                    orginValues.put(taskField, null);
                } else
                {
                    try
                    {
                        // Boxed as Integer so it equals the Integer that checkChange derives from
                        // the view: "7" is stored as 7, while "0" and unparsable text become null.
                        Object value2 = Integer.valueOf(value);
                        if ((int) value2 == 0)
                        {
                            orginValues.put(taskField, null);
                        } else
                        {
                            orginValues.put(taskField, value2);
                        }
                    } catch (Exception ignored)
                    {
                        orginValues.put(taskField, null);
                    }
                }
            } else if (isDecimalType(taskField.f_fieldname))
            {
                String value = taskField.getValue() == null ? null : String.valueOf(taskField.getValue());
                if (TextUtils.isEmpty(value) || "0".equals(value) || "0.0".equals(value))
                {
                    orginValues.put(taskField, null);
                } else
                {
                    try
                    {
                        // Stored as Double to compare equal with the Double read back from the
                        // view: "2.5" is stored as 2.5.
                        Object value2 = Double.valueOf(value);
                        orginValues.put(taskField, value2);
                    } catch (Exception ignored)
                    {
                        orginValues.put(taskField, null);
                    }
                }
            }
            Log.i("haha", "ConfigGdzldjJbxxFragment: " + taskField.f_fieldname + ", " + taskField.getValue());
        }
    }

    /**
     * Registered against the activity in onCreateView and unregistered in onDestroyView, so
     * registration follows the view's lifetime.
     */
    private void registReciver()
    {
        signResultReciver = new SignResultReciver();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; below API 33
        // ContextCompat does this with the app's own signature permission.
        ContextCompat.registerReceiver(getActivity(), signResultReciver, new IntentFilter(ACTIVITY_SIGN_ACTIION), ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reports whether any field differs from its snapshot. It first writes the current text,
     * integer and decimal view contents into the fields, as save does, so the fields are modified
     * as a side effect. It then compares the fields: null against non-null differs, and two
     * non-null values are compared with equals. Example: a blank integer view sets null, which
     * matches a snapshot of "0" that was stored as null.
     */
    @Override
    public boolean checkChange()
    {
        if (isChange)
        {
            return true;
        }
        //进行取值
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0)
        {
            for (View view : viewTaskFieldMap.keySet())
            {
                TaskField field = viewTaskFieldMap.get(view);
                if (field == null)
                {
                    continue;
                }

                Object value = null;
                if (isTextType(field.f_fieldname) && !isEnumType(field.f_fieldname))
                {
                    value = ((TextView) view).getText().toString().trim();
                    // Blank text over a null snapshot is stored as null so it does not count as a
                    // change; blank text over a non-null snapshot stays "" and does count.
                    if (TextUtils.isEmpty((String) value) && orginValues.get(field) == null)
                    {
                        field.setValue(null);
                        continue;
                    }
                } else if (isIntType(field.f_fieldname))
                {
                    String text = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(text))
                    {
                        field.setValue(null);
                        continue;
                    } else
                    {
                        value = StringUtil.getInt(text, 0);
                    }
                } else if (isDecimalType(field.f_fieldname))
                {
                    String text = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(text))
                    {
                        field.setValue(null);
                        continue;
                    } else
                    {
                        value = StringUtil.getDouble(text, 0.0);
                    }
                } else
                {
                    continue;
                }
                field.setValue(value);
            }
        }
        // A value of another type than the snapshot's, such as a String against an Integer, is
        // unequal under equals, which is why putOriginValues stores numbers in the types read back
        // here.
        if (orginValues.size() > 0)
        {
            for (TaskField taskField : orginValues.keySet())
            {
                Log.i("haha", "checkChange: " + taskField.f_fieldname + ", " + taskField.getValue() + ", " + orginValues.get(taskField));
                if (taskField.getValue() == null && orginValues.get(taskField) != null)
                {
                    return true;
                } else if (orginValues.get(taskField) == null && taskField.getValue() != null)
                {
                    return true;
                } else if (taskField.getValue() != null && orginValues.get(taskField) != null)
                {
                    if (!orginValues.get(taskField).equals(taskField.getValue()))
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Replaces the snapshot and, when the view exists, rebuilds the view map from the new fields
     * and redraws them; otherwise onCreateView does both later.
     */
    public void initDatas(ConfigTaskTuban tuban)
    {
        this.tuban = tuban;
        putOriginValues(tuban);
        if (rootView != null)
        {
            // initView must run before initData so that drawing uses the map rebuilt from the new
            // fields.
            initView();
            initData();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The steps run in a fixed order: the receiver is registered, the views and map are built,
        // the values are drawn, and then the listeners that use those views are attached.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_config_gdhc_jbxx, container, false);
        registReciver();
        initView();
        initData();
        initClick();
        return rootView;
    }

    @Override
    public void onDestroyView()
    {
        // Unregisters from the same activity the receiver was registered on.
        super.onDestroyView();
        if (signResultReciver != null)
        {
            getActivity().unregisterReceiver(signResultReciver);
        }
    }

    /**
     * Writes display text only and needs the views from onCreateView. The two enum arguments are
     * codes, converted to names when their fields are mapped and shown raw otherwise. save copies
     * the four text views into their fields, but it skips the enum kinds, so the F_SZZRQ and F_SZ
     * field values are not changed here.
     */
    public void refreshYdInfo(String ydbh, String xzqdm, String xzqmc, String zlwz, String szzrq, String sz)
    {
        tv_ydbh.setText(ydbh);
        tv_xzqdm.setText(xzqdm);
        tv_xzqmc.setText(xzqmc);
        tv_zlwz.setText(zlwz);
        TaskField taskField1 = viewTaskFieldMap.get(tv_szzrq);
        if (taskField1 == null)
        {
            tv_szzrq.setText(szzrq);
        } else
        {
            String name = getShowText(taskField1, szzrq);
            tv_szzrq.setText(TextUtils.isEmpty(name) ? "" : name);
        }
        TaskField taskField2 = viewTaskFieldMap.get(tv_sz);
        if (taskField2 == null)
        {
            tv_sz.setText(sz);
        } else
        {
            String name = getShowText(taskField2, sz);
            tv_sz.setText(TextUtils.isEmpty(name) ? "" : name);
        }
    }

    /**
     * Copies text, integer and decimal views into their fields. A blank integer or decimal view is
     * stored as null, while blank text is stored as "". Enum, signature and time fields keep the
     * values set by the dialog, the receiver or the load.
     */
    @Override
    public void save(TaskPrj data)
    {
        if (viewTaskFieldMap != null && viewTaskFieldMap.size() > 0)
        {
            for (View view : viewTaskFieldMap.keySet())
            {
                TaskField field = viewTaskFieldMap.get(view);
                if (field == null)
                {
                    continue;
                }

                Object value = null;
                if (isTextType(field.f_fieldname) && !isEnumType(field.f_fieldname))
                {
                    value = ((TextView) view).getText().toString().trim();
                } else if (isIntType(field.f_fieldname))
                {
                    String text = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(text))
                    {
                        field.setValue(null);
                        continue;
                    } else
                    {
                        value = StringUtil.getInt(text, 0);
                    }
                } else if (isDecimalType(field.f_fieldname))
                {
                    String text = ((TextView) view).getText().toString().trim();
                    if (TextUtils.isEmpty(text))
                    {
                        field.setValue(null);
                        continue;
                    } else
                    {
                        value = StringUtil.getDouble(text, 0.0);
                    }
                } else
                {
                    continue;
                }
                field.setValue(value);
            }
        }
    }

    @Override
    public void setOnKeyBoardLister(BaseFragment.OnKeyBoardLister onKeyBoardLister)
    {
        // Only stored.
        this.onKeyBoardLister = onKeyBoardLister;
    }

    public void setOnTakeMediaClickListner(ConfigGdhcTrxxFragment.OnTakeMediaClickListner onTakeMediaClickListner)
    {
        this.onTakeMediaClickListner = onTakeMediaClickListner;
    }

    @Override
    public void setOriginPrj(TaskPrj originPrj)
    {

    }

    /**
     * Inner class so it can reach the fragment's tuban, isChange and image view. It finds the
     * first task field whose name equals the "f_fieldName" extra, stores the "sign" extra there (a
     * null sign stores null), sets isChange and redraws the image when the sign is non-empty. A
     * missing field name or a null tuban is ignored.
     */
    class SignResultReciver extends BroadcastReceiver
    {

        @Override
        public void onReceive(Context context, Intent intent)
        {

            if (intent != null)
            {
                String sign = intent.getStringExtra("sign");
                String ffieldName = intent.getStringExtra("f_fieldName");
                if (tuban != null && !TextUtils.isEmpty(ffieldName))
                {
                    for (TaskField taskField : tuban.getTaskFields())
                    {
                        if (taskField.f_fieldname.equals(ffieldName))
                        {
                            taskField.setValue(sign);
                            isChange = true;
                            if (!TextUtils.isEmpty(sign) && iv_sign != null)
                            {
                                iv_sign.setImageBitmap(BitmapFactory.decodeByteArray(Base64.decode(sign), 0, Base64.decode(sign).length));
                            }
                            break;
                        }
                    }
                }
            }
        }
    }
}

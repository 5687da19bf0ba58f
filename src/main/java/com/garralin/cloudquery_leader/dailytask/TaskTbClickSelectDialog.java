/*
 * Shows a titleless dialog that lists layer-task entries as one-line labels, dismisses itself on a
 * tap and hands the tapped entry to the registered listener. Each row's label is looked up in
 * local databases when the row is drawn. Entries with bizId "1" read their gallery record. Other
 * entries read their task project by bizId and prjId, and fall back to a config-task table queried
 * by gallery id when no project is found. The listener is called without a null check, so it must
 * be set before a row is tapped; setWH and setWidth need the context to be an Activity.
 */
package com.garralin.cloudquery_leader.dailytask;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.db.ConfigTaskDataManagerFactory;
import com.garralin.cloudquery_leader.configtask.db.ParserConfigTaskManager;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.ConfigTaskTuban;
import com.garralin.cloudquery_leader.configtask.db.bean.LownerConfigInfo;
import com.garralin.cloudquery_leader.configtask.db.bean.TaskField;
import com.garralin.cloudquery_leader.configtask.db.helper.AllConfigTaskInfoHelper;
import com.garralin.cloudquery_leader.dailytask.bean.TaskDczfPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzFw;
import com.garralin.cloudquery_leader.dailytask.bean.TaskJflzPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskLzgdPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskPrj;
import com.garralin.cloudquery_leader.dailytask.bean.TaskXfjbPrj;
import com.garralin.cloudquery_leader.gallery.bean.Gallery;
import com.garralin.cloudquery_leader.gallery.db.GalleryDbManager;
import com.garralin.cloudquery_leader.util.CollectionUtil;
import com.garralin.cloudquery_leader.util.LayerTaskUtil;
import com.garralin.cloudquery_leader.util.StringUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskTbClickSelectDialog extends Dialog {

	private Context context;
	
	private List<LayerTaskUtil.TaskLayerJsonBean> m_listJsonBean;

	public TaskTbClickSelectDialog(Context context, List<LayerTaskUtil.TaskLayerJsonBean> list) {
		super(context);
		// Runs in the constructor so the no-title feature is requested before onCreate calls
		// setContentView, which is required for it to take effect.
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		this.context = context;
		this.m_listJsonBean = list;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dlg_overlay);
		TextView tvTitle = (TextView) findViewById(R.id.dlg_logoff_btn_cancel);
		tvTitle.setText("请选择");

		ListView listView = (ListView) findViewById(R.id.lv);
		listView.setAdapter(new MyAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes m_listJsonBean directly because the adapter shows
				// exactly one row per list element, in list order.
				dismiss();
				onDialogListener.choice(m_listJsonBean.get(position));
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list is shown as an empty list instead of failing.
			return m_listJsonBean == null ? 0 : m_listJsonBean.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call and convertView is not used, so no label
			// from an earlier binding can carry over.
			View view = LayoutInflater.from(context).inflate(R.layout.item_areasel, null);
			TextView tvName = (TextView) view.findViewById(R.id.item_areasel_tv);
			tvName.setMaxLines(1);
			tvName.setEllipsize(TextUtils.TruncateAt.END);
			tvName.setTextSize(18);
			String tbbh = "";

			LayerTaskUtil.TaskLayerJsonBean bean = m_listJsonBean.get(position);
			// The label is cleared first, so any early return below leaves the row blank.
			tvName.setText("");
			// For bizId "1" the label is the gallery record's tbbh; if the lookup returns false
			// the row stays blank.
			if ("1".equals(bean.getBizId())) {
				Gallery item = new Gallery();
				if (GalleryDbManager.getInstance(context).getBizGalleryFromDb(bean.getBizId(),bean.getPrjId(), bean.getGalleryId(), item,
						new StringBuffer())) {
					tbbh = item.getTbbh();
					tvName.setText(tbbh);
				}
			}
			else{
				TaskPrj taskPrj = GalleryDbManager.getInstance(context).getTaskPrjFromDbByPrjId(bean.getBizId(),
						bean.getPrjId(), new StringBuffer());
				// The fallback runs when no project exists for the pair, or when the stored
				// project has no bizId.
				if (taskPrj == null || taskPrj.getBizId() == null) {
					LownerConfigInfo info = AllConfigTaskInfoHelper.getHelper()
							.getLowerConfigTask(bean.getBizId());
					if (info == null) {
						return view;
					}
					
					Map infos = ParserConfigTaskManager.getInstance()
							.getConfigInfos(info.locaDbpath);
					ConfigTaskInfo outInfo = null;
					// The loop keeps whichever key comes last in the map's iteration order; with a
					// single entry that is the only config. An empty map leaves outInfo null and
					// the row blank.
					Iterator iterator = infos.keySet().iterator();
					while (iterator.hasNext()) {
						outInfo = (ConfigTaskInfo) iterator.next();
					}
					
					if (outInfo == null) {
						return view;
					}
					// escape single quotes so the id cannot break out of the SQL literal
					String galleryId = String.valueOf(bean.getGalleryId()).replace("'", "''");
					// The value stored under the chosen key is passed along with the database path
					// and table name, and only the first matching row is used.
					List<ConfigTaskTuban> datas = ConfigTaskDataManagerFactory
							.getConfigTaskDataManager(context, info.locaDbpath, outInfo.f_tablename,
									(List) infos.get(outInfo))
							.selectDatas("select * from " + outInfo.f_tablename + " " + "where f_id "+ " = " + " '" + galleryId + "'", new StringBuffer());
					
					if (CollectionUtil.isNotEmpty(datas)) {
						ConfigTaskTuban configTaskTuban = datas.get(0);
						List<TaskField> fields = configTaskTuban.getTaskFields();
						
						// The label becomes the value of the f_tbmc field; with no such field it
						// stays empty, and with duplicates the last one wins.
						for (TaskField taskField : fields) {
							if (taskField.f_fieldname.equals("f_tbmc")) {
								tbbh = StringUtil.getString((String) taskField.getValue(), "");
							}
						} 
					}else {
						return view;
					}
				}
				else {
					// The label depends on bizId: "5" uses the code, "6" the project name or the
					// address when the name is empty, "-7" the tbbh, "7" the branch below, and any
					// other value the project name.
					if("5".equals(taskPrj.getBizId())){
						tbbh = ((TaskXfjbPrj) taskPrj).getCode();
					}
					else if("6".equals(taskPrj.getBizId())){
						TaskDczfPrj dczfPrj = (TaskDczfPrj) taskPrj;
						tbbh = StringUtil.getString(!TextUtils.isEmpty(dczfPrj.getPrjName()) ? dczfPrj.getPrjName() : dczfPrj.getAddress(), "");
					}
					else if("-7".equals(taskPrj.getBizId())){
						tbbh = ((TaskLzgdPrj) taskPrj).getTbbh();
					}
					else if("7".equals(taskPrj.getBizId())){
						if(taskPrj instanceof TaskJflzPrj){
							// For a bizId "7" project when the entry type is 2 and the project
							// type is not "FW", the house record for the entry's gallery id is
							// loaded and its tbbh is used.
							if(bean.getType()==2 && !"FW".equals(((TaskJflzPrj) taskPrj).getType())){
								TaskJflzFw rfJflzFw = new TaskJflzFw();// 房屋
								Gallery item = rfJflzFw;
								GalleryDbManager.getInstance(context).getJflzById(bean.getGalleryId(), rfJflzFw,
										new StringBuffer());
								tbbh = item.getTbbh();
							}
							else{
								tbbh = ((TaskJflzPrj) taskPrj).getTbbh();
							}
						}
						else {
							tbbh = taskPrj.getPrjName();
						}
					}
					else {
						tbbh = taskPrj.getPrjName();
					}
				}
				// Only the non-"1" branch sets the label here; the "1" branch set it above.
				tvName.setText(tbbh);
			}
			return view;
		}

	}

	/**
	 * This listener receives the entry the user tapped; it stays null until
	 * setOnChoiceDialogListener is called.
	 */
	private OnChoiceDialogListener onDialogListener;

	public void setOnChoiceDialogListener(OnChoiceDialogListener onDialogListener) {
		this.onDialogListener = onDialogListener;
	}

	public interface OnChoiceDialogListener {
		void choice(LayerTaskUtil.TaskLayerJsonBean entity);
	}
	
    /**
     * Sizes the window as fractions of the display; for example, a 1080x1920 display with ratios
     * 0.8 and 0.5 gives width 864 and height 960, because the int cast truncates.
     */
    public void setWH(Double widthRatio,Double heightRatio){      
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();  //为获取屏幕宽度、高度     
           
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值  	
        	  
        	p.height = (int) (d.getHeight() * heightRatio);
        	p.width=(int) (d.getWidth()*widthRatio);
				
        window.setAttributes(p);     //设置生效 
    } 
    
    /**
     * Only the width changes; the height keeps its current layout value.
     */
    public void setWidth(Double widthRatio){      
        Display d = ((Activity) context).getWindowManager().getDefaultDisplay();  //为获取屏幕宽度、高度     
           
        Window window = getWindow();
        WindowManager.LayoutParams p = window.getAttributes();  //获取对话框当前的参数值  	
        p.width=(int) (d.getWidth()*widthRatio);		
        window.setAttributes(p);     //设置生效 
    } 

}

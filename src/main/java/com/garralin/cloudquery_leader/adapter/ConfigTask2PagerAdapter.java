/*
 * Shows an editable value field for each MediaMeta and gathers the text into a map keyed by item,
 * which callers read through getMetas. Each bind detaches the TextWatcher stored on the EditText
 * from the previous bind before setting the new text. This keeps a recycled field from adding
 * watchers on every bind. The watcher resolves its item from the holder's current adapter position
 * on each edit.
 */
package com.garralin.cloudquery_leader.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralin.cloudquery_leader.R;
import com.garralin.cloudquery_leader.configtask.adapter.CommomAdapter;
import com.garralin.cloudquery_leader.configtask.db.bean.MediaMeta;
import com.garralin.cloudquery_leader.regist.adapter.SimpleHolder;

import java.util.HashMap;
import java.util.Map;

public class ConfigTask2PagerAdapter  extends CommomAdapter<MediaMeta> {

	/**
	 * Shared by every watcher; it holds an entry for each item seeded at bind time or edited,
	 * keyed by the item object from getDatas.
	 */
	private Map<MediaMeta, String> metas = new HashMap<MediaMeta, String>();

	@Override
	public int getLayout(int viewType) {
		return R.layout.item_config_2pager_recycler;
	}

	@Override
	public void bindData(final MediaMeta data, SimpleHolder holder, int position) {
		TextView aliname = (TextView) holder.getView(R.id.field_aliname);
		LinearLayout editField = (LinearLayout) holder.getView(R.id.edit_task_ll);
		EditText fieldValue = (EditText) holder.getView(R.id.et_task_fieldvalue);
		aliname.setText(data.getName() + ": ");
		editField.setVisibility(View.VISIBLE);
		// Without removing the old watcher, each rebind would add another one and every keystroke
		// would fire all of them.
		Object oldWatcher = fieldValue.getTag(R.id.et_task_fieldvalue);
		if (oldWatcher instanceof TextWatcher) {
			fieldValue.removeTextChangedListener((TextWatcher) oldWatcher);
		}
		// The text is set while no watcher is attached, so loading the stored value is not
		// reported through afterTextChanged; the new watcher's constructor seeds the map instead.
		fieldValue.setText(data.getValue());
		MyTextWatcher watcher = new MyTextWatcher(holder, metas);
		fieldValue.addTextChangedListener(watcher);
		// Keeping the watcher in the view's tag, keyed by the field's id, lets the next bind find
		// and detach it.
		fieldValue.setTag(R.id.et_task_fieldvalue, watcher);
	}

	private class MyTextWatcher implements TextWatcher {
		public Map<MediaMeta, String> contents;
		private SimpleHolder holder;
		public MyTextWatcher(SimpleHolder myViewHolder, Map<MediaMeta, String> contentsMap) {
			holder = myViewHolder;
			contents = contentsMap;
			if (holder != null && contents != null) {
				// Seeds the map with the item's current value, so untouched fields still appear in
				// getMetas. Skipped while the holder's adapter position is not yet known.
				int pos = holder.getAdapterPosition();
				if (pos >= 0) {
					MediaMeta metaTemp = getDatas().get(pos);
					contents.put(metaTemp, metaTemp.getValue());
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The position is read again on each edit so the value lands on the item the holder
			// shows now; a negative position skips the write.
			if (holder != null && contents != null && holder.getAdapterPosition() >= 0) {
				MediaMeta metaTemp = getDatas().get(holder.getAdapterPosition());
				contents.put(metaTemp, s.toString());
			}
		}
	}

	/**
	 * Returns the live map itself, so it keeps changing as the user types.
	 */
	public Map<MediaMeta, String> getMetas() {
		return metas;
	}
}

/*
 * A list adapter showing media folders, one row per folder. Each row shows a cover loaded from the
 * first media's path, or a default image when the folder is empty, plus the folder name, its media
 * count and a check mark. The check mark and getSelectedMedia both depend on selectedIndex.
 * setSelectedIndex and setFolders update that index and redraw the list. Row views are reused
 * through a holder kept as the view's tag.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.R;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
  private LayoutInflater inflater;
  ArrayList<Folder> folders ;
  private Context context;
  /**
   * Position in folders of the checked row and of the folder whose media getSelectedMedia returns;
   * it starts at the first folder.
   */
  int selectedIndex = 0;

  public FolderAdapter(ArrayList<Folder> folders, Context context) {
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.folders = folders;
    this.context = context;
  }

  @Override
  public int getCount() {
    return folders.size();
  }

  @Override
  public Folder getItem(int i) {
    return folders.get(i);
  }

  @Override
  public long getItemId(int i) {
    return 0;
  }

  public ArrayList<Media> getSelectedMedia(){
    // With an empty folder list, index 0 does not exist and get throws.
    return folders.get(selectedIndex).getMedias();
  }
  public void setSelectedIndex(int index) {
    // An unchanged index returns early and skips a redraw of the whole list.
    if (selectedIndex == index){
      return;
    }
    selectedIndex = index;
    notifyDataSetChanged();
  }

  public void setFolders(ArrayList<Folder> folders) {
    this.folders = folders;
    // Keeps the selection inside the new list; for example, index 5 with three folders becomes 0.
    if (selectedIndex >= folders.size()) {
      selectedIndex = 0;
    }
    notifyDataSetChanged();
  }

  @Override
  public View getView(int i, View view, ViewGroup viewgroup) {
    FolderViewHolder holder;
    if (view == null) {
      view = inflater.inflate(R.layout.picker_list_item_folder, viewgroup, false);
      holder = new FolderViewHolder(view);
    } else {
      // A recycled row already carries its holder, because the holder constructor stored itself as
      // the tag.
      holder = (FolderViewHolder) view.getTag();
    }
    Folder item = getItem(i);
    if (item.getMedias().size() > 0) {
      Media f = item.getMedias().get(0);
      Glide.with(context)
          .load(Uri.parse("file://" + f.path))
          .into(holder.cover);
    }else {
      holder.cover.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.picker_default_image));
    }
    holder.name.setText(item.name);
    // The count is the number of media followed by the unit string, so twelve items show 12 and
    // then the unit.
    holder.count.setText((item.getMedias().size())+context.getString(R.string.picker_count_unit));
    holder.checkIcon.setVisibility(selectedIndex==i?View.VISIBLE:View.INVISIBLE);
    return view;
  }

  class FolderViewHolder {
    ImageView cover;
    TextView name;
    TextView subtitle;
    TextView count;
    ImageView checkIcon;

    FolderViewHolder(View rootView) {
      cover = (ImageView) rootView.findViewById(R.id.picker_folder_cover);
      name = (TextView) rootView.findViewById(R.id.picker_folder_name);
      subtitle = (TextView) rootView.findViewById(R.id.picker_folder_path);
      count = (TextView) rootView.findViewById(R.id.picker_folder_count);
      checkIcon = (ImageView) rootView.findViewById(R.id.picker_folder_check);
      // Storing the holder as the tag lets getView reuse the looked-up child views for recycled
      // rows.
      rootView.setTag(this);
    }
  }
}

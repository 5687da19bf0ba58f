/*
 * A RecyclerView adapter for a grid of media thumbnails with multi-selection. Each bind loads the
 * thumbnail from the file path and shows a video badge with the duration or a GIF badge. It also
 * sets the mask and check icon from whether the item's path is in selectedMedia. A tap on a
 * thumbnail first checks the count limit and then the duration limit, showing a toast if either
 * fails. Otherwise it updates that cell, toggles the item in selectedMedia and passes the updated
 * list to the click listener.
 */
package app.media;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.garralin.cloudquery_leader.R;

import app.util.DisplayUtils;
import app.util.DurationFormatter;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.MediaViewHolder> {
  ArrayList<Media> media;
  Context context;
  DurationFormatter formatter = new DurationFormatter();
  /**
   * The selection list in tap order. The constructor and setSelectedMedia replace it only with a
   * non-null list, so passing null keeps the current one.
   */
  ArrayList<Media> selectedMedia = new ArrayList<>();
  private OnItemClickListener itemClickListener = null;
  /**
   * maxCount caps the selection size only when adding; maxDuration is compared with an item's
   * duration on every tap.
   */
  long maxCount;
  long maxDuration;

  public void setSelectedMedia(ArrayList<Media> selectedMedia) {
    if (selectedMedia != null){
      this.selectedMedia = selectedMedia;
    }
    notifyDataSetChanged();
  }

  public MediaAdapter(ArrayList<Media> media, Context context,ArrayList<Media> selectedMedia,int maxCount,long maxDuration) {
    if (selectedMedia != null){
      this.selectedMedia = selectedMedia;
    }
    this.maxCount = maxCount;
    this.maxDuration = maxDuration;
    this.media = media;
    this.context = context;
  }
  int getItemWidth() {
    int s = DisplayUtils.getScreenWidth(context);
    // Cell size is the screen width divided by the span count, minus the span count. For example,
    // a width of 1080 with a span count of 4 gives 270 - 4 = 266.
    return s / PickerActivity.GRID_SPAN_COUNT - PickerActivity.GRID_SPAN_COUNT;
  }
  public ArrayList<Media> getSelectedMedia() {
    return selectedMedia;
  }

  /**
   * Matches on path, not on identity, so a different Media object with an equal path counts as
   * selected.
   */
  public int indexOfMedia(Media media) {
    if (selectedMedia.size() <= 0) {
      return -1;
    }
    for (int i = 0; i < selectedMedia.size(); i++) {
      if (selectedMedia.get(i).path.equals(media.path)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void onBindViewHolder(MediaViewHolder holder, int position) {

    final Media item = media.get(position);
    Uri uri;

    // Media are loaded from their local path as a file URI.
    uri = Uri.parse("file://" + item.path);

    Glide.with(context)
        .load(uri)
        .into(holder.thumbnail);
    // Type 3 shows the video badge and formatted duration. Other types show the GIF badge only
    // when the extension, including its dot, is .gif in any letter case.
    if (item.mediaType == 3) {
      holder.gifBadge.setVisibility(View.INVISIBLE);
      holder.videoBadge.setVisibility(View.VISIBLE);
      holder.durationText.setText(formatter.format(item.duration));
    } else {
      holder.videoBadge.setVisibility(View.INVISIBLE);
      holder.gifBadge.setVisibility(".gif".equalsIgnoreCase(item.extension)?View.VISIBLE:View.INVISIBLE);
    }

    // Both the mask and the icon are set on every bind, so a recycled holder never keeps the
    // previous item's selection state.
    int index = indexOfMedia(item);
    holder.selectedMask.setVisibility(index<0?View.INVISIBLE:View.VISIBLE);

    holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context,index>=0? R.drawable.picker_btn_selected: R.drawable.picker_btn_unselected));

    holder.thumbnail.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        Toast toast ;
        // The index is recomputed at tap time because the selection may have changed since this
        // cell was bound.
        int i = indexOfMedia(item);
        // The count limit only blocks new items. With maxCount 9 and 9 selected, tapping an
        // unselected item shows this toast, while tapping a selected one passes on to the duration
        // check.
        if (selectedMedia.size()>=maxCount && i<0){
          toast = Toast.makeText(context, context.getString(R.string.picker_msg_amount_limit), Toast.LENGTH_SHORT);

        }else if (item.duration > maxDuration) {
          toast = Toast.makeText(context, context.getString(R.string.picker_msg_duration_limit) + DurationFormatter.formatLimit(maxDuration), Toast.LENGTH_LONG);

        } else {
          // The cell is flipped directly from the index before the toggle, so only this cell
          // changes and the list is not redrawn.
          holder.selectedMask.setVisibility(i<0?View.VISIBLE:View.INVISIBLE);
          holder.checkIcon.setImageDrawable(ContextCompat.getDrawable(context,i>=0? R.drawable.picker_btn_unselected: R.drawable.picker_btn_selected));
          toggleSelection(item);
          // The listener must have been set before the first successful tap, since it is called
          // here unconditionally.
          itemClickListener.onItemClick(view, item, selectedMedia);
          // Returning here skips toast.show, since no toast is created on this branch.
          return;
        }
        toast.show();
      }
    });
  }

  @Override
  public MediaAdapter.MediaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View itemView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.picker_list_item_media, parent, false);
    return new MediaViewHolder(itemView);
  }

  public void setOnItemClickListener(OnItemClickListener itemClickListener) {
    this.itemClickListener = itemClickListener;
  }

  @Override
  public int getItemCount() {
    return media.size();
  }

  public void toggleSelection(Media item) {
    int index = indexOfMedia(item);
    // Absent items are appended and present ones are removed by position, so a second tap undoes
    // the first.
    if (index == -1) {
      selectedMedia.add(item);
    } else {
      selectedMedia.remove(index);
    }
  }
  public void setMedia(ArrayList<Media> media) {
    this.media = media;
    notifyDataSetChanged();
  }

  public class MediaViewHolder extends RecyclerView.ViewHolder {
    public ImageView thumbnail;
    public View selectedMask;
    public ImageView checkIcon;
    public RelativeLayout videoBadge;
    public RelativeLayout gifBadge;
    public TextView durationText;
    public MediaViewHolder(View view) {
      super(view);
      thumbnail = (ImageView) view.findViewById(R.id.picker_media_image);
      checkIcon = (ImageView) view.findViewById(R.id.picker_check_image);
      selectedMask = view.findViewById(R.id.picker_mask_view);
      videoBadge = (RelativeLayout) view.findViewById(R.id.picker_video_info);
      gifBadge = (RelativeLayout) view.findViewById(R.id.picker_gif_info);
      durationText = (TextView) view.findViewById(R.id.picker_duration_text);
      // Width is MATCH_PARENT; the height equals getItemWidth, so cells are square.
      itemView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getItemWidth()));
    }
  }

  public interface OnItemClickListener {
    void onItemClick(View view, Media item, ArrayList<Media> selectedMedia);
  }
}

/*
 * A frame layout that previews a file. show hands this view to the registered listener, which can
 * then call displayFile with a path. displayFile first clears any earlier content. It then either
 * shows a centered text tip (missing file, a name without a .pdf suffix, or a rendering failure)
 * or renders every PDF page into a bitmap the width of the display, stacked in a vertical scroll
 * view. The page bitmaps are kept in pages so that onStopDisplay can remove the views and recycle
 * them.
 */
package com.garralin.cloudquery_leader.repository;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件预览控件：show 时通过 OnGetFilePathListener 取得文件并显示；PDF 按页渲染成图片竖向排列，
 * 其他类型只显示文件名和不支持预览的提示
 */
public class SuperFileView extends FrameLayout {

    private OnGetFilePathListener onGetFilePathListener;
    /**
     * Holds the bitmaps currently on screen. onStopDisplay recycles each one and empties the list,
     * so it only ever holds pages from the latest displayFile.
     */
    private List<Bitmap> pages = new ArrayList<>();

    public SuperFileView(Context context) {
        this(context, null);
    }

    public SuperFileView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnGetFilePathListener(OnGetFilePathListener listener) {
        this.onGetFilePathListener = listener;
    }

    public void show() {
        // With no listener set this does nothing; finding the path and displaying it are left
        // entirely to the listener.
        if (onGetFilePathListener != null) {
            onGetFilePathListener.onGetFilePath(this);
        }
    }

    public void displayFile(String filePath) {
        // Clearing first means repeated calls replace the content instead of stacking it, and old
        // page bitmaps are freed before new ones are allocated.
        onStopDisplay();
        // A null path is mapped to an empty name so the File constructor does not throw; the
        // existence check below then handles it.
        File file = new File(filePath == null ? "" : filePath);
        if (!file.exists()) {
            showTip("文件不存在：" + filePath);
            return;
        }
        // The type is decided only by a case-insensitive .pdf suffix. For example, REPORT.PDF is
        // rendered, while a PDF saved under another suffix gets the unsupported tip.
        if (!file.getName().toLowerCase().endsWith(".pdf")) {
            showTip(file.getName() + "\n暂不支持预览该类型的文件");
            return;
        }
        LinearLayout pageLayout = new LinearLayout(getContext());
        pageLayout.setOrientation(LinearLayout.VERTICAL);
        // Every page is rendered at the full display width, and its height follows from the page's
        // aspect ratio.
        int width = getResources().getDisplayMetrics().widthPixels;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                Bitmap bitmap;
                try {
                    // Example: a width of 1080 and a 595x842 page give 1080*842/595 = 1528.3,
                    // truncated to 1528 px.
                    int height = (int) ((float) width * page.getHeight() / page.getWidth());
                    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    // render only draws the page content, so the white fill gives unpainted areas
                    // a white page background.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                } finally {
                    // The page must be closed in finally before the next openPage, because a
                    // PdfRenderer allows only one open page at a time.
                    page.close();
                }
                // Each bitmap is recorded as soon as it is rendered, so onStopDisplay in the catch
                // block also recycles pages made before a later failure.
                pages.add(bitmap);
                ImageView imageView = new ImageView(getContext());
                imageView.setAdjustViewBounds(true);
                imageView.setImageBitmap(bitmap);
                pageLayout.addView(imageView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        } catch (Exception | OutOfMemoryError e) {
            onStopDisplay();
            showTip("打开文件失败：" + e.getMessage());
            return;
        }
        // The scroll view is attached only after all pages have rendered, so a failure never
        // leaves a partial document on screen.
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.addView(pageLayout);
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * A tip is a TextView with centered text that fills the whole view.
     */
    private void showTip(String tip) {
        TextView textView = new TextView(getContext());
        textView.setGravity(Gravity.CENTER);
        textView.setText(tip);
        addView(textView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    //停止显示并释放页面图片
    public void onStopDisplay() {
        // Views are removed before the bitmaps are recycled, so no ImageView is left holding a
        // recycled bitmap.
        removeAllViews();
        for (Bitmap bitmap : pages) {
            bitmap.recycle();
        }
        pages.clear();
    }

    public interface OnGetFilePathListener {
        void onGetFilePath(SuperFileView superFileView);
    }
}

// Stand-in for the image selector's ImageSelectorActivity (com.yongchun.library, not on Maven
// Central): a grid of the device's pictures (LocalMediaLoader) built in code. Single mode returns the
// tapped picture (through ImageCropActivity when crop is on), multiple mode returns the checked ones
// on "完成"; the result (request 66) carries the paths as ArrayList<String> under "outputList".
package com.yongchun.library.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yongchun.library.model.LocalMedia;
import com.yongchun.library.utils.FileUtils;
import com.yongchun.library.utils.LocalMediaLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends Activity {
    public static final int REQUEST_IMAGE = 66;
    public static final int REQUEST_CAMERA = 67;
    public static final String EXTRA_RESULT = "outputList";
    public static final String EXTRA_MAX_SELECT_NUM = "MaxSelectNum";
    public static final String EXTRA_SELECT_MODE = "SelectMode";
    public static final String EXTRA_SHOW_CAMERA = "ShowCamera";
    public static final String EXTRA_ENABLE_PREVIEW = "EnablePreview";
    public static final String EXTRA_ENABLE_CROP = "EnableCrop";
    public static final int MODE_MULTIPLE = 1;
    public static final int MODE_SINGLE = 2;

    protected int maxSelectNum;
    protected int selectMode;
    protected boolean showCamera, enablePreview, enableCrop;
    protected final List<LocalMedia> medias = new ArrayList<>();
    /** Paths of the checked device pictures, in checking order. */
    protected final ArrayList<String> selectedPaths = new ArrayList<>();
    private String cameraPath;
    private TextView doneText, emptyText;
    private GridAdapter adapter;

    public static void start(Activity activity, int maxSelectNum, int mode, boolean isShow, boolean enablePreview, boolean enableCrop) {
        Intent intent = new Intent(activity, ImageSelectorActivity.class);
        intent.putExtra(EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(EXTRA_SELECT_MODE, mode);
        intent.putExtra(EXTRA_SHOW_CAMERA, isShow);
        intent.putExtra(EXTRA_ENABLE_PREVIEW, enablePreview);
        intent.putExtra(EXTRA_ENABLE_CROP, enableCrop);
        activity.startActivityForResult(intent, REQUEST_IMAGE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        maxSelectNum = in.getIntExtra(EXTRA_MAX_SELECT_NUM, 9);
        selectMode = in.getIntExtra(EXTRA_SELECT_MODE, MODE_MULTIPLE);
        showCamera = in.getBooleanExtra(EXTRA_SHOW_CAMERA, false);
        enablePreview = in.getBooleanExtra(EXTRA_ENABLE_PREVIEW, false);
        enableCrop = in.getBooleanExtra(EXTRA_ENABLE_CROP, false);
        if (savedInstanceState != null) cameraPath = savedInstanceState.getString("cameraPath");
        setContentView(buildViews());
        updateDone();
        new LocalMediaLoader(this, LocalMediaLoader.TYPE_IMAGE).loadAllImage(new LocalMediaLoader.LocalMediaLoadListener() {
            @Override
            public void loadComplete(List<LocalMedia> list) {
                medias.clear();
                medias.addAll(list);
                emptyText.setVisibility(list.isEmpty() && !showCamera ? View.VISIBLE : View.GONE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("cameraPath", cameraPath);
    }

    protected int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private View buildViews() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.BLACK);
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF393A3F);
        TextView back = barText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView title = barText("选择图片");
        title.setGravity(Gravity.CENTER);
        doneText = barText("完成");
        doneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithResult();
            }
        });
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        bar.addView(doneText);
        doneText.setVisibility(selectMode == MODE_MULTIPLE ? View.VISIBLE : View.INVISIBLE);
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        FrameLayout body = new FrameLayout(this);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        grid.setHorizontalSpacing(dp(2));
        grid.setVerticalSpacing(dp(2));
        grid.setAdapter(adapter = new GridAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onCellClick(position);
            }
        });
        body.addView(grid);
        emptyText = barText("没有图片");
        emptyText.setVisibility(View.GONE);
        body.addView(emptyText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private TextView barText(String text) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(dp(16), 0, dp(16), 0);
        return tv;
    }

    /** Pictures already chosen that are not in the grid (only the nine-image picker has them). */
    protected int keptCount() {
        return 0;
    }

    protected int selectedCount() {
        return selectedPaths.size() + keptCount();
    }

    protected void updateDone() {
        doneText.setText("完成(" + selectedCount() + "/" + maxSelectNum + ")");
    }

    private void onCellClick(int position) {
        if (showCamera && position == 0) {
            startCamera();
            return;
        }
        String path = medias.get(position - (showCamera ? 1 : 0)).getPath();
        if (selectMode == MODE_SINGLE) {
            pickSingle(path);
        } else if (enablePreview) {
            preview(path);
        } else {
            toggle(path);
        }
    }

    private void pickSingle(String path) {
        if (enableCrop) {
            ImageCropActivity.startCrop(this, path);
        } else {
            selectedPaths.clear();
            selectedPaths.add(path);
            finishWithResult();
        }
    }

    protected void toggle(String path) {
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else if (selectedCount() >= maxSelectNum) {
            android.widget.Toast.makeText(this, "你最多可以选择" + maxSelectNum + "张图片", android.widget.Toast.LENGTH_SHORT).show();
            return;
        } else {
            selectedPaths.add(path);
        }
        updateDone();
        adapter.notifyDataSetChanged();
    }

    private void preview(String path) {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView iv = new ImageView(this);
        iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Glide.with(this).load(new File(path)).into(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(iv);
        dialog.show();
    }

    private void startCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = FileUtils.createCameraFile(this);
        cameraPath = file.getAbsolutePath();
        Uri uri;
        if (Build.VERSION.SDK_INT >= 24) {
            uri = android.support.v4.content.FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_CAMERA && cameraPath != null && new File(cameraPath).length() > 0) {
            medias.add(0, new LocalMedia(LocalMedia.ImgType.LOCAL, cameraPath));
            if (selectMode == MODE_SINGLE) pickSingle(cameraPath);
            else toggle(cameraPath);
        } else if (requestCode == ImageCropActivity.REQUEST_CROP && data != null) {
            selectedPaths.clear();
            selectedPaths.add(data.getStringExtra(ImageCropActivity.OUTPUT_PATH));
            finishWithResult();
        }
    }

    protected void finishWithResult() {
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_RESULT, selectedPaths));
        finish();
    }

    /** A square cell: the picture, and in multiple mode a check mark in its corner. */
    private class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return medias.size() + (showCamera ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            FrameLayout cell = (FrameLayout) convertView;
            if (cell == null) {
                cell = new FrameLayout(ImageSelectorActivity.this) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
                    }
                };
                ImageView iv = new ImageView(ImageSelectorActivity.this);
                iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                iv.setBackgroundColor(0xFF333333);
                cell.addView(iv, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                TextView check = new TextView(ImageSelectorActivity.this);
                check.setGravity(Gravity.CENTER);
                check.setTextColor(Color.WHITE);
                cell.addView(check, new FrameLayout.LayoutParams(dp(28), dp(28), Gravity.TOP | Gravity.END));
            }
            ImageView iv = (ImageView) cell.getChildAt(0);
            final TextView check = (TextView) cell.getChildAt(1);
            if (showCamera && position == 0) {
                iv.setImageResource(android.R.drawable.ic_menu_camera);
                iv.setScaleType(ImageView.ScaleType.CENTER);
                check.setVisibility(View.GONE);
                return cell;
            }
            iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
            final String path = medias.get(position - (showCamera ? 1 : 0)).getPath();
            Glide.with(ImageSelectorActivity.this).load(new File(path)).centerCrop().into(iv);
            check.setVisibility(selectMode == MODE_MULTIPLE ? View.VISIBLE : View.GONE);
            boolean selected = selectedPaths.contains(path);
            check.setText(selected ? "✓" : "");
            check.setBackgroundColor(selected ? 0xFF1AAD19 : 0x66000000);
            check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(path);
                }
            });
            return cell;
        }
    }
}

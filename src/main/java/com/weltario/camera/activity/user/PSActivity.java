/*
 * Fills the hub screen's three-column grid with two tool entries, each holding the Intent it
 * launches. The edit entry opens PhotoPickerActivity with extras asking for a single photo, no
 * preview and a camera entry, and names PolishEditorActivity as the screen after it; the batch
 * entry opens BatchEditActivity directly.
 */
package com.weltario.camera.activity.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.camera.adapter.BeautyToolAdapter;
import com.weltario.psd.activities.BatchEditActivity;
import com.weltario.psd.activities.PhotoPickerActivity;
import com.weltario.psd.activities.PolishEditorActivity;

import java.util.Arrays;

/**
 * The P图 hub: a grid of the photo editor's entries. The editor is reached through the photo
 * picker, batch edit picks its own photos.
 */
public class PSActivity extends AppCompatActivity {

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, PSActivity.class));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ps);
        findViewById(R.id.iv_ps_back).setOnClickListener(v -> finish());

        // Built once here and launched as is on each tap; the extras keys are plain strings the
        // picker reads by the same names.
        Intent edit = new Intent(this, PhotoPickerActivity.class);
        edit.putExtra("MAX_COUNT", 1);
        edit.putExtra("PREVIEW_ENABLED", false);
        edit.putExtra("SHOW_CAMERA", true);
        // The next screen is passed as its fully qualified class name string.
        edit.putExtra("NEXT_ACTIVITY", PolishEditorActivity.class.getName());
        RecyclerView tools = findViewById(R.id.rv_ps_tools);
        tools.setLayoutManager(new GridLayoutManager(this, 3));
        tools.setAdapter(new BeautyToolAdapter(Arrays.asList(
                new BeautyToolAdapter.ToolItem(R.drawable.psd_tool_edit, "图片编辑", edit),
                new BeautyToolAdapter.ToolItem(R.drawable.psd_tool_batch, "批量编辑", new Intent(this, BatchEditActivity.class)))));
    }
}

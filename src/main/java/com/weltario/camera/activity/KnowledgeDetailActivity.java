/*
 * Shows one knowledge entry whose title, category and body arrive as string extras on the
 * launching intent, with a back button that closes the screen.
 */
package com.weltario.camera.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.weltario.camera.R;

import statusbar.WindowHelper;

public class KnowledgeDetailActivity extends AppCompatActivity {
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_knowledge_detail);

        // Runs after setContentView so the status bar is set up over the inflated layout.
        WindowHelper.setupStatusBar(this);
        
        ImageView btnBack = findViewById(R.id.iv_back);
        TextView tvTitle = findViewById(R.id.tv_title);
        TextView tvCategory = findViewById(R.id.tv_detail_category);
        TextView tvContent = findViewById(R.id.tv_detail_content);
        
        btnBack.setOnClickListener(v -> finish());
        
        String title = getIntent().getStringExtra("title");
        String content = getIntent().getStringExtra("content");
        String category = getIntent().getStringExtra("category");
        
        tvTitle.setText(title);
        // A missing category or content becomes an empty string; the title is passed to setText as
        // it arrives.
        tvCategory.setText(category != null ? category : "");
        tvContent.setText(content != null ? content : "");
    }
}

/*
 * Hosts two tab pages in one container. Both are added on first creation and then switched by
 * showing one and hiding the other, so each page keeps its state. Each tab label calls selectTab,
 * which also marks the matching label as selected.
 */
package com.weltario.camera.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weltario.camera.R;
import com.weltario.camera.fragment.ToolsFragment;
import com.weltario.camera.fragment.camera.MainFragment;

/**
 * The launcher screen: the home page and the tools page under a bottom tab bar.
 */
public class MainActivity extends AppCompatActivity {
    private static final String TAG_HOME = "home";
    private static final String TAG_TOOLS = "tools";
    private TextView tabHome;
    private TextView tabTools;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        tabHome = findViewById(R.id.tab_home);
        tabTools = findViewById(R.id.tab_tools);
        tabHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
            }
        });
        tabTools.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
            }
        });
        // After a recreation the FragmentManager restores both pages with their tags, so adding
        // them again would put duplicates in the container.
        if (savedInstanceState == null) {
            // commitNow makes both pages findable by tag before selectTab(0) runs below.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_container, new MainFragment(), TAG_HOME)
                    .add(R.id.fl_container, new ToolsFragment(), TAG_TOOLS)
                    .commitNow();
        }
        // This runs on every creation, so a restored activity also returns to the home tab.
        selectTab(0);
    }

    public void selectTab(int index) {
        FragmentManager fm = getSupportFragmentManager();
        Fragment home = fm.findFragmentByTag(TAG_HOME);
        Fragment tools = fm.findFragmentByTag(TAG_TOOLS);
        // Only index 0 selects home; any other value shows tools, so index 1 shows tools and hides
        // home.
        if (index == 0) {
            fm.beginTransaction().show(home).hide(tools).commitNow();
        } else {
            fm.beginTransaction().show(tools).hide(home).commitNow();
        }
        tabHome.setSelected(index == 0);
        tabTools.setSelected(index == 1);
    }
}

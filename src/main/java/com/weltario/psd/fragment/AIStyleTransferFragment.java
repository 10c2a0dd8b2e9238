/*
 * Shows a full-screen dialog that runs a style filter on sourceBitmap through the native image
 * handler, with adjustable intensity. A RecyclerView lists the styles and is given this fragment
 * as its StyleSelectListener. Seek-bar drags set intensity and start a background AsyncTask, whose
 * output replaces the preview on the main thread. Confirm passes the shown bitmap to the activity
 * through StyleHost. The instance is retained across activity recreation, and onDestroy empties
 * styleBitmaps.
 */
package com.weltario.psd.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.weltario.camera.R;
import com.weltario.psd.adapters.StyleTransferAdapter;

import java.util.Arrays;
import java.util.List;

import callbacks.StyleSelectListener;

import org.wysaid.common.SharedContext;
import org.wysaid.nativePort.CGEImageHandler;

import styles.StyleTransferStyles;

public class AIStyleTransferFragment extends DialogFragment implements StyleSelectListener {
    public ImageView previewView;
    /**
     * styleConfig is the filter config string handed to each task; intensity is the seek progress
     * divided by 100.
     */
    public String styleConfig = "";
    public float intensity = 1f;

    public Bitmap sourceBitmap;
    /**
     * Style thumbnails shared with the adapter; the list must be non-null when the view is created
     * and again in onDestroy.
     */
    public List<Bitmap> styleBitmaps;
    public StyleHost host;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Dialog dialog = getDialog();
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_fadin_fadout;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        View view = inflater.inflate(R.layout.fragment_ai_style_transfer, container, false);

        RecyclerView recyclerView = view.findViewById(R.id.rv_ai_style);
        // Arrays.asList wraps STYLES without copying, so the adapter sees the array's own order.
        recyclerView.setAdapter(new StyleTransferAdapter(styleBitmaps, this, getContext(), Arrays.asList(StyleTransferStyles.STYLES)));
        previewView = view.findViewById(R.id.iv_ai_style_preview);
        // The retained instance outlives a rotated activity; results go to the current one.
        host = (StyleHost) getActivity();

        previewView.setImageBitmap(sourceBitmap);

        ((TextView) view.findViewById(R.id.tv_ai_style_title)).setText("AI风格迁移");
        SeekBar seekBar = view.findViewById(R.id.sb_ai_style);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags re-render; programmatic progress changes do not start a task.
                if (fromUser) {
                    // Progress 75 becomes intensity 0.75.
                    intensity = progress / 100f;
                    applyStyle();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        view.findViewById(R.id.iv_ai_style_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends whatever is on screen, which is still the source if no task has finished
                // yet.
                host.onConfirm(((BitmapDrawable) previewView.getDrawable()).getBitmap());
                dismiss();
            }
        });
        view.findViewById(R.id.iv_ai_style_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        
        return view;
    }

    public final class StyleTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public final Bitmap doInBackground(String... params) {
            // params[0] is the config, and params[1] is the intensity written by String.valueOf
            // and parsed back here.
            String config = params[0];
            float intensity = Float.parseFloat(params[1]);

            // Each run creates its own GL context, makes it current on this worker thread before
            // the handler is used, and releases it after the handler.
            SharedContext sharedContext = SharedContext.create();
            sharedContext.makeCurrent();

            CGEImageHandler handler = new CGEImageHandler();
            handler.initWithBitmap(sourceBitmap);
            handler.setFilterWithConfig(config);
            handler.setFilterIntensity(intensity);
            handler.processFilters();
            Bitmap resultBitmap = handler.getResultBitmap();
            handler.release();

            sharedContext.release();

            return resultBitmap;
        }

        @Override
        public final void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread. Tasks started with execute run one after another, so the
            // result of the latest drag is shown last.
            previewView.setImageBitmap(bitmap);
        }
    }

    public final void applyStyle() {
        // Every call starts a new task; nothing cancels earlier ones.
        new StyleTask().execute(styleConfig, String.valueOf(intensity));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // clear empties the list in place, so the adapter and any other holder of the same list
        // see it empty.
        styleBitmaps.clear();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        }

    }

    /**
     * The activity must implement this, since onCreateView casts getActivity() to StyleHost and
     * the cast fails otherwise.
     */
    public interface StyleHost {
        // 把结果图设置到编辑器并退出当前模块
        void onConfirm(Bitmap bitmap);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


}

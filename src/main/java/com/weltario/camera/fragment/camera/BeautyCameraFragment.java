/*
 * Runs a Camera2 preview on a TextureView with beauty, adjust, filter and sticker panels, and
 * turns each still capture into an edited image saved to the gallery. The panels write into
 * beautyValues (0–100 sliders or preset indexes), adjustValues (0–100, where 50 is neutral) and
 * selectedFilterIndex. buildBeautyConfig turns these into one CGE effect string, asking
 * NativeBeautyProcessor first and building it in Java when that yields nothing. After the camera
 * opens, a loop on the main looper hands that string to a single-thread executor whenever
 * hasAnyAdjustment is true, and the processing flag keeps a new task from starting while one is
 * marked busy. A shutter tap sends a JPEG request to the ImageReader, whose listener runs
 * processCapturedImage on the background thread; onResume must start that thread before
 * openCamera, and onPause closes the camera before stopping it.
 */
package com.weltario.camera.fragment.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import callbacks.AdjustCallback;
import callbacks.AdjustClickListener;
import callbacks.BeautyCategoryCallback;
import callbacks.BeautySubCallback;
import callbacks.BeautySubClickListener;
import callbacks.CameraSessionCallback;
import callbacks.CaptureCallback;
import callbacks.CategoryClickListener;
import callbacks.FilterCallback;
import callbacks.FilterClickListener;
import callbacks.ImageLoadCallback;
import callbacks.PermissionSubmitListener;
import callbacks.ProcessRunnable;
import callbacks.SaveSuccessRunnable;
import callbacks.StickerCallback;
import callbacks.StickerClickListener;

import cn.valbefen.lib.fragment.BaseFragment;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.core.PopupInfo;
import com.lxj.xpopup.enums.PopupType;
import com.weltario.camera.R;
import com.weltario.camera.activity.tools.ActionClickListener;
import com.weltario.camera.activity.tools.BackClickListener;
import com.weltario.camera.activity.tools.ConfirmClickListener;
import com.weltario.camera.activity.tools.ConfirmClickListener2;
import com.weltario.camera.activity.tools.AdjustResetClickListener;
import com.weltario.camera.activity.tools.ResetClickListener;
import com.weltario.camera.jni.NativeBeautyProcessor;
import com.weltario.camera.widget.dialog.PermissionDialogView;
import com.weltario.psd.activities.PhotoPickerActivity;

import filters.FilterCatalog;
import imaging.ImageSaver;
import permissions.PermissionArray;
import toast.ToastUtil;

import java.io.File;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.wysaid.common.SharedContext;
import org.wysaid.nativePort.CGEImageHandler;
import org.wysaid.nativePort.CGENativeLibrary;

/**
 * 美颜相机页面
 */
public class BeautyCameraFragment extends BaseFragment {

    @BindView(R.id.texture_view) public TextureView textureView;
    /**
     * Sits over the live preview. The preview loop hides it whenever hasAnyAdjustment is false,
     * and it is mirrored together with textureView when the front lens is active.
     */
    @BindView(R.id.overlay_preview) public ImageView overlayPreview;
    /**
     * The width and height of this layer are the reference frame drawStickers uses to scale each
     * sticker's position and size onto the full-resolution capture.
     */
    @BindView(R.id.sticker_overlay) public FrameLayout stickerOverlay;
    @BindView(R.id.iv_flash) public ImageView ivFlash;
    @BindView(R.id.iv_switch_camera) public ImageView ivSwitchCamera;
    @BindView(R.id.iv_capture) public ImageView ivCapture;
    @BindView(R.id.iv_gallery) public ImageView ivGallery;
    @BindView(R.id.tab_beauty) public TextView tabBeauty;
    @BindView(R.id.tab_adjust) public TextView tabAdjust;
    @BindView(R.id.tab_filter) public TextView tabFilter;
    @BindView(R.id.tab_sticker) public TextView tabSticker;
    @BindView(R.id.panel_beauty) public LinearLayout panelBeauty;
    @BindView(R.id.panel_adjust) public LinearLayout panelAdjust;
    @BindView(R.id.panel_filter) public LinearLayout panelFilter;
    @BindView(R.id.panel_sticker) public LinearLayout panelSticker;
    @BindView(R.id.rv_beauty_categories) public RecyclerView rvBeautyCategories;
    @BindView(R.id.rv_beauty_subtools) public RecyclerView rvBeautySubtools;
    /**
     * Driven by BeautySeekBarListener. updateBeautySeekbar sets its max from the current item's
     * maxValue, so the range is 0–100 for sliders and 0 to (labels − 1) for presets.
     */
    @BindView(R.id.seekbar_beauty) public SeekBar seekbarBeauty;
    @BindView(R.id.tv_seekbar_value) public TextView tvSeekbarValue;
    @BindView(R.id.tv_seekbar_label) public TextView tvSeekbarLabel;
    @BindView(R.id.iv_reset) public ImageView ivReset;
    @BindView(R.id.rv_adjust_tools) public RecyclerView rvAdjustTools;
    /**
     * Progress runs around a neutral 50; the label beside it shows progress minus 50, so 75 reads
     * "25".
     */
    @BindView(R.id.seekbar_adjust) public SeekBar seekbarAdjust;
    @BindView(R.id.tv_adjust_seekbar_value) public TextView tvAdjustSeekbarValue;
    @BindView(R.id.iv_adjust_reset) public ImageView ivAdjustReset;
    @BindView(R.id.tv_adjust_seekbar_label) public TextView tvAdjustSeekbarLabel;
    @BindView(R.id.rv_filters) public RecyclerView rvFilters;
    @BindView(R.id.rv_stickers) public RecyclerView rvStickers;

    /**
     * Picks the lens in openCamera, mirrors textureView and overlayPreview, changes the rotation
     * formula in getCameraRotation, and adds a horizontal flip in processCapturedImage.
     */
    public boolean frontFacing = false;
    /**
     * When true, FLASH_MODE_TORCH is set on the repeating preview request and again on the still
     * request, so the light stays on through the capture.
     */
    public boolean flashOn = false;
    /**
     * Maps each beauty key to its value: 0–100 for sliders, or a preset index for preset items.
     * The same map instance is handed to BeautySubAdapter, and applyBeautyFilters can write preset
     * defaults back into it.
     */
    public HashMap<String, Float> beautyValues = new HashMap<>();
    /**
     * Maps each adjust key to 0–100, where 50 means no change. buildAdjustConfig and
     * hasAnyAdjustment both measure distance from 50.
     */
    public HashMap<String, Float> adjustValues = new HashMap<>();
    /**
     * Positions of the selected beauty category, the item within it, and the selected adjust item;
     * getCurrentBeautyItem and updateAdjustSeekbar bounds-check them before use.
     */
    public int beautyCategoryIndex = 0, beautySubIndex = 0, adjustIndex = 0;
    public BeautyCategoryAdapter beautyCategoryAdapter;
    public BeautySubAdapter beautySubAdapter;
    public AdjustAdapter adjustAdapter;
    public ArrayList<BeautyCategory> beautyCategories = new ArrayList<>();
    public ArrayList<AdjustItem> adjustItems = new ArrayList<>();
    /**
     * Index 0 is treated as "no filter" by buildBeautyConfig and hasAnyAdjustment; only indexes 1
     * to length−1 add a filter string.
     */
    public FilterCatalog.FilterItem[] filterSources;
    public int selectedFilterIndex = 0;

    /**
     * Camera2 objects owned by this fragment. closeCamera closes them in session, device, reader
     * order and nulls them.
     */
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    public CaptureRequest.Builder captureRequestBuilder;
    /**
     * Holds the JPEG stream for still captures. Its surface is part of the capture session, and
     * its listener feeds processCapturedImage.
     */
    public ImageReader imageReader;
    public String cameraId;
    /**
     * Created in onResume on the "CameraBackground" thread and cleared in onPause. Camera state
     * callbacks, session callbacks and the ImageReader listener are all given this handler.
     */
    public Handler backgroundHandler;
    public HandlerThread backgroundThread;
    /**
     * Main-looper handler used in onOpened to move startPreviewLoop off the camera thread;
     * onDestroy clears its queue.
     */
    public Handler mainHandler;
    /**
     * Main-looper handler that runs previewRunnable and its repeated postDelayed ticks.
     */
    public Handler cameraHandler;
    /**
     * The single live preview tick. startPreviewLoop and closeCamera remove it before replacing or
     * dropping it, so only one chain of ticks runs.
     */
    public Runnable previewRunnable;
    /**
     * cameraOpened is set in onOpened and cleared on close, disconnect or error; cameraOpening
     * covers the gap between manager.openCamera and its callback, so a second openCamera call
     * returns early.
     */
    public boolean cameraOpened = false;
    public boolean cameraOpening = false;
    /**
     * Read from FLASH_INFO_AVAILABLE for the chosen camera; a null value counts as no flash.
     */
    public boolean hasFlash = false;
    /**
     * Sticker views placed on stickerOverlay; processCapturedImage draws each one onto the saved
     * photo through drawStickers.
     */
    public ArrayList<ImageView> stickerViews = new ArrayList<>();
    /**
     * −1 means no sticker selected.
     */
    public int selectedStickerIndex = -1;

    /**
     * Holds a view reference with no other use shown here.
     */
    public ImageView lastPreviewView = null;
    /**
     * Filter thumbnails, one per catalog entry by position. Still null when initView builds
     * FilterAdapter, and recycled in onDestroy.
     */
    public List<Bitmap> filterBitmaps = null;

    // Preview processing — only ONE task at a time
    public volatile boolean processing = false;
    /**
     * Recycled and nulled in onDestroy.
     */
    public Bitmap cachedBitmap = null;

    // On-demand single-thread executor
    public ExecutorService processExecutor = null;

    // ── GL rendering state ──
    public SharedContext sharedContext = null;
    /**
     * Released together with sharedContext by releaseNative, which must run on the processing
     * thread.
     */
    public CGEImageHandler imageHandler = null;
    /**
     * Set by refreshPreview and preferred by the preview loop over a fresh buildBeautyConfig call.
     * It reflects panel values only as of the last refreshPreview.
     */
    public String cachedConfig = null;  // pre-built config cache
    /**
     * In fast mode the loop ticks every 90 ms (180 ms with a face warp) and refreshPreview skips
     * its immediate re-run. The flag is also passed to each ProcessRunnable.
     */
    public volatile boolean useFastPreview = false;

    /**
     * Indexed by the skin_texture preset value. The six entries line up with its six labels, and
     * index 0 is empty, meaning no effect.
     */
    public static final String[] BEAUTY_SKIN_FILTERS = {
            "",
            "@adjust bilateral 1.5 0.1",
            "@adjust bilateral 3.0 0.1",
            "@adjust bilateral 2.0 0.1 @adjust brightness 0.05 @adjust saturation 1.05",
            "@adjust bilateral 2.5 0.12 @adjust saturation 0.95",
            "@adjust bilateral 4.0 0.08 @adjust brightness 0.08 @adjust contrast 1.05 @adjust saturation 1.08",
    };
    /**
     * Indexed by the skin_color preset value. The five entries match its five labels, and index 0
     * adds nothing.
     */
    public static final String[] SKIN_COLOR_FILTERS = {
            "",
            "@adjust whitebalance 0.15 1 @adjust brightness 0.06 @adjust saturation 0.95",
            "@adjust whitebalance 0.08 1 @adjust brightness 0.04",
            "@adjust whitebalance 0.08 1 @adjust brightness 0.03",
            "@adjust whitebalance -0.08 1 @adjust brightness -0.03 @adjust contrast 1.05",
    };
    /**
     * Indexed by the face_shape_preset value, seven entries for its seven labels. Each row is flat
     * key/value pairs, so {"slim_face","30",...} means slim_face 30. applyBeautyFilters copies a
     * pair only into keys still at 0 or below.
     */
    public static final String[][] FACE_SHAPE_PRESETS = {
            new String[]{},
            new String[]{"slim_face","30","eye_enlarge","20","nose_slim","15"},
            new String[]{"slim_face","20","eye_enlarge","25","nose_slim","10","chin_narrow","15"},
            new String[]{"slim_face","15","eye_enlarge","30","cheek_plump","20","chin_narrow","10"},
            new String[]{"slim_face","10","jaw_line","20","chin_narrow","15"},
            new String[]{"slim_face","25","cheek_plump","15","chin_narrow","10"},
            new String[]{"slim_face","15","jaw_line","10","cheek_bone_slim","15"},
    };

    /**
     * Registered in onResume only when the surface is not yet available, so the camera opens once
     * the SurfaceTexture exists. Returning true from onSurfaceTextureDestroyed lets the
     * TextureView release the texture itself.
     */
    public final TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override public void onSurfaceTextureAvailable(@NonNull SurfaceTexture s, int w, int h) { openCamera(); }
        @Override public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture s, int w, int h) {}
        @Override public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture s) { return true; }
        @Override public void onSurfaceTextureUpdated(@NonNull SurfaceTexture s) {}
    };

    @Override public final int getLayoutId() { return R.layout.fragment_beauty_camera; }

    @Override
    public final void initView() {
        // Hooks ImageLoadCallback into CGE's image loading; onDestroy unregisters it by passing
        // null.
        CGENativeLibrary.setLoadImageCallback(new ImageLoadCallback(this), null);

        filterSources = FilterCatalog.FILTERS;
        // Both lists are cleared first, so running initView again rebuilds the panels instead of
        // appending duplicate categories.
        beautyCategories.clear();

        // ── 皮肤 ──
        ArrayList<BeautyItem> skin = new ArrayList<>();
        // The three-argument constructor makes a preset item whose maxValue is the label count
        // minus one; six labels give a 0–5 range.
        skin.add(new BeautyItem("肤质", "skin_texture", new String[]{"原生","经典","无暇肌","水光肌","哑光肌","广告级"}));
        skin.add(new BeautyItem("磨皮", "smooth"));
        skin.add(new BeautyItem("原肤", "original_skin"));
        skin.add(new BeautyItem("肤色", "skin_color", new String[]{"无","冷白皮","粉调白","暖调白","美黑"}));
        skin.add(new BeautyItem("立体", "skin_stereo"));
        skin.add(new BeautyItem("清晰", "skin_clarity"));
        skin.add(new BeautyItem("去颈纹", "neck_line_remove"));
        beautyCategories.add(new BeautyCategory("皮肤", R.drawable.ic_beauty_cat_skin, skin));

        // ── 脸型 ──
        ArrayList<BeautyItem> face = new ArrayList<>();
        face.add(new BeautyItem("原生脸型", "face_shape_preset", new String[]{"原生","经典","相机专用","幼态脸","方脸专用","圆脸专用","偏瘦脸专用"}));
        face.add(new BeautyItem("瘦脸", "slim_face"));
        face.add(new BeautyItem("小头", "small_head"));
        face.add(new BeautyItem("面部流畅", "face_smooth"));
        face.add(new BeautyItem("颅顶增高", "cranial_top"));
        face.add(new BeautyItem("丰额头", "forehead_plump"));
        face.add(new BeautyItem("提拉", "face_lift"));
        face.add(new BeautyItem("苹果肌", "cheek_plump"));
        face.add(new BeautyItem("凸嘴矫正", "mouth_correct"));
        face.add(new BeautyItem("面部折叠", "face_fold"));
        face.add(new BeautyItem("收下巴", "chin_narrow"));
        face.add(new BeautyItem("方下巴", "square_chin"));
        face.add(new BeautyItem("下颌线", "jaw_line"));
        face.add(new BeautyItem("缩脸", "shrink_face"));
        face.add(new BeautyItem("小脸", "small_face"));
        face.add(new BeautyItem("窄脸", "narrow_face"));
        face.add(new BeautyItem("面部填充", "face_fill"));
        face.add(new BeautyItem("丰太阳穴", "temple_plump"));
        face.add(new BeautyItem("瘦颧骨", "cheek_bone_slim"));
        face.add(new BeautyItem("缩人中", "philtrum_shorten"));
        beautyCategories.add(new BeautyCategory("脸型", R.drawable.ic_beauty_cat_face, face));

        // ── 眼部 ──
        ArrayList<BeautyItem> eye = new ArrayList<>();
        eye.add(new BeautyItem("放大眼", "eye_enlarge"));
        eye.add(new BeautyItem("瞳孔大小", "pupil_size"));
        eye.add(new BeautyItem("纤长眼", "eye_length"));
        eye.add(new BeautyItem("亮眼", "eye_bright"));
        eye.add(new BeautyItem("开眼角", "eye_corner"));
        eye.add(new BeautyItem("眼脸下至", "eye_lower"));
        eye.add(new BeautyItem("微笑眼", "smile_eye"));
        eye.add(new BeautyItem("眼距", "eye_distance"));
        eye.add(new BeautyItem("倾斜", "eye_tilt"));
        eye.add(new BeautyItem("卧蚕", "eye_worm"));
        beautyCategories.add(new BeautyCategory("眼部", R.drawable.ic_beauty_eye_enlarge, eye));

        // ── 鼻部 ──
        ArrayList<BeautyItem> nose = new ArrayList<>();
        nose.add(new BeautyItem("隆鼻", "nose_shape", new String[]{"无","直鼻","小翘鼻","驼峰鼻"}));
        nose.add(new BeautyItem("缩鼻翼", "nose_wing_slim"));
        nose.add(new BeautyItem("鼻头", "nose_tip"));
        nose.add(new BeautyItem("山根", "nose_bridge"));
        nose.add(new BeautyItem("人中", "nose_philtrum"));
        nose.add(new BeautyItem("长鼻", "long_nose"));
        beautyCategories.add(new BeautyCategory("鼻部", R.drawable.ic_beauty_cat_nose, nose));

        // ── 眉毛 ──
        ArrayList<BeautyItem> brow = new ArrayList<>();
        brow.add(new BeautyItem("眉峰", "brow_peak"));
        brow.add(new BeautyItem("眉高", "brow_height"));
        brow.add(new BeautyItem("眉间距", "brow_distance"));
        brow.add(new BeautyItem("眉粗细", "brow_thickness"));
        beautyCategories.add(new BeautyCategory("眉毛", R.drawable.ic_beauty_cat_brow, brow));

        // ── 美体 ──
        ArrayList<BeautyItem> body = new ArrayList<>();
        body.add(new BeautyItem("长腿", "long_legs"));
        body.add(new BeautyItem("瘦身", "body_slim"));
        body.add(new BeautyItem("瘦腰", "waist_slim"));
        beautyCategories.add(new BeautyCategory("美体", R.drawable.ic_beauty_body_slim, body));

        // ── 其他 ──
        ArrayList<BeautyItem> other = new ArrayList<>();
        other.add(new BeautyItem("嘴型", "mouth_shape"));
        other.add(new BeautyItem("M唇", "m_lip"));
        other.add(new BeautyItem("嘟嘟唇", "pouty_lip"));
        other.add(new BeautyItem("酒窝", "dimple"));
        other.add(new BeautyItem("发际线", "hairline"));
        other.add(new BeautyItem("柔发", "soft_hair"));
        other.add(new BeautyItem("美牙", "teeth_whiten"));
        beautyCategories.add(new BeautyCategory("其他", R.drawable.ic_beauty_cat_other, other));

        // Seeds every listed item's key with its defaultValue, which is 0 for both constructors. A
        // key used by two items would keep the later item's value.
        for (BeautyCategory c : beautyCategories)
            for (BeautyItem i : c.items) beautyValues.put(i.key, i.defaultValue);

        // 调整面板
        adjustItems.clear();
        adjustItems.add(new AdjustItem("曝光度","exposure",R.drawable.ic_adjust_exposure));
        adjustItems.add(new AdjustItem("白平衡","whitebalance",R.drawable.ic_adjust_whitebalance));
        adjustItems.add(new AdjustItem("自然饱和度","vibrance",R.drawable.ic_adjust_vibrance));
        adjustItems.add(new AdjustItem("虚化","blur",R.drawable.ic_adjust_blur));
        adjustItems.add(new AdjustItem("高光","highlight",R.drawable.ic_adjust_highlight));
        adjustItems.add(new AdjustItem("阴影","shadow",R.drawable.ic_adjust_shadow));
        adjustItems.add(new AdjustItem("鲜明度","clarity",R.drawable.ic_adjust_clarity));
        adjustItems.add(new AdjustItem("黑点","blackpoint",R.drawable.ic_adjust_blackpoint));
        adjustItems.add(new AdjustItem("对比度","contrast",R.drawable.ic_adjust_contrast));
        adjustItems.add(new AdjustItem("饱和度","saturation",R.drawable.ic_adjust_saturation));
        adjustItems.add(new AdjustItem("色调","tone",R.drawable.ic_adjust_tone));

        // Every adjust item starts at the neutral 50.
        for (AdjustItem i : adjustItems) adjustValues.put(i.key, 50f);
        // Explicit zeros, including keys with no BeautyItem such as pupil_enlarge, nose_slim and
        // eyebrow_thick. hasFaceWarp and applyFaceWarps read these, so they stay present and at 0
        // instead of being absent from the map.
        beautyValues.put("smooth", 0f);
        beautyValues.put("original_skin", 0f);
        beautyValues.put("skin_stereo", 0f);
        beautyValues.put("skin_clarity", 0f);
        beautyValues.put("skin_texture", 0f);
        beautyValues.put("skin_color", 0f);
        beautyValues.put("slim_face", 0f);
        beautyValues.put("small_face", 0f);
        beautyValues.put("chin_narrow", 0f);
        beautyValues.put("eye_enlarge", 0f);
        beautyValues.put("eye_bright", 0f);
        beautyValues.put("pupil_enlarge", 0f);
        beautyValues.put("nose_slim", 0f);
        beautyValues.put("eyebrow_thick", 0f);
        beautyValues.put("teeth_whiten", 0f);
        adjustValues.put("exposure", 50f);
        adjustValues.put("vibrance", 50f);
        adjustValues.put("clarity", 50f);
        adjustValues.put("highlight", 50f);
        adjustValues.put("shadow", 50f);
        selectedFilterIndex = 0;

        // Each RecyclerView gets a horizontal LinearLayoutManager. Selection callbacks are handled
        // by the callback classes given to each adapter.
        beautyCategoryAdapter = new BeautyCategoryAdapter(beautyCategories, new BeautyCategoryCallback(this));
        rvBeautyCategories.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvBeautyCategories.setAdapter(beautyCategoryAdapter);

        // The sub-tool strip opens on the first category's items and shares the live beautyValues
        // map.
        beautySubAdapter = new BeautySubAdapter(beautyCategories.get(0).items, new BeautySubCallback(this), beautyValues);
        rvBeautySubtools.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvBeautySubtools.setAdapter(beautySubAdapter);

        // The listener is attached before updateBeautySeekbar sets the initial progress.
        seekbarBeauty.setOnSeekBarChangeListener(new BeautySeekBarListener(this));
        ivReset.setOnClickListener(new ResetClickListener(this, 1));
        updateBeautySeekbar();

        adjustAdapter = new AdjustAdapter(adjustItems, new AdjustCallback(this), adjustValues);
        rvAdjustTools.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvAdjustTools.setAdapter(adjustAdapter);
        seekbarAdjust.setOnSeekBarChangeListener(new AdjustSeekBarListener(this));
        // The integer arguments to these listener classes are passed through as given; their
        // effect is decided by those classes.
        ivAdjustReset.setOnClickListener(new AdjustResetClickListener(this, 3));
        updateAdjustSeekbar();

        // filterBitmaps is still null here, so every filter cell shows the grey placeholder until
        // FilterThumbnailRunnable supplies thumbnails.
        FilterAdapter filterAdapter = new FilterAdapter(filterBitmaps, new FilterCallback(this), Arrays.asList(filterSources));
        rvFilters.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvFilters.setAdapter(filterAdapter);
        // Thumbnail generation runs on its own plain thread, off the UI thread.
        new Thread(new FilterThumbnailRunnable(this, filterAdapter, 2)).start();

        // Each sticker is an emoji string plus a label; StickerAdapter draws the emoji as text.
        List<StickerItem> stickers = Arrays.asList(
            new StickerItem("🐱","萌萌脸"), new StickerItem("🍼","奶糊苗苗"),
            new StickerItem("🌸","初代纯欲"), new StickerItem("🎨","可爱涂鸦"),
            new StickerItem("👗","AI换装"), new StickerItem("🐰","兔耳朵"),
            new StickerItem("👑","皇冠"), new StickerItem("🦋","蝴蝶"),
            new StickerItem("🎀","蝴蝶结"), new StickerItem("💎","钻石"),
            new StickerItem("💋","唇印"), new StickerItem("⭐","星星"),
            new StickerItem("\u2764\ufe0f","爱心"), new StickerItem("🌈","彩虹"),
            new StickerItem("✨","闪光"), new StickerItem("🔥","火焰")
        );
        // A one-element holder lets StickerCallback be built with a reference the adapter fills in
        // right after, so the callback can reach the adapter once clicks arrive.
        final StickerAdapter[] stickerAdapterHolder = new StickerAdapter[1];
        stickerAdapterHolder[0] = new StickerAdapter(stickers, new StickerCallback(this, stickerAdapterHolder));
        rvStickers.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        rvStickers.setAdapter(stickerAdapterHolder[0]);

        // Each tab's click goes to a listener class with its own int argument; which panel each
        // one opens is decided inside those classes.
        tabBeauty.setOnClickListener(new BackClickListener(this, 3));
        tabAdjust.setOnClickListener(new ActionClickListener(this, 3));
        tabFilter.setOnClickListener(new ConfirmClickListener(this, 2));
        tabSticker.setOnClickListener(new ConfirmClickListener2(this, 1));
        // The beauty panel is shown first and its tab highlighted.
        selectTab(0);
    }

    @Override
    public final void lazyLoad() {
        // Opens only once the view exists, the page is visible, the surface is ready and the camera
        // is not already open.
        if (isViewCreated && isUserVisible && !cameraOpened && textureView.isAvailable()) openCamera();
    }

    /**
     * Opens the camera matching frontFacing, sizes the preview, creates the JPEG reader, and
     * starts the session asynchronously. Returns early when there is no context, an open is in
     * flight, the camera is already open, or CAMERA permission is missing.
     */
    public final void openCamera() {
        if (mContext == null || cameraOpening) return;
        if (cameraOpened && cameraDevice != null) return;
        // Without permission it only shows a toast; no permission request is made here.
        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.show("请授予相机权限"); return;
        }
        // Leftover device or session objects from a half-finished open are closed before a new
        // open starts.
        if (cameraDevice != null || captureSession != null) closeCamera();
        cameraOpening = true;
        CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) { cameraOpening = false; return; }
        try {
            cameraId = null;
            // Takes the first id whose LENS_FACING matches frontFacing; if none matches, the next
            // line falls back to the first listed camera.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics cc = manager.getCameraCharacteristics(id);
                Integer face = cc.get(CameraCharacteristics.LENS_FACING);
                if (frontFacing && face != null && face == CameraCharacteristics.LENS_FACING_FRONT) { cameraId = id; break; }
                if (!frontFacing && face != null && face == CameraCharacteristics.LENS_FACING_BACK) { cameraId = id; break; }
            }
            if (cameraId == null) cameraId = manager.getCameraIdList()[0];
            CameraCharacteristics chars = manager.getCameraCharacteristics(cameraId);
            Boolean flash = chars.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
            hasFlash = flash != null && flash;
            // The flash icon update is posted to the UI thread because openCamera may be reached
            // from the background handler after a camera switch.
            if (getActivity() != null) getActivity().runOnUiThread(new FlashIconRunnable(this, 2));
            StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Picks the preview stream size from the SurfaceTexture outputs, aiming at the view's
            // aspect ratio.
            Size previewSize = chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class), textureView.getWidth(), textureView.getHeight());
            // A reader from an earlier open is closed before being replaced, freeing its buffers.
            if (imageReader != null) imageReader.close();
            Size[] jpegSizes = map.getOutputSizes(ImageFormat.JPEG);
            // Capture size is the first JPEG size the camera lists, or the preview size when no
            // JPEG sizes are reported.
            Size captureSize = (jpegSizes != null && jpegSizes.length > 0) ? jpegSizes[0] : previewSize;
            // maxImages 2 leaves room for one image being processed while the next arrives.
            imageReader = ImageReader.newInstance(captureSize.getWidth(), captureSize.getHeight(), ImageFormat.JPEG, 2);
            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                // acquireLatestImage drops any older queued frame. The JPEG bytes are copied out
                // of plane 0 before the finally block closes the Image and returns its slot to the
                // reader.
                @Override public void onImageAvailable(ImageReader r) {
                    Image im = null;
                    try { im = r.acquireLatestImage(); if (im != null) {
                        ByteBuffer buf = im.getPlanes()[0].getBuffer(); byte[] bytes = new byte[buf.capacity()]; buf.get(bytes);
                        // Runs the full edit-and-save pipeline on the background thread that
                        // delivered the image.
                        processCapturedImage(BeautyCameraFragment.this, bytes);
                    } } finally { if (im != null) im.close(); }
                }
            }, backgroundHandler);
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override public void onOpened(@NonNull CameraDevice cam) {
                    // The in-flight flag is cleared first so later open calls are not blocked,
                    // whatever happens below.
                    cameraOpening = false; cameraDevice = cam;
                    if (cam != null && textureView != null && textureView.isAvailable()) {
                        try { SurfaceTexture st = textureView.getSurfaceTexture();
                            // The buffer size must match the chosen preview size, or the stream
                            // would use the texture's default size.
                            if (previewSize != null) st.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
                            Surface surface = new Surface(st);
                            captureRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                            captureRequestBuilder.addTarget(surface);
                            // Both the preview surface and the reader surface join one session, so
                            // a still capture can target the reader later without rebuilding the
                            // session. CameraSessionCallback receives the configured session.
                            cameraDevice.createCaptureSession(Arrays.asList(surface, imageReader.getSurface()), new CameraSessionCallback(BeautyCameraFragment.this), backgroundHandler);
                        } catch (CameraAccessException e) { e.printStackTrace(); }
                    }
                    // Set even when the surface was unavailable and no session was built, so later
                    // open calls return early until a close.
                    cameraOpened = true;
                    // Mirrors the on-screen preview for the front lens; the saved photo is flipped
                    // separately in processCapturedImage.
                    if (textureView != null) textureView.setScaleX(frontFacing ? -1 : 1);
                    if (overlayPreview != null) overlayPreview.setScaleX(frontFacing ? -1 : 1);
                    // 启动实时美颜预览
                    if (mainHandler==null) mainHandler = new Handler(Looper.getMainLooper());
                    // onOpened runs on the background handler, so the preview loop is started
                    // through a main-looper post.
                    mainHandler.post(() -> startPreviewLoop());
                }
                // Disconnect and error close the device and reset all open flags, so openCamera
                // can run again.
                @Override public void onDisconnected(@NonNull CameraDevice cam) { cameraOpening = false; cam.close(); cameraDevice = null; cameraOpened = false; }
                @Override public void onError(@NonNull CameraDevice cam, int error) { cameraOpening = false; cam.close(); cameraDevice = null; cameraOpened = false; }
            }, backgroundHandler);
        } catch (CameraAccessException e) { cameraOpening = false; e.printStackTrace(); ToastUtil.show("无法打开相机"); }
        catch (SecurityException e) { cameraOpening = false; e.printStackTrace(); ToastUtil.show("无法打开相机"); }
    }

    /**
     * 相机拍照后的处理管线
     * 流程：解码JPEG → Bitmap → 滤镜(美颜/调整) → 脸型变形 → 贴纸合成 → 保存系统相册
     */
    public static void processCapturedImage(BeautyCameraFragment fragment, byte[] bytes) {
        try {
            // decodeByteArray returns null for undecodable data, and then nothing is processed or
            // saved.
            Bitmap src = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (src != null) {
                // 1. 确保 mutable，用于后续像素操作
                Bitmap mutable;
                if (!src.isMutable()) {
                    // The immutable original is recycled only when the ARGB_8888 copy succeeded;
                    // otherwise the pipeline continues on the original.
                    mutable = src.copy(Bitmap.Config.ARGB_8888, true);
                    if (mutable != null) src.recycle();
                    else mutable = src;
                } else {
                    mutable = src;
                }

                // 2. 校正方向（旋转 + 前置摄像头水平翻转）
                int rot = fragment.getCameraRotation();
                // rot comes from getCameraRotation: a back sensor at 90° on a display at
                // ROTATION_0 gives 90. For the front lens, the mirror is applied after the
                // rotation.
                if (rot != 0) {
                    Matrix m = new Matrix();
                    m.postRotate(rot);
                    if (fragment.frontFacing) m.postScale(-1f, 1f);
                    // The bitmap is reallocated through a matrix with filtering. createBitmap can
                    // return the same object when nothing changes, so the input is recycled only
                    // when a new one came back.
                    Bitmap r = Bitmap.createBitmap(mutable, 0, 0, mutable.getWidth(), mutable.getHeight(), m, true);
                    if (r != mutable) mutable.recycle();
                    mutable = r;
                } else if (fragment.frontFacing) {
                    // The front lens with no rotation still needs its horizontal flip to match the
                    // mirrored preview.
                    Matrix m = new Matrix();
                    m.postScale(-1f, 1f);
                    Bitmap r = Bitmap.createBitmap(mutable, 0, 0, mutable.getWidth(), mutable.getHeight(), m, true);
                    if (r != mutable) mutable.recycle();
                    mutable = r;
                }

                // 3. 美颜+滤镜，失败时逐项处理
                String cfg = fragment.buildBeautyConfig();
                // Records whether the Java fallback ran, since that path already includes the face
                // warps and they must not run twice.
                boolean warpedInFilters = false;
                // An empty or null config skips the effect stage entirely and leaves the warps to
                // applyFaceWarps.
                if (cfg != null && !cfg.isEmpty()) {
                    Bitmap res = CGENativeLibrary.filterImage_MultipleEffects(mutable, cfg, 1.0f);
                    // filterImage_MultipleEffects returns a new bitmap, so the input is recycled.
                    // On null, the Java path applies each effect on its own, face warps included.
                    if (res != null) { mutable.recycle(); mutable = res; }
                    else { mutable = fragment.applyBeautyFilters(mutable); warpedInFilters = true; }
                }

                // 4. 脸型变换
                // Skipped after the Java path above, which has already warped the face.
                Bitmap warped = warpedInFilters ? mutable : fragment.applyFaceWarps(mutable);
                // The pre-warp bitmap is recycled only when applyFaceWarps returned a different
                // object.
                if (warped != mutable && mutable != null && !mutable.isRecycled()) mutable.recycle();
                mutable = warped;

                // 5. 贴纸合成（确保 mutable）
                if (!fragment.stickerViews.isEmpty() && mutable != null) {
                    // Canvas needs a mutable bitmap, so an immutable result is first copied to
                    // ARGB_8888.
                    if (!mutable.isMutable()) {
                        Bitmap m2 = mutable.copy(Bitmap.Config.ARGB_8888, true);
                        if (m2 != null) { if (!mutable.isRecycled()) mutable.recycle(); mutable = m2; }
                    }
                    // drawStickers reads view positions and sizes from the sticker layer while
                    // this runs on the background thread.
                    fragment.drawStickers(mutable);
                }

                // 6. 保存系统相册 + 通知媒体库更新
                String ts = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                // File name is "BEAUTY_" plus a yyyyMMdd_HHmmss timestamp in the default locale; a
                // null result skips the media scan and the success message.
                File savedFile = ImageSaver.saveToGallery(fragment.mContext, mutable, "BEAUTY_" + ts, "BeautyCamera");
                if (savedFile != null) {
                    // 通知媒体库刷新
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    // The scanner broadcast makes the new file visible to gallery apps.
                    intent.setData(Uri.fromFile(savedFile));
                    if (fragment.mContext != null) fragment.mContext.sendBroadcast(intent);
                    // 显示成功提示
                    if (fragment.getActivity() != null) fragment.getActivity().runOnUiThread(SaveSuccessRunnable.INSTANCE);
                }
                // The saved file no longer needs the bitmap, so it is recycled here whether or not
                // saving succeeded.
                if (mutable != null && !mutable.isRecycled()) mutable.recycle();
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

    /** 拍照用完整配置（美颜 + 调整 + 滤镜），优先 native 生成 */
    public final String buildBeautyConfig() {
        // Builds the capture config in this order: skin texture, skin colour, smoothing, original
        // skin, stereo, clarity, eye brightness, teeth, adjust items, then the filter last. Steps
        // are joined by single spaces, and an empty string means nothing to apply.
        String fltStr = null;
        // Index 0, an out-of-range index, or an empty filter string all leave fltStr null, so no
        // filter is added.
        if (selectedFilterIndex > 0 && filterSources!=null && selectedFilterIndex < filterSources.length) {
            fltStr = filterSources[selectedFilterIndex].config;
            if (fltStr!=null && fltStr.isEmpty()) fltStr = null;
        }
        int[] ids = null;
        float[] vals = null;
        // ids and vals are parallel arrays in adjustItems order; an adjust key missing from the
        // map is sent as the neutral 50.
        if (!adjustItems.isEmpty()) {
            ids = new int[adjustItems.size()];
            vals = new float[adjustItems.size()];
            for (int i=0;i<adjustItems.size();i++) {
                String key = adjustItems.get(i).key;
                ids[i] = NativeBeautyProcessor.keyToNativeId(key);
                vals[i] = adjustValues.containsKey(key) ? adjustValues.get(key) : 50f;
            }
        }
        try {
            // The native builder is tried first. A null return, an exception, or an
            // UnsatisfiedLinkError when the library is not loaded all fall through to the Java
            // builder below.
            String nativeCfg = NativeBeautyProcessor.buildCaptureConfig(beautyValues, ids, vals, fltStr);
            if (nativeCfg != null) return nativeCfg;
        } catch (UnsatisfiedLinkError | Exception e) {
            Log.w("BeautyCameraFragment", "Native buildConfig failed, fallback to Java", e);
        }
        StringBuilder sb = new StringBuilder();
        // 1. 皮肤肤质
        float skinType = beautyValues.containsKey("skin_texture")?beautyValues.get("skin_texture"):0;
        // The float preset value is truncated to an index; skin_texture 3 selects the fourth entry
        // of BEAUTY_SKIN_FILTERS.
        if (skinType > 0 && skinType < BEAUTY_SKIN_FILTERS.length) {
            String f = BEAUTY_SKIN_FILTERS[(int)skinType];
            if (f != null && !f.isEmpty()) sb.append(f);
        }
        // 2. 肤色
        float skinColor = beautyValues.containsKey("skin_color")?beautyValues.get("skin_color"):0;
        if (skinColor > 0 && skinColor < SKIN_COLOR_FILTERS.length) {
            String f = SKIN_COLOR_FILTERS[(int)skinColor];
            if (f != null && !f.isEmpty()) { if (sb.length()>0) sb.append(" "); sb.append(f); }
        }
        // 3. 磨皮
        float smooth = beautyValues.containsKey("smooth")?beautyValues.get("smooth"):0;
        // Maps 0–100 onto a bilateral radius of 0–2.5; smooth 60 gives "@adjust bilateral 1.50
        // 0.1". Locale.US keeps a dot as the decimal separator that CGE parses.
        if (smooth > 0) { float r = smooth/100f*2.5f; if (sb.length()>0) sb.append(" "); sb.append("@adjust bilateral ").append(String.format(Locale.US,"%.2f",r)).append(" 0.1"); }
        // 4. 原肤
        float orig = beautyValues.containsKey("original_skin")?beautyValues.get("original_skin"):0;
        // At original_skin 100 this emits brightness 0.12, saturation 1.08 and contrast 1.05, each
        // scaled linearly by value/100.
        if (orig > 0) { float s=orig/100f; if (sb.length()>0) sb.append(" "); sb.append("@adjust brightness ").append(String.format(Locale.US,"%.2f",0.12f*s)).append(" @adjust saturation ").append(String.format(Locale.US,"%.2f",1f+0.08f*s)).append(" @adjust contrast ").append(String.format(Locale.US,"%.2f",1f+0.05f*s)); }
        // 5. 立体
        float stereo = beautyValues.containsKey("skin_stereo")?beautyValues.get("skin_stereo"):0;
        // The white-balance shift scales up to 0.12 at 100, while the added brightness 0.05 is
        // fixed for any positive value.
        if (stereo > 0) { if (sb.length()>0) sb.append(" "); sb.append("@adjust whitebalance ").append(String.format(Locale.US,"%.2f",stereo/100f*0.12f)).append(" 1"); sb.append(" @adjust brightness 0.05"); }
        // 6. 清晰
        float clarity = beautyValues.containsKey("skin_clarity")?beautyValues.get("skin_clarity"):0;
        // sharpen scales to 0.25 at 100; skin_clarity 40 gives "@adjust sharpen 0.10 1".
        if (clarity > 0) { float s=clarity/100f; if (sb.length()>0) sb.append(" "); sb.append("@adjust sharpen ").append(String.format(Locale.US,"%.2f",0.25f*s)).append(" 1"); }
        // 7. 亮眼
        float eyeBright = beautyValues.containsKey("eye_bright")?beautyValues.get("eye_bright"):0;
        // This brightens the whole frame, not a detected eye region; eye_bright 100 adds
        // brightness 0.10.
        if (eyeBright>0) { float s=eyeBright/100f; if (sb.length()>0) sb.append(" "); sb.append("@adjust brightness ").append(String.format(Locale.US,"%.2f",0.1f*s)); }
        // 8. 美牙
        float teeth = beautyValues.containsKey("teeth_whiten")?beautyValues.get("teeth_whiten"):0;
        // teeth_whiten 100 gives brightness 0.08 and saturation 0.85, again on the whole frame.
        if (teeth>0) { float s=teeth/100f; if (sb.length()>0) sb.append(" "); sb.append("@adjust brightness ").append(String.format(Locale.US,"%.2f",0.08f*s)).append(" @adjust saturation ").append(String.format(Locale.US,"%.2f",1f-0.15f*s)); }
        // 9. 调整面板参数（50 为不调整）
        for (AdjustItem item : adjustItems) {
            // buildAdjustConfig returns "" for values near 50, so neutral sliders add nothing.
            float cv = adjustValues.containsKey(item.key) ? adjustValues.get(item.key) : 50f;
            String af = buildAdjustConfig(item.key, cv);
            if (!af.isEmpty()) { if (sb.length()>0) sb.append(" "); sb.append(af); }
        }
        // 10. 滤镜
        if (fltStr!=null) { if (sb.length()>0) sb.append(" "); sb.append(fltStr); }
        // With every value neutral and no filter, the Java path returns "", which
        // processCapturedImage treats as nothing to apply.
        return sb.toString();
    }

    /** 不含滤镜的配置（美颜 + 调整），优先 native 生成 */
    public final String buildBeautyConfigWithoutFilter() {
        // Same output as buildBeautyConfig without the trailing filter: the native builder gets a
        // null filter, and the Java path repeats steps 1–9. A change to either builder must be
        // mirrored in the other to keep them in step.
        int[] ids;
        float[] vals;
        if (!adjustItems.isEmpty()) {
            ids = new int[adjustItems.size()];
            vals = new float[adjustItems.size()];
            for (int i=0;i<adjustItems.size();i++) {
                String key = adjustItems.get(i).key;
                ids[i] = NativeBeautyProcessor.keyToNativeId(key);
                vals[i] = adjustValues.containsKey(key) ? adjustValues.get(key) : 50f;
            }
        } else {
            ids = null;
            vals = null;
        }
        try {
            String nativeCfg = NativeBeautyProcessor.buildCaptureConfig(beautyValues, ids, vals, null);
            if (nativeCfg != null) return nativeCfg;
        } catch (UnsatisfiedLinkError | Exception e) {
            Log.w("BeautyCameraFragment", "Native buildConfigWithoutFilter failed, fallback to Java", e);
        }
        StringBuilder sb = new StringBuilder();
        float skinType = beautyValues.containsKey("skin_texture")?beautyValues.get("skin_texture"):0;
        if (skinType > 0 && skinType < BEAUTY_SKIN_FILTERS.length) {
            String f = BEAUTY_SKIN_FILTERS[(int)skinType];
            if (f != null && !f.isEmpty()) sb.append(f);
        }
        float skinColor = beautyValues.containsKey("skin_color")?beautyValues.get("skin_color"):0;
        if (skinColor > 0 && skinColor < SKIN_COLOR_FILTERS.length) {
            String f = SKIN_COLOR_FILTERS[(int)skinColor];
            if (f != null && !f.isEmpty()) { if (sb.length()>0) sb.append(" "); sb.append(f); }
        }
        float smooth = beautyValues.containsKey("smooth")?beautyValues.get("smooth"):0;
        if (smooth > 0) { float r = smooth/100f*2.5f; if (sb.length()>0) sb.append(" "); sb.append("@adjust bilateral ").append(String.format(Locale.US,"%.2f",r)).append(" 0.1"); }
        float orig = beautyValues.containsKey("original_skin")?beautyValues.get("original_skin"):0;
        if (orig > 0) { float s=orig/100f; if (sb.length()>0) sb.append(" "); sb.append("@adjust brightness ").append(String.format(Locale.US,"%.2f",0.12f*s)).append(" @adjust saturation ").append(String.format(Locale.US,"%.2f",1f+0.08f*s)).append(" @adjust contrast ").append(String.format(Locale.US,"%.2f",1f+0.05f*s)); }
        float stereo = beautyValues.containsKey("skin_stereo")?beautyValues.get("skin_stereo"):0;
        if (stereo > 0) { if (sb.length()>0) sb.append(" "); sb.append("@adjust whitebalance ").append(String.format(Locale.US,"%.2f",stereo/100f*0.12f)).append(" 1"); sb.append(" @adjust brightness 0.05"); }
        float clarity = beautyValues.containsKey("skin_clarity")?beautyValues.get("skin_clarity"):0;
        if (clarity > 0) { float s=clarity/100f; if (sb.length()>0) sb.append(" "); sb.append("@adjust sharpen ").append(String.format(Locale.US,"%.2f",0.25f*s)).append(" 1"); }
        float eyeBright = beautyValues.containsKey("eye_bright")?beautyValues.get("eye_bright"):0;
        if (eyeBright>0) { float s=eyeBright/100f; if (sb.length()>0) sb.append(" "); sb.append("@adjust brightness ").append(String.format(Locale.US,"%.2f",0.1f*s)); }
        float teeth = beautyValues.containsKey("teeth_whiten")?beautyValues.get("teeth_whiten"):0;
        if (teeth>0) { float s=teeth/100f; if (sb.length()>0) sb.append(" "); sb.append("@adjust brightness ").append(String.format(Locale.US,"%.2f",0.08f*s)).append(" @adjust saturation ").append(String.format(Locale.US,"%.2f",1f-0.15f*s)); }
        for (AdjustItem item : adjustItems) {
            float cv = adjustValues.containsKey(item.key) ? adjustValues.get(item.key) : 50f;
            String af = buildAdjustConfig(item.key, cv);
            if (!af.isEmpty()) { if (sb.length()>0) sb.append(" "); sb.append(af); }
        }
        return sb.toString();
    }

    /** 调整参数 0-100（50 为不调整）映射为 CGE filter 字符串，优先 native */
    public final String buildAdjustConfig(String key, float value) {
        // The native mapping is tried first for each key, falling back to the Java table below on
        // a null return or an error.
        try {
            String nativeCfg = NativeBeautyProcessor.getAdjustConfig(key, value);
            if (nativeCfg != null) return nativeCfg;
        } catch (UnsatisfiedLinkError | Exception e) {
            Log.w("BeautyCameraFragment", "Native getAdjustConfig failed, fallback to Java", e);
        }
        float f = (value - 50f) / 50f; // 50→0, 100→1.0, 0→-1.0
        // Only values within 0.5 of 50 count as neutral here, so 49.6 gives "" while 49 gives
        // exposure −0.02.
        if (Math.abs(f) < 0.01f) return "";
        switch (key) {
            // exposure 75 gives f = 0.5, so "@adjust brightness 0.10"; the range is ±0.20.
            case "exposure":     return "@adjust brightness " + String.format(Locale.US, "%.2f", f*0.2f);
            // blackpoint and contrast both emit a contrast step, around 1 ± 0.15 and 1 ± 0.20
            // respectively; blackpoint 100 gives 1.15.
            case "blackpoint":   return "@adjust contrast " + String.format(Locale.US, "%.2f", f*0.15f+1f);
            // shadow and highlight share the shadowhighlight effect and fill only their own
            // argument, leaving the other at 0.0.
            case "shadow":       return "@adjust shadowhighlight " + String.format(Locale.US, "%.2f", f*0.2f) + " 0.0";
            case "highlight":    return "@adjust shadowhighlight 0.0 " + String.format(Locale.US, "%.2f", f*0.2f);
            case "contrast":     return "@adjust contrast " + String.format(Locale.US, "%.2f", f*0.2f+1f);
            case "saturation":   return "@adjust saturation " + String.format(Locale.US, "%.2f", f*0.25f+1f);
            // blur 100 gives bilateral radius 1.50.
            case "blur":         return "@adjust bilateral " + String.format(Locale.US, "%.2f", f*1.5f) + " 0.1";
            case "tone":         return "@adjust hue " + String.format(Locale.US, "%.2f", f*0.15f) + " 1";
            case "clarity":      return "@adjust sharpen " + String.format(Locale.US, "%.2f", f*0.2f) + " 1";
            // vibrance emits the same saturation step as saturation, so both sliders add two
            // saturation effects.
            case "vibrance":     return "@adjust saturation " + String.format(Locale.US, "%.2f", f*0.25f+1f);
            case "whitebalance": return "@adjust whitebalance " + String.format(Locale.US, "%.2f", f*0.2f) + " 1";
            // Keys without a case produce no effect.
            default: return "";
        }
    }

    /** 选择预览尺寸：长边不超过 1920，宽高比最接近视图，比例相近时取面积大者 */
    public final Size chooseOptimalSize(Size[] choices, int viewWidth, int viewHeight) {
        // Returns null when there are no choices; openCamera then keeps the texture's default
        // buffer size.
        Size best = null;
        if (choices == null || choices.length == 0) return best;
        double targetRatio = 1.0;
        // The ratio is long side over short side, so view orientation does not matter: a 1080×2340
        // view targets about 2.167, and a zero-sized view targets 1.0.
        if (viewWidth > 0 && viewHeight > 0) targetRatio = (double) Math.max(viewWidth, viewHeight) / Math.min(viewWidth, viewHeight);
        double bestDiff = Double.MAX_VALUE;
        for (Size size : choices) {
            int longSide = Math.max(size.getWidth(), size.getHeight());
            int shortSide = Math.min(size.getWidth(), size.getHeight());
            // Sizes with a long side above 1920 are skipped in the ratio search.
            if (longSide > 1920) continue;
            double diff = Math.abs((double) longSide / shortSide - targetRatio);
            // A size wins with a smaller ratio difference, or with a difference within 0.02 of the
            // best and a larger area. Because bestDiff is then updated to the new size's diff,
            // ties can drift slightly across a long list.
            if (diff < bestDiff || (Math.abs(diff - bestDiff) < 0.02 && best != null
                    && size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight())) {
                best = size; bestDiff = diff;
            }
        }
        if (best != null) return best;
        // Reached only when every size has a long side above 1920: the largest-area size with
        // width up to 1920 wins, or choices[0] when no width qualifies.
        best = choices[0];
        for (Size size : choices) {
            if (size.getWidth() <= 1920 && size.getWidth() * size.getHeight() > best.getWidth() * best.getHeight()) best = size;
        }
        return best;
    }

    /**
     * Opens PhotoPickerActivity for a single photo with preview and camera off, naming
     * PolishEditorActivity as the next screen. Without storage permission it only requests it and
     * returns.
     */
    public final void pickPhotoFromGallery() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("MAX_COUNT", 1);
        bundle.putBoolean("PREVIEW_ENABLED", false);
        bundle.putBoolean("SHOW_CAMERA", false);
        bundle.putString("NEXT_ACTIVITY", com.weltario.psd.activities.PolishEditorActivity.class.getName());
        Activity act = getActivity();
        boolean has = ContextCompat.checkSelfPermission(
                act, Manifest.permission.READ_EXTERNAL_STORAGE
        ) == PackageManager.PERMISSION_GRANTED;
        // Request code 2 goes through the activity, so the result arrives at the activity's
        // callback.
        if (!has) ActivityCompat.requestPermissions(
                act, PermissionArray.STORAGE_PERMISSIONS, 2
        );
        if (has) {
            intent.setClass(act, PhotoPickerActivity.class);
            intent.putExtras(bundle);
            // startActivityForResult is called on the activity with 233, so the picker result is
            // delivered to the activity, not to this fragment.
            act.startActivityForResult(intent, 233);
        }
    }

    /** 预览实时美颜循环 */
    public final void startPreviewLoop() {
        // Starts, or restarts, the preview tick on the main looper. Each tick either polls or
        // dispatches one processing task, then schedules itself again.
        if (cameraHandler==null) cameraHandler = new Handler(Looper.getMainLooper());
        // Removing the old runnable before replacing it keeps a single tick chain, even if
        // startPreviewLoop runs twice.
        if (previewRunnable!=null) cameraHandler.removeCallbacks(previewRunnable);
        previewRunnable = new Runnable() {
            @Override public void run() {
                // The chain ends without reposting once the camera is closed or the handler is
                // gone.
                if (!cameraOpened || cameraHandler==null) return;
                // With nothing to apply the overlay is hidden and the tick polls every 600 ms,
                // without using the executor.
                if (!hasAnyAdjustment()) {
                    if (overlayPreview!=null && overlayPreview.getVisibility()!=View.GONE) overlayPreview.setVisibility(View.GONE);
                    cameraHandler.postDelayed(this, 600);
                } else {
                    // A tick that finds a task still marked processing dispatches nothing and only
                    // reschedules, so at most one frame task is queued through this loop.
                    if (!processing && textureView!=null && textureView.isAvailable()) {
                        if (!hasAnyAdjustment()) { if (overlayPreview!=null) overlayPreview.setVisibility(View.GONE); }
                        else {
                            boolean needIterWarp = hasFaceWarp();
                            String beautyCfg = cachedConfig!=null ? cachedConfig : buildBeautyConfig();
                            // The flag is set before execute, so the next tick sees the task as
                            // busy; clearing it is left to the task.
                            processing = true;
                            // A single-thread executor keeps all frame work and the GL release in
                            // releaseNative on one thread.
                            if (processExecutor==null) processExecutor = Executors.newSingleThreadExecutor();
                            processExecutor.execute(new ProcessRunnable(BeautyCameraFragment.this, useFastPreview, needIterWarp, beautyCfg));
                        }
                    }
                    // Delays are 90 ms or 180 ms with a face warp in fast mode, and 180 ms or 220
                    // ms otherwise (Math.max picks 220).
                    boolean needIter = hasFaceWarp(); long delay;
                    if (useFastPreview) delay = needIter ? 180 : 90;
                    else delay = needIter ? Math.max(180,220) : 180;
                    cameraHandler.postDelayed(this, delay);
                }
            }
        };
        cameraHandler.post(previewRunnable);
    }

    /** 释放 GL 相关 native 资源（在处理线程调用） */
    public static void releaseNative(BeautyCameraFragment fragment) {
        // Releases the CGE image handler before its shared GL context and nulls both, so repeated
        // calls do nothing. Each release failure is logged without stopping the other.
        if (fragment.imageHandler!=null) { try { fragment.imageHandler.release(); } catch(Exception e) { e.printStackTrace(); } fragment.imageHandler = null; }
        if (fragment.sharedContext!=null) { try { fragment.sharedContext.release(); } catch(Exception e) { e.printStackTrace(); } fragment.sharedContext = null; }
    }

    /** 判断当前是否有任何滤镜/美颜/调整值 → 若有则需要处理 */
    public final boolean hasAnyAdjustment() {
        // Any positive beauty value counts, including preset indexes above 0.
        for (Float v : beautyValues.values()) if (v!=null && v>0) return true;
        for (Map.Entry<String,Float> e : adjustValues.entrySet())
            if (e.getValue()!=null && Math.abs(e.getValue()-50f)>1f) return true;
        if (selectedFilterIndex > 0) return true;
        return false;
    }

    /** 判断是否需要迭代脸型处理（慢） */
    public final boolean hasFaceWarp() {
        // True when any listed warp key is positive. Preview ticks with a warp get a longer delay,
        // and the flag is passed to ProcessRunnable.
        return hasPositiveValue("slim_face") || hasPositiveValue("eye_enlarge")
            || hasPositiveValue("nose_slim") || hasPositiveValue("nose_wing_slim")
            || hasPositiveValue("chin_narrow") || hasPositiveValue("small_head")
            || hasPositiveValue("pupil_size") || hasPositiveValue("jaw_line")
            || hasPositiveValue("pupil_enlarge");
    }

    /**
     * A missing key or a non-positive value counts as off.
     */
    public final boolean hasPositiveValue(String key) {
        Float v = beautyValues.get(key);
        return v != null && v > 0;
    }

    public final void closeCamera() {
        // The tick chain is stopped first so no new task is dispatched after the camera is gone.
        if (cameraHandler!=null && previewRunnable!=null) { cameraHandler.removeCallbacks(previewRunnable); previewRunnable = null; }
        // 释放 GPU 处理 handler + GL 上下文
        if (processExecutor!=null) processExecutor.execute(() -> releaseNative(this));
        // Clearing cameraOpening lets the next openCamera proceed even if an open was still
        // pending.
        cameraOpening = false;
        // Session, device and reader are closed in that order and nulled; cameraOpened is cleared
        // last.
        if (captureSession!=null) { captureSession.close(); captureSession = null; }
        if (cameraDevice!=null) { cameraDevice.close(); cameraDevice = null; }
        if (imageReader!=null) { imageReader.close(); imageReader = null; }
        cameraOpened = false;
    }

    /** 把预览层上的贴纸按比例画到成片上 */
    public final void drawStickers(Bitmap bitmap) {
        // Returns without drawing when the overlay is missing, there are no stickers, or the
        // overlay has not been laid out yet.
        if (stickerOverlay == null || stickerViews.isEmpty()) return;
        int ow = stickerOverlay.getWidth(), oh = stickerOverlay.getHeight();
        if (ow <= 0 || oh <= 0) return;
        int bw = bitmap.getWidth(), bh = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        for (ImageView sticker : stickerViews) {
            if (sticker.getDrawable() == null) continue;
            Bitmap sb;
            // Stickers whose drawable is not a BitmapDrawable are skipped, as are recycled
            // bitmaps.
            try { sb = ((BitmapDrawable) sticker.getDrawable()).getBitmap(); } catch (ClassCastException e) { continue; }
            if (sb != null && !sb.isRecycled()) {
                // Positions and sizes scale by bitmap size over overlay size on each axis. With a
                // 1080-wide overlay and a 3024-wide photo, a sticker at x 540 and 200 wide lands
                // at left 1512, 560 wide.
                float left = sticker.getX() / ow * bw;
                float top = sticker.getY() / oh * bh;
                canvas.drawBitmap(sb, null, new RectF(left, top,
                        sticker.getWidth() / (float) ow * bw + left, sticker.getHeight() / (float) oh * bh + top), paint);
            }
        }
    }

    @OnClick({ R.id.iv_back,R.id.iv_flash,R.id.iv_switch_camera, R.id.iv_capture, R.id.iv_gallery })
    public void onViewClicked(View v) {
        int id = v.getId();
        // Back finishes the hosting activity.
        if (id==R.id.iv_back) { if (getActivity()!=null) getActivity().finish(); }
        else if (id==R.id.iv_flash) {
            // The flash toggle is refused when the lens has no flash. Without a live session only
            // flashOn and the icon change, and the still request reads flashOn later.
            if (!hasFlash) { ToastUtil.show("当前摄像头不支持闪光灯"); return; }
            flashOn = !flashOn; updateFlashIcon();
            if (captureSession==null || captureRequestBuilder==null) return;
            // The preview request is edited in place and resubmitted as the repeating request, so
            // the torch turns on or off at once.
            try { if (flashOn) captureRequestBuilder.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_TORCH); else captureRequestBuilder.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_OFF); captureSession.setRepeatingRequest(captureRequestBuilder.build(),null,backgroundHandler); } catch (CameraAccessException e) { e.printStackTrace(); }
        }
        else if (id==R.id.iv_switch_camera) { frontFacing=!frontFacing; if (textureView!=null) textureView.setScaleX(frontFacing?-1:1); if (overlayPreview!=null) overlayPreview.setScaleX(frontFacing?-1:1); closeCamera(); Handler h = backgroundHandler==null?new Handler(Looper.getMainLooper()):backgroundHandler; h.postDelayed(() -> openCamera(), 250); }
        else if (id==R.id.iv_capture) { if (cameraDevice==null||captureSession==null) return;
            // The still request targets only the ImageReader, whose listener runs
            // processCapturedImage. JPEG_ORIENTATION stays 0, so the camera neither turns the
            // pixels nor tags EXIF, and processCapturedImage alone rotates by getCameraRotation.
            try { CaptureRequest.Builder capBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
                capBuilder.addTarget(imageReader.getSurface());
                capBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // Torch mode on the still request keeps the light on during capture when flashOn
                // is set.
                if (flashOn) capBuilder.set(CaptureRequest.FLASH_MODE,CaptureRequest.FLASH_MODE_TORCH);
                capBuilder.set(CaptureRequest.JPEG_ORIENTATION,0);
                // The repeating preview request stops before the still capture is sent; this
                // branch does not start it again.
                captureSession.stopRepeating();
                captureSession.capture(capBuilder.build(),new CaptureCallback(this),backgroundHandler);
            } catch (CameraAccessException e) { e.printStackTrace(); ToastUtil.show("拍照失败"); } }
        else if (id==R.id.iv_gallery) { if (mContext==null) return;
            // With read-storage permission the picker opens at once; otherwise a permission dialog
            // is shown, and its submit goes to PermissionSubmitListener.
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) pickPhotoFromGallery();
            else { PermissionDialogView pd = new PermissionDialogView(mContext); pd.setOnClickSubmitListener(new PermissionSubmitListener(this));
                PopupInfo config = new PopupInfo();
                // Popup placement follows the dialog's class: centred for a CenterPopupView
                // subclass, bottom otherwise.
                if (pd instanceof CenterPopupView) config.popupType = PopupType.Center; else config.popupType = PopupType.Bottom;
                pd.popupInfo = config;
                pd.show(); } }
    }

    /**
     * Returns the clockwise rotation needed to make the captured JPEG upright, or 0 when there is
     * no context, no camera chosen, no sensor orientation, or any error.
     */
    public final int getCameraRotation() {
        if (mContext==null || cameraId==null) return 0;
        try { CameraManager cm = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE); CameraCharacteristics chars = cm.getCameraCharacteristics(cameraId); Integer sensor = chars.get(CameraCharacteristics.SENSOR_ORIENTATION); if (sensor==null) return 0;
            int display = 0; if (getActivity()!=null) display = getActivity().getWindowManager().getDefaultDisplay().getRotation();
            // Display rotation is converted to degrees; ROTATION_0 and unknown values stay 0.
            int deg = 0; switch (display) { case Surface.ROTATION_90: deg=90; break; case Surface.ROTATION_180: deg=180; break; case Surface.ROTATION_270: deg=270; break; }
            // The front lens adds the display angle and the back lens subtracts it. A back sensor
            // at 90 with the display at 90 gives 0, and a front sensor at 270 with the display at
            // 0 gives 270.
            return frontFacing ? (sensor+deg)%360 : (sensor-deg+360)%360;
        } catch (Exception e) { e.printStackTrace(); return 0; }
    }

    /**
     * tab 0 is beauty, 1 adjust, 2 filter, 3 sticker; any other value hides every panel. The
     * selected tab gets the highlight colour for both text and icon tint.
     */
    public final void selectTab(int tab) {
        panelBeauty.setVisibility(tab==0?View.VISIBLE:View.GONE);
        panelAdjust.setVisibility(tab==1?View.VISIBLE:View.GONE);
        panelFilter.setVisibility(tab==2?View.VISIBLE:View.GONE);
        panelSticker.setVisibility(tab==3?View.VISIBLE:View.GONE);
        // Icons are reset each time before the tint below recolours them.
        tabBeauty.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_tab_beauty,0,0);
        tabAdjust.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_tab_adjust,0,0);
        tabFilter.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_tab_filter,0,0);
        tabSticker.setCompoundDrawablesWithIntrinsicBounds(0,R.drawable.ic_tab_sticker,0,0);
        tabBeauty.setTextColor(tab==0?0xFFFF6B9D:Color.WHITE); tabAdjust.setTextColor(tab==1?0xFFFF6B9D:Color.WHITE);
        tabFilter.setTextColor(tab==2?0xFFFF6B9D:Color.WHITE); tabSticker.setTextColor(tab==3?0xFFFF6B9D:Color.WHITE);
        tabBeauty.setCompoundDrawableTintList(ColorStateList.valueOf(tab==0?0xFFFF6B9D:Color.WHITE));
        tabAdjust.setCompoundDrawableTintList(ColorStateList.valueOf(tab==1?0xFFFF6B9D:Color.WHITE));
        tabFilter.setCompoundDrawableTintList(ColorStateList.valueOf(tab==2?0xFFFF6B9D:Color.WHITE));
        tabSticker.setCompoundDrawableTintList(ColorStateList.valueOf(tab==3?0xFFFF6B9D:Color.WHITE));
    }

    /**
     * Returns null when either index is out of range for the current category list.
     */
    public final BeautyItem getCurrentBeautyItem() {
        if (beautyCategoryIndex>=0 && beautyCategoryIndex<beautyCategories.size()) { List<BeautyItem> items = beautyCategories.get(beautyCategoryIndex).items; if (beautySubIndex>=0 && beautySubIndex<items.size()) return items.get(beautySubIndex); } return null;
    }
    public final void updateBeautySeekbar() {
        BeautyItem item = getCurrentBeautyItem(); if (item==null) return;
        // Both item types set the range from maxValue, so a six-label preset gives 0–5 and a
        // slider 0–100. The label shows the raw truncated value.
        if ("preset".equals(item.type)) { seekbarBeauty.setMax((int)item.maxValue); float val = beautyValues.containsKey(item.key)?beautyValues.get(item.key):0; seekbarBeauty.setProgress((int)val); tvSeekbarLabel.setText(String.valueOf((int)val)); }
        else { seekbarBeauty.setMax((int)item.maxValue); float val = beautyValues.containsKey(item.key)?beautyValues.get(item.key):0; seekbarBeauty.setProgress((int)val); tvSeekbarLabel.setText(String.valueOf((int)val)); }
    }
    /**
     * Only in-range indexes update; the label shows the offset from neutral, so a stored 30 reads
     * "-20".
     */
    public final void updateAdjustSeekbar() { if (adjustIndex>=0 && adjustIndex<adjustItems.size()) { String key = adjustItems.get(adjustIndex).key; float val = adjustValues.containsKey(key)?adjustValues.get(key):50f; seekbarAdjust.setProgress((int)val); tvAdjustSeekbarLabel.setText(String.valueOf((int)val-50)); } }

    /** 重建配置并刷新预览 */
    public final void refreshPreview() {
        // Rebuilds cachedConfig from the current values. Nothing else happens unless the camera is
        // open.
        cachedConfig = buildBeautyConfig();
        boolean needGL = !useFastPreview;
        if (cameraOpened) {
            if (cameraHandler==null) cameraHandler = new Handler(Looper.getMainLooper());
            // With no tick chain yet the loop is started; in non-fast mode an existing chain is
            // cut short and run at once, so the change shows without waiting out the delay.
            if (previewRunnable==null) startPreviewLoop();
            // 非快速模式下立即触发一次处理
            else if (needGL) {
                cameraHandler.removeCallbacks(previewRunnable);
                cameraHandler.post(previewRunnable);
            }
        }
    }

    /**
     * flashOn takes priority; otherwise the icon shows flash off when the lens has a flash, and no
     * flash when it does not.
     */
    public final void updateFlashIcon() {
        if (flashOn) { ivFlash.setImageResource(R.drawable.ic_flash_on); ivFlash.setColorFilter(null); }
        else if (hasFlash) { ivFlash.setImageResource(R.drawable.ic_flash_off); ivFlash.setColorFilter(null); }
        else { ivFlash.setImageResource(R.drawable.ic_flash_none); ivFlash.setColorFilter(null); }
    }

    /**
     * Buckets the heap limit in MB: below 192 gives 360, below 384 gives 420, and anything larger
     * gives 480. A 256 MB heap gives 420.
     */
    public final int getMemoryBucketSize() { long maxMem = Runtime.getRuntime().maxMemory()/(1024*1024); if (maxMem<192) return 360; else if (maxMem<384) return 420; return 480; }

    @Override
    public final void onResume() {
        super.onResume();
        // The background thread is created only when missing, so repeated resumes reuse it. Its
        // handler is bound to that thread's looper.
        if (backgroundThread == null) {
            backgroundThread = new HandlerThread("CameraBackground");
            backgroundThread.start();
            backgroundHandler = new Handler(backgroundThread.getLooper());
        }
        // Opens at once if the surface already exists; otherwise surfaceTextureListener opens the
        // camera when it appears.
        if (textureView.isAvailable()) openCamera();
        else textureView.setSurfaceTextureListener(surfaceTextureListener);
    }

    @Override
    public final void onPause() {
        // The camera closes before the thread quits, so no camera callback is posted to a looper
        // that has stopped.
        closeCamera();
        if (backgroundThread != null) {
            backgroundThread.quitSafely();
            try {
                // join waits for queued background work, such as a capture being processed, to
                // finish. The fields are cleared only after join returns normally.
                backgroundThread.join();
                backgroundThread = null;
                backgroundHandler = null;
            } catch (InterruptedException e) { e.printStackTrace(); }
        }
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        // Pending ticks and posts on both main-looper handlers are dropped before teardown.
        if (cameraHandler != null) { cameraHandler.removeCallbacksAndMessages(null); cameraHandler = null; }
        if (mainHandler != null) { mainHandler.removeCallbacksAndMessages(null); mainHandler = null; }
        if (processExecutor != null) {
            // 在处理线程释放 GL 资源，最多等待 1.5 秒
            try {
                // Releases GL resources on the executor thread and waits at most 1.5 s.
                // shutdownNow in finally runs even after a timeout or failure.
                processExecutor.submit(() -> releaseNative(this)).get(1500L, TimeUnit.MILLISECONDS);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                processExecutor.shutdownNow();
                processExecutor = null;
            }
        }
        // Unregisters the image-load callback set in initView.
        try { CGENativeLibrary.setLoadImageCallback(null, null); } catch (Exception e) { e.printStackTrace(); }
        if (filterBitmaps != null) {
            // Each thumbnail not already recycled is recycled before the list is dropped.
            for (Bitmap b : filterBitmaps) if (b != null && !b.isRecycled()) b.recycle();
            filterBitmaps = null;
        }
        if (cachedBitmap != null && !cachedBitmap.isRecycled()) { cachedBitmap.recycle(); cachedBitmap = null; }
        super.onDestroy();
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The picker reopens only for request code 1001 when the first permission was granted.
        if (requestCode == 1001 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) pickPhotoFromGallery();
    }

    // ═══════ 美颜效果 ═══════

    public final Bitmap applyBeautyFilters(Bitmap src) {
        // Applies each beauty effect as its own CGE pass, then the Java warps. Each intermediate
        // is recycled when replaced, but the caller's src is not, and a null CGE result keeps the
        // previous bitmap.
        Bitmap current = src;
        float skinType = beautyValues.containsKey("skin_texture")?beautyValues.get("skin_texture"):0;
        // The texture pass reads src directly; since current is still src here, nothing is
        // recycled.
        if (skinType>0 && skinType<BEAUTY_SKIN_FILTERS.length) { String f = BEAUTY_SKIN_FILTERS[(int)skinType]; if (f!=null && !f.isEmpty()) { Bitmap res = CGENativeLibrary.filterImage_MultipleEffects(src,f,1.0f); if (res!=null) current = res; } }
        float skinColor = beautyValues.containsKey("skin_color")?beautyValues.get("skin_color"):0;
        if (skinColor>0 && skinColor<SKIN_COLOR_FILTERS.length) { String f = SKIN_COLOR_FILTERS[(int)skinColor]; if (f!=null && !f.isEmpty()) { Bitmap res = CGENativeLibrary.filterImage_MultipleEffects(current,f,1.0f); if (res!=null) { if (current!=src) current.recycle(); current = res; } } }
        float faceShape = beautyValues.containsKey("face_shape_preset")?beautyValues.get("face_shape_preset"):0;
        // Preset face values are written into beautyValues only for keys at 0 or below, and they
        // stay there after capture. Preset 1 sets slim_face 30, eye_enlarge 20 and nose_slim 15
        // when those are unset, and the warps below then use them.
        if (faceShape>0 && faceShape<FACE_SHAPE_PRESETS.length) { String[] params = FACE_SHAPE_PRESETS[(int)faceShape]; for (int i=0;i<params.length;i+=2) { String key = params[i]; float defVal = Float.parseFloat(params[i+1]); if ((beautyValues.containsKey(key)?beautyValues.get(key):0)<=0) beautyValues.put(key,defVal); } }
        float smooth = beautyValues.containsKey("smooth")?beautyValues.get("smooth"):0;
        if (smooth>0) { float r = smooth/100f*2.5f; String f = "@adjust bilateral "+String.format(Locale.US,"%.2f",r)+" 0.1"; Bitmap res = CGENativeLibrary.filterImage_MultipleEffects(current,f,1.0f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        float orig = beautyValues.containsKey("original_skin")?beautyValues.get("original_skin"):0;
        if (orig>0) { float s=orig/100f; String f="@adjust brightness "+String.format(Locale.US,"%.2f",0.12f*s)+" @adjust saturation "+String.format(Locale.US,"%.2f",1f+0.08f*s)+" @adjust contrast "+String.format(Locale.US,"%.2f",1f+0.05f*s); Bitmap res = CGENativeLibrary.filterImage_MultipleEffects(current,f,1.0f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        float stereo = beautyValues.containsKey("skin_stereo")?beautyValues.get("skin_stereo"):0;
        if (stereo>0) { String f = "@adjust whitebalance "+String.format(Locale.US,"%.2f",stereo/100f*0.12f)+" 1 @adjust brightness 0.05"; Bitmap res = CGENativeLibrary.filterImage_MultipleEffects(current,f,1.0f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        float clarity = beautyValues.containsKey("skin_clarity")?beautyValues.get("skin_clarity"):0;
        if (clarity>0) { float s=clarity/100f; String f = "@adjust sharpen "+String.format(Locale.US,"%.2f",0.25f*s)+" 1"; Bitmap res = CGENativeLibrary.filterImage_MultipleEffects(current,f,1.0f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        float eyeBright = beautyValues.containsKey("eye_bright")?beautyValues.get("eye_bright"):0;
        if (eyeBright>0) { float s=eyeBright/100f; String f="@adjust brightness "+String.format(Locale.US,"%.2f",0.1f*s); Bitmap res=CGENativeLibrary.filterImage_MultipleEffects(current,f,1.0f); if(res!=null){if(current!=src)current.recycle();current=res;} }
        float teeth = beautyValues.containsKey("teeth_whiten")?beautyValues.get("teeth_whiten"):0;
        if (teeth>0) { float s=teeth/100f; String f="@adjust brightness "+String.format(Locale.US,"%.2f",0.08f*s)+" @adjust saturation "+String.format(Locale.US,"%.2f",1f-0.15f*s); Bitmap res=CGENativeLibrary.filterImage_MultipleEffects(current,f,1.0f); if(res!=null){if(current!=src)current.recycle();current=res;} }
        // ★★ 脸型功能 — 瘦脸 ★★
        float slimFace = beautyValues.containsKey("slim_face")?beautyValues.get("slim_face"):0;
        // Slider values are divided by 100 to give a 0–1 intensity for each warp helper.
        if (slimFace>0) { Bitmap res = slimFace(current, slimFace/100f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        float eyeEnlarge = beautyValues.containsKey("eye_enlarge")?beautyValues.get("eye_enlarge"):0;
        if (eyeEnlarge>0) { Bitmap res = enlargeEyes(current, eyeEnlarge/100f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        float noseSlim = beautyValues.containsKey("nose_slim")?beautyValues.get("nose_slim"):0;
        // nose_wing_slim is used only when nose_slim is 0 or below, so the two never stack.
        if (noseSlim<=0) noseSlim = beautyValues.containsKey("nose_wing_slim")?beautyValues.get("nose_wing_slim"):0;
        if (noseSlim>0) { Bitmap res = slimNose(current, noseSlim/100f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        float chinNarrow = beautyValues.containsKey("chin_narrow")?beautyValues.get("chin_narrow"):0;
        if (chinNarrow>0) { Bitmap res = narrowChin(current, chinNarrow/100f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        // 下颌线 — 两侧下颌水平收缩
        float jawLine = beautyValues.containsKey("jaw_line")?beautyValues.get("jaw_line"):0;
        // Jaw line shrinks two circles horizontally, centred at 30% and 70% of the width and 55%
        // of the height. Each has a radius of 15% of the width and strength 0.15 × value; a
        // 1000-wide image gets centres 300 and 700 and radius 150.
        if (jawLine>0) {
            float sv = jawLine/100f;
            Bitmap res;
            if (current!=null && !current.isRecycled() && !(sv<=0)) {
                int w=current.getWidth(),h=current.getHeight();
                int[] p=new int[w*h];current.getPixels(p,0,w,0,0,w,h);
                int[] r=new int[w*h];System.arraycopy(p,0,r,0,w*h);
                int cy=(int)(h*0.55f);
                int radius=(int)(0.15f*w);
                float str=sv*0.15f;
                // Both warps read the untouched array p and write into r, so overlapping circles
                // do not build on each other.
                warpHorizontal(p,r,w,h,(int)(0.3f*w),cy,radius,str);
                warpHorizontal(p,r,w,h,(int)(0.7f*w),cy,radius,str);
                res=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);res.setPixels(r,0,w,0,0,w,h);
            } else res = current;
            if (res!=null) { if (current!=src) current.recycle(); current = res; }
        }
        float smallHead = beautyValues.containsKey("small_head")?beautyValues.get("small_head"):0;
        if (smallHead>0) { Bitmap res = shrinkHead(current, smallHead/100f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        float pupilSize = beautyValues.containsKey("pupil_size")?beautyValues.get("pupil_size"):0;
        if (pupilSize>0) { Bitmap res = enlargePupils(current, pupilSize/100f); if (res!=null) { if (current!=src) current.recycle(); current = res; } }
        // 嘴型 — 嘴巴区域径向放大
        float mouthShape = beautyValues.containsKey("mouth_shape")?beautyValues.get("mouth_shape"):0;
        // Mouth shape enlarges one circle at the horizontal centre and 62% of the height, with a
        // radius of 6% of the short side and strength 0.15 × value.
        if (mouthShape>0) {
            float ms = mouthShape/100f;
            Bitmap res;
            if (current!=null && !current.isRecycled() && !(ms<=0)) {
                int mw=current.getWidth(),mh=current.getHeight();
                int[] mp=new int[mw*mh];current.getPixels(mp,0,mw,0,0,mw,mh);
                int[] mr=new int[mw*mh];System.arraycopy(mp,0,mr,0,mw*mh);
                warpRadial(mp,mr,mw,mh,mw/2,(int)(mh*0.62f),(int)(Math.min(mw,mh)*0.06f),ms*0.15f);
                res=Bitmap.createBitmap(mw,mh,Bitmap.Config.ARGB_8888);res.setPixels(mr,0,mw,0,0,mw,mh);
            } else res = current;
            if (res!=null) { if (current!=src) current.recycle(); current = res; }
        }
        return current;
    }

    /** 瘦脸 — 椭圆区域内像素向中心收缩 */
    public final Bitmap slimFace(Bitmap src, float intensity) {
        // Returns src unchanged for null, recycled or zero-intensity input; otherwise it always
        // returns a new ARGB_8888 bitmap.
        if (src==null || src.isRecycled() || intensity<=0) return src;
        int w=src.getWidth(), h=src.getHeight();
        int[] p=new int[w*h]; src.getPixels(p,0,w,0,0,w,h);
        // r is not pre-filled because the loop below writes every pixel, inside or outside the
        // ellipse.
        int[] r=new int[w*h];
        int cx=w/2, cy=(int)(0.42f*h);
        // 椭圆半轴按脸宽/脸长比例
        int fw=(int)(w*0.158f), fh=(int)(h*0.155f);
        float str=intensity*0.30f;
        for(int y=0;y<h;y++)for(int x=0;x<w;x++){
            float ox=x-cx, oy=y-cy;
            float dx=ox/fw,dy=oy/fh;
            // dist is the squared normalised distance. Pixels where it is 0.01 or less (the core)
            // or 1 or more (outside) are copied unchanged.
            float dist=dx*dx+dy*dy; // 避免 sqrt
            if(dist<1f&&dist>0.01f){
                float f=(1f-dist)*str;
                // 水平收缩为主，垂直轻微收缩(保持比例)
                int sx=Math.max(0,Math.min(w-1,x+(int)(ox*f)));
                int sy=Math.max(0,Math.min(h-1,y+(int)(oy*f*0.5f)));
                r[y*w+x]=p[sy*w+sx];
            }else r[y*w+x]=p[y*w+x];
        }
        Bitmap bmp=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);
        bmp.setPixels(r,0,w,0,0,w,h);
        return bmp;
    }

    /** 缩鼻 — 鼻翼内收 */
    public final Bitmap slimNose(Bitmap src, float intensity) {
        // Horizontal pinch in a circle at (w/2, 0.48h) with a radius of 6% of the short side and
        // strength 0.155 × intensity. Unlike slimFace it uses true distance, and only the
        // horizontal sample shifts.
        if(src==null||src.isRecycled()||intensity<=0) return src;
        int w=src.getWidth(),h=src.getHeight();
        int[] p=new int[w*h];src.getPixels(p,0,w,0,0,w,h);
        // r starts as a full copy, so pixels outside the circle keep their values.
        int[] r=new int[w*h];System.arraycopy(p,0,r,0,w*h);
        int cx=w/2,cy=(int)(0.48f*h);
        int radius=(int)(Math.min(w,h)*0.06f); // 短边的 6%
        float str=intensity*0.155f;
        for(int y=Math.max(0,cy-radius);y<Math.min(h,cy+radius);y++)
            for(int x=Math.max(0,cx-radius);x<Math.min(w,cx+radius);x++){
                float dx=(x-cx)/(float)radius,dy=(y-cy)/(float)radius;
                float dist=(float)Math.sqrt(dx*dx+dy*dy);
                if(dist<1&&dist>.01f){
                    float f=(1f-dist)*str;
                    int sx=Math.max(0,Math.min(w-1,x+(int)(dx*radius*f)));
                    r[y*w+x]=p[y*w+sx];
                }
            }
        Bitmap bmp=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);bmp.setPixels(r,0,w,0,0,w,h);return bmp;
    }

    /** 收下巴 — 下巴区域水平收窄 */
    public final Bitmap narrowChin(Bitmap src, float intensity) {
        // Same horizontal pinch as slimNose, centred at 70% of the height, with a radius of 10% of
        // the short side and strength 0.15 × intensity.
        if(src==null||src.isRecycled()||intensity<=0) return src;
        int w=src.getWidth(),h=src.getHeight();
        int[] p=new int[w*h];src.getPixels(p,0,w,0,0,w,h);
        int[] r=new int[w*h];System.arraycopy(p,0,r,0,w*h);
        int cx=w/2,cy=(int)(0.7f*h);
        int radius=(int)(Math.min(w,h)*0.10f); // 短边的 10%
        float str=intensity*0.15f;
        for(int y=Math.max(0,cy-radius);y<Math.min(h,cy+radius);y++)
            for(int x=Math.max(0,cx-radius);x<Math.min(w,cx+radius);x++){
                float dx=(x-cx)/(float)radius,dy=(y-cy)/(float)radius;
                float dist=(float)Math.sqrt(dx*dx+dy*dy);
                if(dist<1&&dist>.01f){
                    float f=(1f-dist)*str;
                    int sx=Math.max(0,Math.min(w-1,x+(int)(dx*radius*f)));
                    r[y*w+x]=p[y*w+sx];
                }
            }
        Bitmap bmp=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);bmp.setPixels(r,0,w,0,0,w,h);return bmp;
    }

    /** 大眼效果 — 双眼径向放大 */
    public final Bitmap enlargeEyes(Bitmap src, float intensity) {
        // Enlarges two circles at 38% and 62% of the width and 33% of the height, with a radius of
        // 8% of the short side and strength 0.5 × intensity. Both read the original p, so the two
        // eyes do not compound.
        if(src==null||src.isRecycled()||intensity<=0) return src;
        int w=src.getWidth(),h=src.getHeight();
        int[] p=new int[w*h];src.getPixels(p,0,w,0,0,w,h);
        int[] r=new int[w*h];System.arraycopy(p,0,r,0,w*h);
        int er=(int)(Math.min(w,h)*0.08f); // 短边的 8%
        int ey=(int)(0.33f*h);
        float str=intensity*0.5f;
        warpRadial(p,r,w,h,(int)(0.38f*w),ey,er,str);
        warpRadial(p,r,w,h,(int)(0.62f*w),ey,er,str);
        Bitmap bmp=Bitmap.createBitmap(w,h,Bitmap.Config.ARGB_8888);bmp.setPixels(r,0,w,0,0,w,h);return bmp;
    }

    /** 反向映射径向放大，中心区域强度最高 */
    public final void warpRadial(int[] src,int[] dst,int w,int h,int cx,int cy,int radius,float str){
        // Scans the circle's bounding square clipped to the image and only writes pixels inside
        // the circle, so dst must already hold the base image.
        for(int y=Math.max(0,cy-radius);y<Math.min(h,cy+radius);y++)
            for(int x=Math.max(0,cx-radius);x<Math.min(w,cx+radius);x++){
                float dx=(x-cx)/(float)radius,dy=(y-cy)/(float)radius;
                float dist=(float)Math.sqrt(dx*dx+dy*dy);
                if(dist<1){
                    // Reverse mapping: the output pixel at normalised distance dist takes the
                    // source pixel at dist^(1+str) of the radius, along the same ray. For str
                    // above 0 the exponent is above 1, so the sample comes from nearer the centre
                    // and the content grows. With str 0.5, an output pixel at 0.25 reads the source
                    // at 0.125. At dist 1 both distances are equal, so the circle's edge meets the
                    // untouched area without a jump.
                    float f=(float)Math.pow(dist,1+str)*radius;
                    // Dividing by dist + 0.001 gives the unit direction and avoids division by
                    // zero at the centre, where f is also 0 and the centre pixel maps to itself.
                    int sx=cx+(int)(dx*f/(dist+0.001f));
                    int sy=cy+(int)(dy*f/(dist+0.001f));
                    sx=Math.max(0,Math.min(w-1,sx));
                    sy=Math.max(0,Math.min(h-1,sy));
                    dst[y*w+x]=src[sy*w+sx];
                }
            }
    }

    /** 水平方向收缩（用于下颌线） */
    public final void warpHorizontal(int[] src,int[] dst,int w,int h,int cx,int cy,int radius,float str){
        // Only the horizontal sample position moves; dy just weakens the effect toward the
        // circle's top and bottom. dst must be pre-filled, since only pixels inside the circle are
        // written.
        for(int y=Math.max(0,cy-radius);y<Math.min(h,cy+radius);y++)
            for(int x=Math.max(0,cx-radius);x<Math.min(w,cx+radius);x++){
                float dx=(x-cx)/(float)radius,dy=(y-cy)/(float)radius;
                float dist=(float)Math.sqrt(dx*dx+dy*dy);
                if(dist<1&&dist>0.01f){
                    float f=(1f-dist)*str;
                    int sx=Math.max(0,Math.min(w-1,x+(int)(dx*radius*f)));
                    dst[y*w+x]=src[y*w+sx];
                }
            }
    }

    /** 脸型变形 — 优先 native 一次完成，失败时逐项处理 */
    public final Bitmap applyFaceWarps(Bitmap src) {
        // Covers slim_face, eye_enlarge, nose_slim or nose_wing_slim, chin_narrow, small_head and
        // pupil_size; jaw_line and mouth_shape are handled only in applyBeautyFilters. Returns src
        // untouched when none is positive.
        if (src == null || src.isRecycled()) return src;
        float slimFace = beautyValues.containsKey("slim_face") ? beautyValues.get("slim_face") : 0;
        float eyeEnlarge = beautyValues.containsKey("eye_enlarge") ? beautyValues.get("eye_enlarge") : 0;
        float noseSlim = beautyValues.containsKey("nose_slim") ? beautyValues.get("nose_slim") : 0;
        if (noseSlim <= 0) noseSlim = beautyValues.containsKey("nose_wing_slim") ? beautyValues.get("nose_wing_slim") : 0;
        float chinNarrow = beautyValues.containsKey("chin_narrow") ? beautyValues.get("chin_narrow") : 0;
        float smallHead = beautyValues.containsKey("small_head") ? beautyValues.get("small_head") : 0;
        float pupilSize = beautyValues.containsKey("pupil_size") ? beautyValues.get("pupil_size") : 0;
        if (slimFace <= 0 && eyeEnlarge <= 0 && noseSlim <= 0 && chinNarrow <= 0 && smallHead <= 0 && pupilSize <= 0) return src;

        float sfIntensity = slimFace / 100f;
        float elIntensity = eyeEnlarge / 100f;
        float nsIntensity = noseSlim / 100f;
        float psIntensity = pupilSize / 100f;
        float shIntensity = smallHead / 100f;
        float cnIntensity = chinNarrow / 100f;

        // ★★ 优先使用 native 一次完成所有变形 ★★
        try {
            // One native pass applies every displacement. Its result is used only when it is
            // non-null and a different object from src.
            Bitmap result = NativeBeautyProcessor.applyAllDisplacement(
                    src, sfIntensity, elIntensity, nsIntensity, cnIntensity, shIntensity, psIntensity);
            if (result != null && result != src) return result;
        } catch (UnsatisfiedLinkError | Exception e) {
            Log.w("BeautyCameraFragment", "Native displacement failed, fallback to Java", e);
        }

        // Java 分步处理（native 不可用时的降级路径）
        Bitmap current = src;

        // The first Java step never recycles, since current is still the caller's src.
        if (slimFace > 0) {
            Bitmap r = slimFace(current, sfIntensity);
            if (r != null && r != current) current = r;
        }
        if (eyeEnlarge > 0) {
            Bitmap r = enlargeEyes(current, elIntensity);
            if (r != null && r != current) {
                if (current != src) current.recycle();
                current = r;
            }
        }
        if (noseSlim > 0) {
            Bitmap r = slimNose(current, nsIntensity);
            if (r != null && r != current) {
                if (current != src) current.recycle();
                current = r;
            }
        }
        if (chinNarrow > 0) {
            Bitmap r = narrowChin(current, cnIntensity);
            if (r != null && r != current) {
                if (current != src) current.recycle();
                current = r;
            }
        }
        if (smallHead > 0) {
            Bitmap r = shrinkHead(current, shIntensity);
            if (r != null && r != current) {
                if (current != src) current.recycle();
                current = r;
            }
        }
        if (pupilSize > 0) {
            Bitmap r = enlargePupils(current, psIntensity);
            if (r != null && r != current) {
                if (current != src) current.recycle();
                current = r;
            }
        }

        return current;
    }

    /** 缩小头部 — 头部椭圆区域向中心收缩 */
    public final Bitmap shrinkHead(Bitmap src, float intensity) {
        // Pulls both axes toward (w/2, 0.38h) inside an ellipse with semi-axes of 35% of the width
        // and 30% of the height, with strength 0.15 × intensity. Every pixel is written, so r
        // needs no pre-fill.
        if (src == null || src.isRecycled() || intensity <= 0) return src;
        int w = src.getWidth(), h = src.getHeight();
        int[] p = new int[w * h]; src.getPixels(p, 0, w, 0, 0, w, h);
        int[] r = new int[w * h];
        int cx = w / 2, cy = (int)(0.38f * h);
        int radX = (int)(w * 0.35f), radY = (int)(h * 0.30f);
        float str = intensity * 0.15f;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float ox = x - cx, oy = y - cy;
                float dx = ox / radX, dy = oy / radY;
                float dist = dx * dx + dy * dy;
                if (dist < 1f && dist > 0.01f) {
                    float f = (1f - dist) * str;
                    int sx = Math.max(0, Math.min(w - 1, x + (int)(ox * f)));
                    int sy = Math.max(0, Math.min(h - 1, y + (int)(oy * f)));
                    r[y * w + x] = p[sy * w + sx];
                } else {
                    r[y * w + x] = p[y * w + x];
                }
            }
        }
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(r, 0, w, 0, 0, w, h);
        return bmp;
    }

    /** 放大瞳孔 — 眼睛中心径向扩大 */
    public final Bitmap enlargePupils(Bitmap src, float intensity) {
        // Same centres as enlargeEyes but half the radius (4% of the short side) and strength 0.30
        // × intensity, so only the middle of each eye region grows.
        if (src == null || src.isRecycled() || intensity <= 0) return src;
        int w = src.getWidth(), h = src.getHeight();
        int[] p = new int[w * h]; src.getPixels(p, 0, w, 0, 0, w, h);
        int[] r = new int[w * h]; System.arraycopy(p, 0, r, 0, w * h);
        int er = (int)(Math.min(w, h) * 0.04f);
        int ey = (int)(0.33f * h);
        float str = intensity * 0.30f;
        warpRadial(p, r, w, h, (int)(0.38f * w), ey, er, str);
        warpRadial(p, r, w, h, (int)(0.62f * w), ey, er, str);
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(r, 0, w, 0, 0, w, h);
        return bmp;
    }

    // ═══════ 数据类 ═══════
    public static final class BeautyCategory {
        /**
         * A panel category: its label, tab icon, and the items shown when it is selected.
         */
        public String name; public int iconRes; public List<BeautyItem> items;
        public BeautyCategory(String name, int iconRes, List<BeautyItem> items) { this.name=name; this.iconRes=iconRes; this.items=items; }
    }
    public static final class BeautyItem {
        /**
         * type is "slider" or "preset". The preset labels themselves are not stored; only their
         * count survives, as maxValue = count − 1.
         */
        public String label; public String type; public String key; public float defaultValue; public float maxValue;
        public BeautyItem(String label, String key) { this.label=label; this.type="slider"; this.key=key; this.defaultValue=0f; this.maxValue=100f; }
        public BeautyItem(String label, String key, String[] presets) { this.label=label; this.type="preset"; this.key=key; this.defaultValue=0f; this.maxValue=presets.length-1; }
    }
    public static final class AdjustItem {
        /**
         * One adjust-panel entry; key indexes adjustValues and selects the branch in
         * buildAdjustConfig.
         */
        public String label; public String key; public int iconRes;
        public AdjustItem(String label, String key, int iconRes) { this.label=label; this.key=key; this.iconRes=iconRes; }
    }
    /**
     * icon holds emoji text shown in a TextView, not a drawable resource.
     */
    public static final class StickerItem { public String icon,label; public StickerItem(String icon, String label) { this.icon=icon; this.label=label; } }

    // ═══════ 适配器 ═══════
    public static final class BeautyCategoryAdapter extends RecyclerView.Adapter {
        /**
         * selectedPosition starts at 0, so the first category is highlighted. Click handling goes
         * through CategoryClickListener with this adapter and holder.
         */
        public List<BeautyCategory> categories; public int selectedPosition = 0; public CategoryListener listener;
        public final class CategoryViewHolder extends RecyclerView.ViewHolder { public CategoryViewHolder(View v) { super(v); } }
        public interface CategoryListener { void onCategorySelected(int pos); }
        public BeautyCategoryAdapter(List<BeautyCategory> list, CategoryListener cb) { categories=list; listener=cb; }
        @Override @NonNull public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int t) {
            // Cells are built in code; sizes in dp are converted with the display density, so 8 dp
            // at density 3 gives 24 px of padding.
            LinearLayout layout = new LinearLayout(p.getContext()); layout.setOrientation(LinearLayout.VERTICAL); layout.setGravity(Gravity.CENTER); int dp = (int)(8*p.getContext().getResources().getDisplayMetrics().density); layout.setPadding(dp,dp/2,dp,dp/2);
            ImageView icon = new ImageView(p.getContext()); int s = (int)(24*p.getContext().getResources().getDisplayMetrics().density); icon.setLayoutParams(new LinearLayout.LayoutParams(s,s));
            TextView text = new TextView(p.getContext()); text.setTextSize(10); text.setGravity(Gravity.CENTER); LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); tp.topMargin = (int)(2*p.getContext().getResources().getDisplayMetrics().density); text.setLayoutParams(tp);
            layout.addView(icon); layout.addView(text);
            layout.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT));
            return new CategoryViewHolder(layout);
        }
        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            // Children are fetched by index (0 is the icon, 1 the label), which must match the
            // order in onCreateViewHolder.
            CategoryViewHolder cvh = (CategoryViewHolder) holder; LinearLayout layout = (LinearLayout) cvh.itemView; ImageView icon = (ImageView) layout.getChildAt(0); TextView text = (TextView) layout.getChildAt(1);
            BeautyCategory bc = categories.get(pos); icon.setImageResource(bc.iconRes); text.setText(bc.name);
            // The selected cell is tinted with the highlight colour and the others with
            // translucent white (0xBB alpha).
            boolean sel = pos == selectedPosition; icon.setColorFilter(sel ? 0xFFFF6B9D : 0xBBFFFFFF); text.setTextColor(sel ? 0xFFFF6B9D : 0xBBFFFFFF);
            if (sel) layout.setBackgroundColor(0x33FF6B9D); else layout.setBackgroundColor(Color.TRANSPARENT);
            cvh.itemView.setOnClickListener(new CategoryClickListener(this, cvh));
        }
        @Override public int getItemCount() { return categories.size(); }
    }

    public static final class BeautySubAdapter extends RecyclerView.Adapter {
        /**
         * values receives the fragment's beautyValues map instance.
         */
        public List<BeautyItem> items; public int selectedPosition = 0; public Map<String,Float> values; public BeautySubListener listener;
        public final class BeautySubViewHolder extends RecyclerView.ViewHolder { public BeautySubViewHolder(View v) { super(v); } }
        public interface BeautySubListener { void onSubSelected(int pos); }
        public BeautySubAdapter(List<BeautyItem> list, BeautySubListener cb, Map<String,Float> v) { items=list; listener=cb; values=v; }
        @Override @NonNull public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int t) {
            LinearLayout layout = new LinearLayout(p.getContext()); layout.setOrientation(LinearLayout.VERTICAL); layout.setGravity(Gravity.CENTER); int ph = (int)(10*p.getContext().getResources().getDisplayMetrics().density); int pv = (int)(4*p.getContext().getResources().getDisplayMetrics().density); layout.setPadding(ph,pv,ph,pv);
            // Icons are clipped to a circle by CircleOutlineProvider, and CENTER_INSIDE keeps them
            // from being cropped.
            ImageView icon = new ImageView(p.getContext()); int s = (int)(32*p.getContext().getResources().getDisplayMetrics().density); icon.setLayoutParams(new LinearLayout.LayoutParams(s,s)); icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE); icon.setClipToOutline(true); icon.setOutlineProvider(new CircleOutlineProvider());
            TextView text = new TextView(p.getContext()); text.setTextSize(10); text.setGravity(Gravity.CENTER); LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); tp.topMargin = (int)(3*p.getContext().getResources().getDisplayMetrics().density); text.setLayoutParams(tp);
            layout.addView(icon); layout.addView(text);
            return new BeautySubViewHolder(layout);
        }
        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            BeautySubViewHolder bvh = (BeautySubViewHolder) holder; LinearLayout layout = (LinearLayout) bvh.itemView; ImageView icon = (ImageView) layout.getChildAt(0); TextView text = (TextView) layout.getChildAt(1);
            BeautyItem bi = items.get(pos);
            // Keys without a case fall to the default icon. nose_slim and nose_shape break without
            // assigning, so they keep this initial nose icon.
            int resId = R.drawable.ic_beauty_cat_nose;
            switch (bi.key) {
                case "soft_hair": resId=R.drawable.ic_beauty_soft_hair; break; case "pupil_size": resId=R.drawable.ic_beauty_pupil_size; break;
                case "cranial_top": resId=R.drawable.ic_beauty_cranial_top; break; case "eyebrow_arch": resId=R.drawable.ic_beauty_eyebrow_arch; break;
                case "narrow_face": resId=R.drawable.ic_beauty_narrow_face; break; case "face_fill": resId=R.drawable.ic_beauty_face_fill; break;
                case "face_fold": resId=R.drawable.ic_beauty_face_fold; break; case "face_lift": resId=R.drawable.ic_beauty_face_lift; break;
                case "face_smooth": resId=R.drawable.ic_beauty_face_smooth; break; case "mouth_correct": resId=R.drawable.ic_beauty_mouth_correct; break;
                case "brow_thickness": resId=R.drawable.ic_beauty_brow_thickness; break; case "chin_narrow": resId=R.drawable.ic_beauty_chin_narrow; break;
                case "eye_tilt": resId=R.drawable.ic_beauty_eye_tilt; break; case "eye_worm": resId=R.drawable.ic_beauty_eye_worm; break;
                case "dimple": resId=R.drawable.ic_beauty_dimple; break; case "skin_color": resId=R.drawable.ic_beauty_skin_color; break;
                case "brow_height": resId=R.drawable.ic_beauty_brow_height; break;
                case "face_shape_preset": case "original_face": resId=R.drawable.ic_beauty_face_shape_preset; break;
                case "eye_bright": resId=R.drawable.ic_beauty_eye_bright; break; case "cheek_bone_slim": resId=R.drawable.ic_beauty_cheek_bone_slim; break;
                case "eye_corner": resId=R.drawable.ic_beauty_eye_corner; break; case "brow_peak": resId=R.drawable.ic_beauty_brow_peak; break;
                case "nose_philtrum": resId=R.drawable.ic_beauty_nose_philtrum; break; case "smooth": resId=R.drawable.ic_beauty_smooth; break;
                case "nose_bridge": resId=R.drawable.ic_beauty_nose_bridge; break; case "skin_texture": resId=R.drawable.ic_beauty_skin_texture; break;
                case "eye_length": resId=R.drawable.ic_beauty_eye_length; break; case "skin_stereo": resId=R.drawable.ic_beauty_skin_stereo; break;
                case "jaw_line": resId=R.drawable.ic_beauty_jaw_line; break; case "slim_face": resId=R.drawable.ic_beauty_slim_face; break;
                case "eye_distance": resId=R.drawable.ic_beauty_eye_distance; break; case "eye_enlarge": resId=R.drawable.ic_beauty_eye_enlarge; break;
                case "pouty_lip": resId=R.drawable.ic_beauty_pouty_lip; break;
                case "waist_slim": case "body_waist": resId=R.drawable.ic_beauty_waist_slim; break;
                case "brow_distance": resId=R.drawable.ic_beauty_brow_distance; break; case "hairline": resId=R.drawable.ic_beauty_hairline; break;
                case "forehead_plump": resId=R.drawable.ic_beauty_forehead_plump; break; case "m_lip": resId=R.drawable.ic_beauty_m_lip; break;
                case "long_legs": case "body_leg": resId=R.drawable.ic_beauty_long_legs; break;
                case "long_nose": resId=R.drawable.ic_beauty_long_nose; break; case "philtrum_shorten": resId=R.drawable.ic_beauty_philtrum_shorten; break;
                case "cheek_plump": resId=R.drawable.ic_beauty_cheek_plump; break; case "square_chin": resId=R.drawable.ic_beauty_square_chin; break;
                case "eye_lower": resId=R.drawable.ic_beauty_eye_lower; break;
                case "mouth_adjust": case "mouth_shape": resId=R.drawable.ic_beauty_mouth_shape; break;
                case "nose_slim": case "nose_shape": break;
                case "shrink_face": resId=R.drawable.ic_beauty_shrink_face; break; case "smile_eye": resId=R.drawable.ic_beauty_smile_eye; break;
                case "small_face": resId=R.drawable.ic_beauty_small_face; break; case "small_head": resId=R.drawable.ic_beauty_small_head; break;
                case "nose_wing_slim": resId=R.drawable.ic_beauty_nose_wing_slim; break; case "body_slim": resId=R.drawable.ic_beauty_body_slim; break;
                case "eyebrow_thick": resId=R.drawable.ic_beauty_eyebrow_thick; break; case "skin_clarity": resId=R.drawable.ic_adjust_clarity; break;
                case "nose_tip": resId=R.drawable.ic_beauty_nose_tip; break; case "neck_line_remove": resId=R.drawable.ic_beauty_neck_line_remove; break;
                case "original_skin": resId=R.drawable.ic_beauty_original_skin; break; case "teeth_whiten": resId=R.drawable.ic_beauty_teeth_whiten; break;
                case "temple_plump": resId=R.drawable.ic_beauty_temple_plump; break;
                default: resId=R.drawable.ic_beauty_cat_other; break;
            }
            icon.setImageResource(resId);
            // The selected item shows a white icon on a filled highlight oval; the others get a
            // faint oval.
            boolean sel = pos == selectedPosition; icon.setColorFilter(sel ? Color.WHITE : 0xBBFFFFFF);
            GradientDrawable bg = new GradientDrawable(); bg.setShape(GradientDrawable.OVAL);
            if (sel) bg.setColor(0xFFFF6B9D); else bg.setColor(0x1AFFFFFF);
            icon.setBackground(bg);
            text.setText(bi.label); text.setTextColor(sel ? 0xFFFF6B9D : 0xBBFFFFFF);
            if (sel) layout.setBackgroundColor(Color.TRANSPARENT); else layout.setBackgroundColor(Color.TRANSPARENT);
            bvh.itemView.setOnClickListener(new BeautySubClickListener(this, bvh));
        }
        @Override public int getItemCount() { return items.size(); }
    }


    public static final class AdjustAdapter extends RecyclerView.Adapter {
        /**
         * selectedPosition starts at 0; values receives the shared adjustValues map, read for each
         * cell's number.
         */
        public List<AdjustItem> items; public int selectedPosition = 0; public Map<String,Float> values; public AdjustListener listener;
        public final class AdjustViewHolder extends RecyclerView.ViewHolder { public AdjustViewHolder(View v) { super(v); } }
        public interface AdjustListener { void onAdjustSelected(int pos); }
        public AdjustAdapter(List<AdjustItem> list, AdjustListener cb, Map<String,Float> v) { items=list; listener=cb; values=v; }
        @Override @NonNull public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int t) {
            LinearLayout layout = new LinearLayout(p.getContext()); layout.setOrientation(LinearLayout.VERTICAL); layout.setGravity(Gravity.CENTER); int dp = (int)(8*p.getContext().getResources().getDisplayMetrics().density); layout.setPadding(dp,dp/2,dp,dp/2);
            ImageView icon = new ImageView(p.getContext()); int s = (int)(22*p.getContext().getResources().getDisplayMetrics().density); icon.setLayoutParams(new LinearLayout.LayoutParams(s,s));
            TextView text = new TextView(p.getContext()); text.setTextSize(10); text.setGravity(Gravity.CENTER); LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); tp.topMargin = (int)(2*p.getContext().getResources().getDisplayMetrics().density); text.setLayoutParams(tp);
            // A third line under the label shows the item's current offset from neutral.
            TextView valText = new TextView(p.getContext()); valText.setTextSize(9); valText.setGravity(Gravity.CENTER); LinearLayout.LayoutParams vp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); vp.topMargin = 1; valText.setLayoutParams(vp);
            layout.addView(icon); layout.addView(text); layout.addView(valText);
            return new AdjustViewHolder(layout);
        }
        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            AdjustViewHolder avh = (AdjustViewHolder) holder; LinearLayout layout = (LinearLayout) avh.itemView; ImageView icon = (ImageView) layout.getChildAt(0); TextView text = (TextView) layout.getChildAt(1); TextView val = (TextView) layout.getChildAt(2);
            AdjustItem ai = items.get(pos); icon.setImageResource(ai.iconRes); text.setText(ai.label);
            boolean sel = pos == selectedPosition; icon.setColorFilter(sel ? 0xFFFF6B9D : 0xBBFFFFFF); text.setTextColor(sel ? 0xFFFF6B9D : 0xBBFFFFFF);
            float v = values.containsKey(ai.key) ? values.get(ai.key) : 50f;
            // Shows value minus 50, with a missing key as 0; 75 shows "25".
            val.setText(String.valueOf((int)v - 50)); val.setTextColor(sel ? 0xFFFF6B9D : 0x88FFFFFF);
            if (sel) layout.setBackgroundColor(0x33FF6B9D); else layout.setBackgroundColor(Color.TRANSPARENT);
            avh.itemView.setOnClickListener(new AdjustClickListener(this, avh));
        }
        @Override public int getItemCount() { return items.size(); }
    }



    public static final class FilterAdapter extends RecyclerView.Adapter {
        /**
         * bitmaps may be null or shorter than items; cells without a thumbnail get a grey
         * background.
         */
        public List<FilterCatalog.FilterItem> items; public int selectedPosition = 0; public FilterListener listener; public List<Bitmap> bitmaps;
        public interface FilterListener { void onFilterSelected(int pos); }
        public static final class FilterViewHolder extends RecyclerView.ViewHolder { public FilterViewHolder(View v) { super(v); } }
        public FilterAdapter(List<Bitmap> b, FilterListener cb, List<FilterCatalog.FilterItem> list) { listener=cb; items=list; bitmaps=b; }
        @Override @NonNull public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int t) {
            // Padding and the bottom margin here are raw pixels, while the icon size is 64 dp.
            LinearLayout layout = new LinearLayout(p.getContext()); layout.setOrientation(LinearLayout.VERTICAL); layout.setGravity(Gravity.CENTER); layout.setPadding(8,4,8,4);
            // Fixed android.R ids let onBindViewHolder find the views with findViewById instead of
            // by child index.
            ImageView icon = new ImageView(p.getContext()); icon.setId(android.R.id.icon); int size = (int)(64*p.getContext().getResources().getDisplayMetrics().density); LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size,size); lp.bottomMargin = 4; icon.setLayoutParams(lp); icon.setScaleType(ImageView.ScaleType.CENTER_CROP); icon.setClipToOutline(true); icon.setOutlineProvider(new RoundRectOutlineProvider());
            TextView text = new TextView(p.getContext()); text.setId(android.R.id.text1); text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)); text.setTextSize(11); text.setTextColor(Color.WHITE);
            layout.addView(icon); layout.addView(text);
            return new FilterViewHolder(layout);
        }
        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            FilterViewHolder fvh = (FilterViewHolder) holder;
            FilterCatalog.FilterItem fi = items.get(pos);
            TextView text = fvh.itemView.findViewById(android.R.id.text1);
            ImageView icon = fvh.itemView.findViewById(android.R.id.icon);
            text.setText(fi.name);
            text.setTextColor(pos == selectedPosition ? 0xFFFF6B9D : Color.WHITE);
            // The selected filter gets a transparent rounded background with a 3 px highlight
            // stroke; the others get no background.
            if (pos == selectedPosition) { GradientDrawable bg = new GradientDrawable(); float density = fvh.itemView.getContext().getResources().getDisplayMetrics().density; bg.setCornerRadius(density * 8); bg.setColor(Color.TRANSPARENT); bg.setStroke(3, 0xFFFF6B9D); icon.setBackground(bg); } else icon.setBackground(null);
            // When no thumbnail exists, the grey colour replaces any background set just above.
            if (bitmaps!=null && pos<bitmaps.size() && bitmaps.get(pos)!=null) icon.setImageBitmap(bitmaps.get(pos)); else icon.setBackgroundColor(0xFF333333);
            fvh.itemView.setOnClickListener(new FilterClickListener(this, fvh));
        }
        /**
         * A null item list counts as zero cells.
         */
        @Override public int getItemCount() { return items!=null ? items.size() : 0; }
    }

    public static final class StickerAdapter extends RecyclerView.Adapter {
        /**
         * selectedPosition −1 means no sticker is highlighted until one is chosen.
         */
        public List<StickerItem> items; public int selectedPosition = -1; public StickerListener listener;
        public interface StickerListener { void onStickerSelected(int pos, StickerItem item); }
        public static final class StickerViewHolder extends RecyclerView.ViewHolder { public StickerViewHolder(View v) { super(v); } }
        public StickerAdapter(List<StickerItem> list, StickerListener cb) { items=list; listener=cb; }
        @Override @NonNull public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup p, int t) {
            LinearLayout layout = new LinearLayout(p.getContext()); layout.setOrientation(LinearLayout.VERTICAL); layout.setGravity(Gravity.CENTER); int pp = (int)(8*p.getContext().getResources().getDisplayMetrics().density); int ph = (int)(4*p.getContext().getResources().getDisplayMetrics().density); layout.setPadding(pp,ph,pp,ph);
            // The emoji is drawn as 24 sp text centred in a 44 dp circle-clipped frame.
            FrameLayout pv = new FrameLayout(p.getContext()); int size = (int)(44*p.getContext().getResources().getDisplayMetrics().density); pv.setLayoutParams(new LinearLayout.LayoutParams(size,size)); pv.setClipToOutline(true); pv.setOutlineProvider(new CircleOutlineProvider()); TextView icon = new TextView(p.getContext()); icon.setTextSize(24); icon.setGravity(Gravity.CENTER); FrameLayout.LayoutParams ilp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); ilp.gravity = Gravity.CENTER; icon.setLayoutParams(ilp); pv.addView(icon);
            TextView text = new TextView(p.getContext()); text.setTextSize(10); text.setGravity(Gravity.CENTER); text.setTextColor(Color.WHITE); LinearLayout.LayoutParams tp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT); tp.topMargin = (int)(3*p.getContext().getResources().getDisplayMetrics().density); text.setLayoutParams(tp);
            layout.addView(pv); layout.addView(text);
            return new StickerViewHolder(layout);
        }
        @Override public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int pos) {
            StickerViewHolder svh = (StickerViewHolder) holder; StickerItem si = items.get(pos); LinearLayout layout = (LinearLayout) svh.itemView; FrameLayout pv = (FrameLayout) layout.getChildAt(0); TextView icon = (TextView) pv.getChildAt(0); TextView text = (TextView) layout.getChildAt(1);
            icon.setText(si.icon); text.setText(si.label); text.setTextColor(pos == selectedPosition ? 0xFFFF6B9D : Color.WHITE);
            GradientDrawable bg = new GradientDrawable(); bg.setShape(GradientDrawable.OVAL);
            if (pos == selectedPosition) { bg.setColor(0x33FF6B9D); bg.setStroke(3, 0xFFFF6B9D); } else { bg.setColor(0x1AFFFFFF); bg.setStroke(0, 0); }
            pv.setBackground(bg); layout.setBackgroundColor(Color.TRANSPARENT);
            // The click listener gets the adapter, holder and this item, so selection can pass the
            // StickerItem along.
            svh.itemView.setOnClickListener(new StickerClickListener(this, svh, si));
        }
        @Override public int getItemCount() { return items.size(); }
    }
}

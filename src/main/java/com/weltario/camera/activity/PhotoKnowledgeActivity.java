/*
 * Builds a photography tips screen by filling a container view at runtime from a hard-coded list
 * of entries. onCreate inflates the layout, applies WindowHelper to the status bar and wires the
 * back button, then creates TipEntry objects in display order, with each category header placed
 * before its tips. One loop turns each entry into its own vertical LinearLayout. Headers become
 * two plain text lines, while tips become a tappable row with a number, title, subtitle, arrow and
 * divider, and that row gets a TipClickListener built with the entry. Every row is built once and
 * appended to the container in list order.
 */
package com.weltario.camera.activity;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.weltario.camera.R;

import com.weltario.camera.activity.tools.BackClickListener;
import listener.TipClickListener;

import java.util.ArrayList;
import java.util.List;

import statusbar.WindowHelper;

/**
 * The screen's whole content is built in onCreate; the activity keeps no list state after the rows
 * are added.
 */
public class PhotoKnowledgeActivity extends AppCompatActivity {
    
    /**
     * Both views are looked up in onCreate after setContentView, so they are null before that call
     * runs.
     */
    public ImageView backButton;
    public LinearLayout container;
    
    public static final int DEFAULT_INDEX = 0;
    
    /**
     * Holds one list item, which is either a category header or a tip; the isHeader flag decides
     * which rendering branch onCreate uses.
     */
    public static final class TipEntry {
        public String title;
        public String subtitle;
        public String body;
        public String category;
        /**
         * Set only by the constructors: the four-argument one sets it false and the two-argument
         * one sets it true.
         */
        public boolean isHeader;
        
        public TipEntry(String title, String subtitle, String body, String category) {
            this.title = title;
            this.subtitle = subtitle;
            this.body = body;
            this.category = category;
            this.isHeader = false;
        }
        
        /**
         * Header form, which leaves body and category null, so code reading an entry must check
         * isHeader before using those two fields.
         */
        public TipEntry(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
            this.isHeader = true;
        }
    }
    
    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_knowledge);
        
        WindowHelper.setupStatusBar(this);
        
        backButton = findViewById(R.id.iv_back);
        container = findViewById(R.id.ll_container);
        
        // The listener gets this activity and the value 0.
        backButton.setOnClickListener(new BackClickListener(this, 0));

        // List order is display order, so each header must be added directly before the tips it
        // introduces.
        List<TipEntry> tips = new ArrayList<>();
        tips.add(new TipEntry("构图技巧", "掌握构图是拍出好照片的第一步"));
        tips.add(new TipEntry("三分法构图", "最经典的构图法则", "三分法构图是摄影中最基础也最实用的构图方法。将画面用两条水平线和两条垂直线均匀分为九个格子，形成一个\"井\"字。将主体放在线条的交叉点或线条上，能让照片更具视觉张力。\n\n实操要点：\n1. 打开相机网格线功能，辅助构图\n2. 拍人像时，将人物眼睛放在上1/3线的交叉点\n3. 拍风景时，将地平线放在上1/3或下1/3线处\n4. 拍建筑时，将主体放在垂直线的1/3处\n\n常见误区：不要死板地把所有主体都放在交叉点，三分法是指导而非规则。当对称构图更有力时，大胆打破规则。", "构图技巧"));
        tips.add(new TipEntry("引导线构图", "利用线条引导视线", "引导线构图利用画面中的线条（道路、河流、栏杆等）引导观者视线，将注意力引向主体或画面深处。\n\n实操要点：\n1. 寻找自然线条：道路、河流、铁轨、走廊、楼梯\n2. 线条应从画面边缘向中心或主体延伸\n3. 汇聚线能创造强烈的纵深感\n4. 曲线比直线更柔和优雅\n\n进阶技巧：\n- S形曲线构图特别适合拍摄蜿蜒的道路和河流\n- 对角线构图能增加画面的动感和张力\n- 多条引导线汇聚时效果更强烈", "构图技巧"));
        tips.add(new TipEntry("框架构图", "用前景框住主体", "框架构图是利用门框、窗户、拱门、树枝等前景元素\"框\"住主体，增加画面层次感和深度感。\n\n实操要点：\n1. 寻找自然框架：门窗、拱门、树冠、山洞口\n2. 框架不必完整，半框也能产生效果\n3. 框架可以是虚化的（大光圈模糊前景）\n4. 暗色框架比亮色框架效果更好\n\n创意玩法：\n- 用人影作为框架\n- 用镜子反射创造双重视角\n- 用手掌围成\"取景框\"作为创意框架", "构图技巧"));
        tips.add(new TipEntry("对称构图", "追求平衡与和谐", "对称构图将画面分为对称的两部分，营造平衡、庄重、宁静的视觉感受。\n\n实操要点：\n1. 水面倒影是最常见的对称构图场景\n2. 建筑内部（走廊、大厅）天然适合对称构图\n3. 确保中轴线完全垂直或水平\n4. 完美对称+微小打破=高级感\n\n拍摄技巧：\n- 使用水平仪确保画面水平\n- 后期可以微调实现更精确的对称\n- 尝试上下对称（倒影）和左右对称", "构图技巧"));
        tips.add(new TipEntry("光线运用", "光线是摄影的灵魂"));
        tips.add(new TipEntry("黄金时刻", "日出日落的魔法光线", "黄金时刻（Golden Hour）是指日出后和日落前约30分钟的时间段，此时太阳角度低，光线柔和温暖，是拍摄人像和风景的最佳时机。\n\n光线特征：\n1. 色温偏暖（约3000-4000K），呈现金橙色\n2. 光线角度低，产生长投影\n3. 光质柔和，对比度适中\n4. 天空色彩丰富，渐变层次多\n\n拍摄建议：\n- 人像：让阳光从侧面照射，产生轮廓光\n- 风景：利用长投影增加画面层次\n- 逆光：拍摄剪影效果\n- 提前到达拍摄地点，黄金时刻转瞬即逝", "光线运用"));
        tips.add(new TipEntry("逆光拍摄", "创造梦幻光晕效果", "逆光是指光源在主体后方，朝向镜头的方向照射。逆光能创造光晕、轮廓光和剪影效果。\n\n实操要点：\n1. 人像逆光：头发会产生金色轮廓光，非常唯美\n2. 使用点测光对准主体面部，避免欠曝\n3. 适当过曝让背景更明亮梦幻\n4. 用反光板或补光灯给面部补光\n\n创意技巧：\n- 遮挡部分阳光创造星芒效果\n- 让阳光从人物肩膀/头部侧面射入\n- 拍摄透明物体（树叶、花瓣）时逆光效果极佳\n- 逆光+大光圈=梦幻光斑", "光线运用"));
        tips.add(new TipEntry("柔光与硬光", "理解光线质感", "光线的质感分为柔光和硬光，理解两者的区别是控制光线的基础。\n\n柔光特征：\n- 阴影边缘模糊，过渡自然\n- 适合人像、美食、产品摄影\n- 来源：阴天、柔光箱、窗纱过滤的光\n\n硬光特征：\n- 阴影边缘锐利，对比强烈\n- 适合表现质感、力量感、戏剧性\n- 来源：直射阳光、闪光灯、聚光灯\n\n转换技巧：\n- 硬光→柔光：加柔光布、用白布遮挡、等云层遮挡\n- 柔光→硬光：很难，建议使用闪光灯\n\n人像建议：女性和儿童适合柔光，男性和运动主题适合硬光", "光线运用"));
        tips.add(new TipEntry("人像摄影", "拍出最美的自己"));
        tips.add(new TipEntry("人像用光", "让人物更立体", "人像摄影中光线的方向和质感决定了人物的立体感和氛围感。\n\n五种经典人像光位：\n1. 正面光：均匀照亮面部，适合证件照，但缺乏立体感\n2. 45°侧光：最经典的人像光位，明暗过渡自然\n3. 90°侧光：戏剧性最强，一半亮一半暗\n4. 逆光：轮廓光效果，需要正面补光\n5. 顶光：避免正午拍摄，会在眼窝产生阴影\n\n补光技巧：\n- 反光板：最便宜有效的补光工具\n- 白色纸板/泡沫板：应急补光\n- 手机闪光灯：最后手段，效果较差\n- 自然反射：利用白色墙壁反射光线", "人像摄影"));
        tips.add(new TipEntry("美姿技巧", "自然不造作的姿势", "好的姿势能让照片更自然更有魅力，关键是要避免僵硬感。\n\n通用原则：\n1. 重心放在一条腿上，避免两腿平均站立\n2. 身体微侧（约30-45°）比正面更显瘦\n3. 手臂与身体保持间距，避免手臂看起来更粗\n4. 下巴微收，避免双下巴\n5. 肩膀一高一低，增加动感\n\n坐姿要点：\n- 坐椅子前1/3，身体自然前倾\n- 双腿交叉或一腿伸一腿弯\n- 手自然放在膝盖或椅子扶手上\n\n表情管理：\n- 想一些开心的事，笑容更自然\n- 不要用力笑，嘴角微扬即可\n- 眼神看镜头稍上方，眼睛更有神", "人像摄影"));
        tips.add(new TipEntry("自拍技巧", "拍出高级感自拍", "自拍不仅仅是举起手机，掌握技巧可以拍出专业感。\n\n角度技巧：\n1. 手机略高于眼睛（约15-30°），最显瘦\n2. 避免从下往上拍（显下巴宽）\n3. 脸部微侧比正脸更立体\n4. 利用后置摄像头+定时拍摄画质更好\n\n光线技巧：\n1. 面对光源，让光线均匀照亮面部\n2. 避免顶光（正午阳光）\n3. 窗边自然光是最好的自拍光源\n4. 利用补光灯填补阴影\n\n构图技巧：\n1. 不要把脸放在正中心\n2. 留出视线方向的空间\n3. 利用环境增加画面故事感\n4. 尝试半身、特写等不同景别", "人像摄影"));
        tips.add(new TipEntry("后期修图", "让照片更上一层楼"));
        tips.add(new TipEntry("调色基础", "理解色彩三要素", "调色的基础是理解色彩三要素：色相、饱和度、明度。\n\n色相（Hue）：\n- 颜色的种类，如红、橙、黄、绿\n- 调整色相可以改变整体色调\n- 暖色调（偏黄橙）温馨，冷色调（偏蓝）清新\n\n饱和度（Saturation）：\n- 颜色的鲜艳程度\n- 高饱和度：鲜艳活泼，适合美食、风景\n- 低饱和度：柔和高级，适合人像、氛围照\n- 日系风格通常降低饱和度\n\n明度（Lightness）：\n- 颜色的明暗程度\n- 提亮暗部可以增加通透感\n- 压暗高光可以增加氛围感\n\n调色流程：\n1. 先调整曝光和白平衡（基础）\n2. 再调整对比度和高光阴影（层次）\n3. 最后调整饱和度和色调（风格）", "后期修图"));
        tips.add(new TipEntry("人像修图", "自然才是美", "人像修图的原则是\"自然\"，过度修图反而失去美感。\n\n磨皮技巧：\n1. 保留皮肤纹理，不要磨成\"塑料脸\"\n2. 只处理明显瑕疵，保留自然质感\n3. 分区域处理：T区可以多磨，脸颊保留纹理\n\n美白技巧：\n1. 调整色温比直接加亮度更自然\n2. 提亮阴影比整体提亮效果好\n3. 注意统一肤色，避免面部色差不均\n\n瘦脸技巧：\n1. 轻微调整即可，幅度过大容易失真\n2. 注意下巴线条的自然过渡\n3. 左右对称检查，避免一边大一边小\n\n通用建议：\n- 修图后离开屏幕5分钟再回来看看\n- 对比修图前后，确保没有过度\n- 多看专业摄影师的作品培养审美", "后期修图"));
        tips.add(new TipEntry("手机摄影", "用好手中的设备"));
        tips.add(new TipEntry("手机相机设置", "发挥手机最大潜力", "了解手机相机的各项设置，才能在不同场景下拍出最佳效果。\n\n基础设置：\n1. 开启网格线：辅助构图\n2. 开启HDR：高对比度场景\n3. 关闭美颜滤镜：保留更多细节\n4. 选择最高分辨率\n\n进阶设置：\n1. 手动对焦：长按画面锁定焦点\n2. 曝光补偿：对焦后上下滑动调整\n3. 长曝光：车流、流水效果\n4. RAW格式：后期空间更大\n\n拍摄模式选择：\n- 人像模式：虚化背景，突出主体\n- 夜景模式：暗光环境，三脚架效果更好\n- 全景模式：大场景，注意移动速度均匀\n- 慢动作：创意视频\n\n注意事项：\n- 擦干净镜头（非常重要！）\n- 避免数码变焦，宁可后期裁剪\n- 善用音量键拍照，减少抖动", "手机摄影"));
        tips.add(new TipEntry("手机构图技巧", "小屏幕大智慧", "手机摄影的构图有一些独特的技巧和注意事项。\n\n竖屏构图：\n1. 手机竖拍是最自然的持握方式\n2. 适合人像、建筑、高物体\n3. 9:16比例适合社交媒体Stories\n\n横屏构图：\n1. 更符合人眼视野\n2. 适合风景、合影、运动场景\n3. 16:9比例适合视频和宽屏展示\n\n手机特有技巧：\n1. 贴近地面：低角度拍摄，手机比相机更容易\n2. 举高俯拍：利用手机轻便优势\n3. 伸入场景：把手机放入花丛、水中\n4. 利用手机小巧：在狭小空间拍摄\n\n避免常见错误：\n- 不要总是站着拍，尝试蹲下或举高\n- 不要让画面太满，留白很重要\n- 注意手机镜头的畸变（边缘拉伸）", "手机摄影"));

        // The loop index is kept instead of a for-each because it also supplies the visible number
        // of each tip row.
        for (int i = 0; i < tips.size(); i++) {
            TipEntry entry = tips.get(i);
            
            LinearLayout itemLayout = new LinearLayout(this);
            itemLayout.setOrientation(LinearLayout.VERTICAL);
            // setPadding takes raw pixels, so this spacing is not scaled by screen density, unlike
            // the arrow size below.
            itemLayout.setPadding(32, 24, 32, 24);
            
            // Category header: title plus short description, not clickable
            if (entry.isHeader) {
                TextView categoryText = new TextView(this);
                categoryText.setText(entry.title);
                categoryText.setTextSize(18);
                categoryText.setTextColor(0xFFFF6B9D);
                categoryText.setTypeface(null, android.graphics.Typeface.BOLD);
                categoryText.setPadding(0, 16, 0, 8);
                itemLayout.addView(categoryText);
                
                TextView categoryDesc = new TextView(this);
                categoryDesc.setText(entry.subtitle);
                categoryDesc.setTextSize(13);
                categoryDesc.setTextColor(0xFF666666);
                categoryDesc.setPadding(0, 0, 0, 8);
                itemLayout.addView(categoryDesc);
            } else {
                // The tip row lays out number, text block and arrow from left to right, vertically
                // centred.
                LinearLayout itemLayoutWrapper = new LinearLayout(this);
                itemLayoutWrapper.setOrientation(LinearLayout.HORIZONTAL);
                itemLayoutWrapper.setGravity(android.view.Gravity.CENTER_VERTICAL);
                itemLayoutWrapper.setPadding(16, 16, 16, 16);
                // The theme's selectableItemBackground attribute is resolved to a resource id,
                // with references followed, so the row shows the platform's pressed feedback when
                // tapped.
                android.util.TypedValue typedValue = new android.util.TypedValue();
                getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
                itemLayoutWrapper.setBackgroundResource(typedValue.resourceId);

                TextView numberText = new TextView(this);
                // The number comes from the position in the full list, so headers also use up
                // numbers; for example, the first tip sits at index 1 after a header and shows
                // "02", and the next header's tips continue from there.
                numberText.setText(String.format("%02d", i + 1));
                numberText.setTextSize(16);
                numberText.setTextColor(0xFFFF6B9D);
                numberText.setTypeface(null, android.graphics.Typeface.BOLD);
                numberText.setPadding(0, 0, 24, 0);
                itemLayoutWrapper.addView(numberText);

                LinearLayout textLayout = new LinearLayout(this);
                textLayout.setOrientation(LinearLayout.VERTICAL);
                // Width 0 with weight 1 makes the text block take all space left after the number
                // and the arrow, which keeps the arrow at the right edge however long the title
                // is.
                LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(
                        0,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        1f
                );
                textLayout.setLayoutParams(textLayoutParams);

                TextView titleText = new TextView(this);
                titleText.setText(entry.title);
                titleText.setTextSize(15);
                titleText.setTextColor(0xFF333333);
                textLayout.addView(titleText);

                // Tips with a null or empty subtitle get no second line, so the row shrinks to the
                // title alone instead of showing a blank gap.
                if (entry.subtitle != null && !entry.subtitle.isEmpty()) {
                    TextView subtitleText = new TextView(this);
                    subtitleText.setText(entry.subtitle);
                    subtitleText.setTextSize(12);
                    subtitleText.setTextColor(0xFF999999);
                    subtitleText.setPadding(0, 4, 0, 0);
                    textLayout.addView(subtitleText);
                }

                itemLayoutWrapper.addView(textLayout);

                android.widget.ImageView arrowIcon = new android.widget.ImageView(this);
                arrowIcon.setImageResource(R.drawable.ic_arrow_right);
                arrowIcon.setColorFilter(0xFFCCCCCC);
                // Density turns the 24 dp arrow into pixels; at a density of 2.0 it becomes 48 by
                // 48 pixels, and the cast drops any fraction.
                float scale = getResources().getDisplayMetrics().density;
                int arrowSize = (int) (24 * scale);
                LinearLayout.LayoutParams arrowParams = new LinearLayout.LayoutParams(arrowSize, arrowSize);
                arrowIcon.setLayoutParams(arrowParams);
                itemLayoutWrapper.addView(arrowIcon);

                // Only tip rows get a click handler, and each listener is created with this
                // activity and its own entry; header rows take no clicks.
                itemLayoutWrapper.setOnClickListener(new TipClickListener(this, entry));
                itemLayout.addView(itemLayoutWrapper);
                
                // The divider is added to the outer item layout below the row, so it sits outside
                // the pressed-background area.
                View divider = new View(this);
                divider.setBackgroundColor(0xFFEEEEEE);
                LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
                // The divider is 1 pixel high and starts 56 pixels in from the left.
                dividerParams.leftMargin = 56;
                itemLayout.addView(divider, dividerParams);
            }
            
            // The item is appended after its children are complete, and items are added one by one
            // in list order.
            container.addView(itemLayout);
        }
    }
}

/*
 * A click-the-words captcha. setUp shows the challenge bitmap and sizes its container to the
 * bitmap's aspect ratio, and setSize sets how many taps are expected. Each touch-down records its
 * position in dp and adds a numbered marker. When the expected tap count is reached, the points
 * are turned into JSON and handed to WordListener. resetWords clears the points and markers but
 * not the tap counter, so setSize must be called again before a new round.
 */
package com.meta.android.mpg.foundation.view.captcha;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meta.android.mpg.foundation.internal.ResUtils;
import com.meta.android.mpg.mix.util2.DisplayUtils;
import com.meta.android.mpg.mix.util2.JsonUtils;
import com.meta.android.mpg.mix.util2.Logger;

import java.util.ArrayList;
import java.util.List;

public class WordImageView extends FrameLayout {
    //打乱图片
    private ImageView coverImage;
    //打乱图容器
    private FrameLayout contentLayout;
    //闪动图层
    private View flashView;
    //记录点击的数据
    private List<Point> points = new ArrayList<>();
    //记录点击内容回调
    private WordListener wordListener;
    /**
     * Taps still expected: set by setSize and decremented on every touch-down. It goes below zero
     * after the final tap, and later taps then add points but no marker or callback.
     */
    private int remainingCount = 0;

    public WordImageView(Context context) {
        super(context);
        initView(context);
    }

    public WordImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WordImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    //添加序号标记
    private void addPointMarker(MotionEvent motionEvent) {

        TextView word = new TextView(getContext());
        LayoutParams layoutParams = new LayoutParams(
                DisplayUtils.dp2px(getContext(), 20), DisplayUtils.dp2px(getContext(), 20));
        word.setLayoutParams(layoutParams);
        word.setGravity(Gravity.CENTER);
        // Called after the point is added, so markers read 1, 2, 3 and so on.
        word.setText(String.valueOf(points.size()));
        word.setTextColor(Color.WHITE);
        word.setBackgroundResource(ResUtils.getDrawableId("mpg_shape_99cc00_round"));

        // This is the params object set just above, so the margins still apply when the marker is
        // added.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) word.getLayoutParams();
        // Centred on the tap: half the 20dp marker to the left and above.
        params.leftMargin = (int) motionEvent.getX() - DisplayUtils.dp2px(getContext(), 10);
        params.topMargin = (int) motionEvent.getY() - DisplayUtils.dp2px(getContext(), 10);

        contentLayout.addView(word);
    }

    //闪动效果
    private void startFlashAnimation() {
        // Sweeps from one own-width to the right to one own-width to the left, with no vertical
        // movement.
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1f,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The flash layer is hidden again after a single sweep.
                flashView.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        translateAnimation.setDuration(800);
        flashView.setAnimation(translateAnimation);
        flashView.setVisibility(VISIBLE);

    }

    //按图片宽高比设置容器大小
    private void setLocation(final float ratio) {
        // Posted so that it runs after layout, when contentLayout has a measured width; for
        // example, width 300 and ratio 1.5 give height 200. The cast needs contentLayout's parent
        // to be a LinearLayout.
        post(new Runnable() {
            @Override
            public void run() {
                int containerWidth = contentLayout.getMeasuredWidth();
                int containerHeight = (int) (containerWidth / ratio);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                params.width = containerWidth;
                params.height = containerHeight;
                contentLayout.setLayoutParams(params);
            }
        });
    }

    public void resetWordsDelayed() {
        // Each call schedules its own reset one second later; earlier pending resets are not
        // cancelled.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetWords();
            }
        }, 1000);
    }

    public void setContentSize(int width, int height) {
        // If this runs before setLocation's posted task, that task later overwrites this size.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
        params.width = width;
        params.height = height;
        contentLayout.setLayoutParams(params);
    }

    public void initView(Context context) {
        View root = LayoutInflater.from(context).inflate(ResUtils.getLayoutId("mpg_layout_captcha_word_view"), this);
        coverImage = (ImageView) ResUtils.findViewByName(root, "iv_word_cover");
        contentLayout = (FrameLayout) ResUtils.findViewByName(root, "fl_word_content");
        flashView = ResUtils.findViewByName(root, "view_word_flash");

    }

    /**
     * The cover image is added before the flash layer so the flash draws above it; later markers
     * stack on top of both.
     */
    public void resetWords() {
        flashView.setVisibility(GONE);
        points.clear();
        contentLayout.removeAllViews();
        contentLayout.addView(coverImage);
        contentLayout.addView(flashView);
    }

    public void playFlashAndReset() {
        startFlashAnimation();
        postDelayed(new Runnable() {
            @Override
            public void run() {
                resetWords();
            }
        }, 1000);
        
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touch-down counts, so each tap registers once. Returning true consumes the whole
        // gesture.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                remainingCount--;
                // Points are stored in dp, while markers are placed in raw pixels.
                points.add(new Point(DisplayUtils.px2dp(getContext(), event.getX()), DisplayUtils.px2dp(getContext(), event.getY())));
                if (remainingCount > 0) {
                    addPointMarker(event);
                } else if (remainingCount == 0) {
                    addPointMarker(event);
                    String result = JsonUtils.toJson(points);
                    if (wordListener != null) {
                        wordListener.onWordsCollected(result);
                    }
                    Logger.log("Gson().toJson(mList) = " + result);
                }
                break;

        }
        return true;
    }

    public void setSize(int size) {
        this.remainingCount = size;
    }

    public void setUp(Bitmap bitmap) {
        // The bitmap's pixel size is treated as dp: a 300x200 bitmap at density 2 becomes a
        // 600x400 px image, and 1.5 is passed on as the container ratio.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        LayoutParams lp = (LayoutParams) coverImage.getLayoutParams();
        lp.width = DisplayUtils.dp2px(getContext(), bitmapWidth);
        lp.height = DisplayUtils.dp2px(getContext(), bitmapHeight);
        coverImage.setLayoutParams(lp);
        coverImage.setImageBitmap(bitmap);
        setLocation((bitmapWidth * 1.0f) / bitmapHeight);

    }

    public void setWordListener(WordListener wordListener) {
        this.wordListener = wordListener;
    }

    public interface WordListener {
        void onWordsCollected(String words);
    }
}

/*
 * Gives a WebView rounded top and bottom corners by painting over its content. After the page is
 * drawn, it fills everything outside a rounded rectangle with a CLEAR paint, which makes the
 * corners transparent. The rectangle follows the current scroll offset and the size recorded in
 * onSizeChanged.
 */
package com.meta.android.mpg.foundation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.webkit.WebView;

public class RoundedWebView extends WebView {
    private int topRadius = 0;
    private int bottomRadius = 0;
    /**
     * Eight values, as x/y pairs for the top-left, top-right, bottom-right and bottom-left
     * corners; all zeros give square corners.
     */
    private float[] cornerRadii = new float[]{0f, 0f, 0f, 0f, 0f, 0f, 0f, 0f};
    private Path clipPath = new Path();
    private RectF clipRect = new RectF();
    private Paint clipPaint;
    private int viewWidth;
    private int viewHeight;

    public RoundedWebView(Context context) {
        super(context);
    }

    public RoundedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Created on first draw and reused for every later frame.
     */
    private Paint getClipPaint() {
        if (clipPaint == null) {
            clipPaint = new Paint();
            clipPaint.setStyle(Paint.Style.FILL);
            clipPaint.setAntiAlias(true);
            clipPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        return clipPaint;
    }

    /**
     * 设置上下圆角的数值
     */
    public void setRadius(int topRadius, int bottomRadius) {
        this.topRadius = topRadius;
        this.bottomRadius = bottomRadius;
        // For example, setRadius(12, 0) rounds both top corners by 12 on each axis and leaves the
        // bottom square.
        cornerRadii = new float[]{topRadius, topRadius, topRadius, topRadius, bottomRadius, bottomRadius, bottomRadius, bottomRadius};
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas here is offset by the scroll position, so the rectangle is shifted by it to
        // cover the visible area.
        int dx = getScrollX();
        int dy = getScrollY();
        // The path is reset each frame so shapes from earlier frames don't build up.
        clipPath.reset();
        clipRect.set(dx, dy, dx + viewWidth, dy + viewHeight);
        // 剪切路径, 方式是裁减掉圆角外的内容
        clipPath.setFillType(Path.FillType.INVERSE_WINDING);
        clipPath.addRoundRect(clipRect, cornerRadii, Path.Direction.CW);
        // 用 CLEAR 模式的画笔绘制圆角外的区域, 使其变为透明
        canvas.drawPath(clipPath, getClipPaint());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Kept for onDraw; both are zero until the first size change.
        viewWidth = w;
        viewHeight = h;
    }
}

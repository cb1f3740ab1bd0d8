/*
 * Holds the scroll state of a pager: the current and previous position along a track of
 * contentSize units, a page length derived as contentSize times spacingFactor, and drag input.
 * setPosition keeps the previous value, so the boolean queries can detect the single step that
 * crosses zero, contentSize or pageLength. Subclasses react through onDrag and onPositionChanged.
 */
package com.meta.android.mpg.mix.pager;

import android.graphics.PointF;

public class PagerState {
    private int contentSize;
    /**
     * The setters keep this equal to (int)(contentSize * spacingFactor); with contentSize 101 and
     * factor 1.2 the product 121.2 truncates to 121.
     */
    protected int pageLength = 0;
    private int position = 0;
    private int previousPosition = 0;
    private int dragStartPosition = 0;
    private float translationX;
    private float translationY;
    private PointF lastTouch = new PointF();
    private int settledPosition = 0;
    private float spacingFactor = 1.2f;
    /**
     * Divides vertical drag deltas only, so a dy of 17 becomes a translationY of 10.
     */
    private float damping = 1.7f;
    private boolean dragging = false;
    /**
     * Negative means no override, so getMaxPosition falls back to contentSize.
     */
    private int overridePosition = -1;

    public boolean isPastLast() {
        return this.position > this.getMaxPosition();
    }

    public float getTranslationX() {
        return this.translationX;
    }

    public void setSpacingFactor(float spacingFactor) {
        this.spacingFactor = spacingFactor;
        this.pageLength = (int)(this.contentSize * this.spacingFactor);
    }

    /**
     * Deltas are measured from the last touch, so startDrag must seed lastTouch first. Each call
     * sets translation to this step's delta rather than adding to it.
     */
    public final void drag(float x, float y) {
        this.onDrag(x, y, x - this.lastTouch.x, y - this.lastTouch.y);
        this.lastTouch.set(x, y);
    }

    protected void onDrag(float x, float y, float dx, float dy) {
        this.setTranslation(dx, dy / this.damping);
    }

    protected void onPositionChanged(int newPosition, int oldPosition) {
    }

    /**
     * Only position, previousPosition and contentSize are copied; pageLength keeps the value
     * derived from this object's earlier contentSize.
     */
    public void copyFrom(PagerState other) {
        this.position = other.position;
        this.previousPosition = other.previousPosition;
        this.contentSize = other.contentSize;
    }

    /**
     * True only on the setPosition step that crosses pageLength upward. With pageLength 120,
     * moving from 110 to 125 gives true, and a following move from 125 to 130 gives false.
     */
    public boolean hasReachedPageLength() {
        return this.previousPosition < this.getPageLength() && this.position >= this.getPageLength();
    }

    public boolean isAtPosition(int p) {
        return this.position == p;
    }

    public float getSpacingFactor() {
        return this.spacingFactor;
    }

    public boolean reachedEnd() {
        return this.position >= this.getPageLength();
    }

    public boolean isPastSettled() {
        return this.position >= this.settledPosition;
    }

    public boolean hasCrossedBoundary() {
        return this.previousPosition < this.contentSize && this.position >= this.contentSize;
    }

    public void markSettled() {
        this.settledPosition = this.position;
    }

    public int getMaxPosition() {
        return this.overridePosition < 0 ? this.contentSize : this.overridePosition;
    }

    /**
     * Reverse of updatePageLength: contentSize 100 and pageLength 150 give factor 1.5. With
     * contentSize 0 the float division yields Infinity, or NaN when pageLength is also 0.
     */
    public void setPageLength(int pageLength) {
        this.spacingFactor = (float) pageLength / this.contentSize;
        this.pageLength = pageLength;
    }

    public boolean isAtStart() {
        return this.position == 0;
    }

    public int getPosition() {
        return this.position;
    }

    protected void setTranslation(float translationX, float translationY) {
        this.translationX = translationX;
        this.translationY = translationY;
    }

    public void setContentSize(int contentSize) {
        this.contentSize = contentSize;
        this.updatePageLength();
    }

    protected void updatePageLength() {
        this.pageLength = (int)(this.spacingFactor * this.contentSize);
    }

    public int getPreviousPosition() {
        return this.previousPosition;
    }

    public void setOverridePosition(int overridePosition) {
        this.overridePosition = overridePosition;
    }

    public void endDrag() {
        this.dragging = false;
    }

    public float getDamping() {
        return this.damping;
    }

    public boolean isLeavingStart() {
        return this.previousPosition == 0 && this.isAfterStart();
    }

    /**
     * Position 50 of contentSize 100 gives 0.5; positions past contentSize give values above 1.
     */
    public float getProgress() {
        return this.contentSize == 0 ? 0.0F : this.position * 1.0F / this.contentSize;
    }

    public void setDamping(float damping) {
        this.damping = damping;
    }

    public void startDrag(float x, float y) {
        this.dragging = true;
        this.dragStartPosition = this.position;
        this.lastTouch.set(x, y);
    }

    /**
     * previousPosition is saved before position changes, so the hook and the crossing queries see
     * both values.
     */
    public final void setPosition(int position) {
        this.previousPosition = this.position;
        this.position = position;
        this.onPositionChanged(position, this.previousPosition);
    }

    public boolean isDragging() {
        return this.dragging;
    }

    public int getPageLength() {
        return this.pageLength;
    }

    public boolean isNegative(int value) {
        return value < 0;
    }

    public boolean isReturningToStart() {
        return this.previousPosition != 0 && this.isAtStart();
    }

    public boolean isAfterStart() {
        return this.position > 0;
    }

    /**
     * Compares with the position captured by startDrag.
     */
    public boolean hasMovedFromStart() {
        return this.position != this.dragStartPosition;
    }

    public float getTranslationY() {
        return this.translationY;
    }
}

/*
 * Arranges visible children in rows of cellsize cells, each cell an equal share of the inner
 * width. onMeasure gives every child that exact width and adds up the tallest child of each row.
 * onLayout then places children by those measured sizes, so it needs a measure pass first. GONE
 * children take no cell.
 */
package com.fendedex.model;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its visible children out left to right, cellsize to a row, each an equal share of the width. */
public class FlowLayout extends ViewGroup {
	/**
	 * Columns per row. setCellsize keeps it at least 1, which the division in onMeasure needs.
	 */
	private int cellsize = 1;

	public FlowLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCellsize(int cellsize) {
		this.cellsize = Math.max(1, cellsize);
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Integer division drops the remainder. For example, width 302 with no padding and
		// cellsize 3 gives 100 px cells and leaves 2 px unused at the right.
		int cellWidth = (width - getPaddingLeft() - getPaddingRight()) / cellsize;
		int height = getPaddingTop() + getPaddingBottom(), rowHeight = 0, column = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			child.measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, child.getLayoutParams().height));
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			if (++column == cellsize) {
				height += rowHeight;
				rowHeight = column = 0;
			}
		}
		// Adds the last row when it is not full. For example, 5 children at cellsize 2 make rows
		// of 2, 2 and 1, and the third row's height is still in rowHeight here. resolveSize then
		// fits the total to the parent's height spec.
		setMeasuredDimension(width, resolveSize(height + rowHeight, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0, column = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
			x += child.getMeasuredWidth();
			if (++column == cellsize) {
				x = getPaddingLeft();
				y += rowHeight;
				rowHeight = column = 0;
			}
		}
	}
}

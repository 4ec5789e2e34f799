package com.soltato.reader.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.soltato.reader.R;

import java.util.Arrays;
import java.util.Random;

/**
 * Special view that holds multiple {@link View}s in a grid, like a magazine page.
 */
public class MagazineLayoutView extends FrameLayout {
	
	/**
	 * These values are passed straight to LinearLayout.setOrientation, and (o + 1) % 2 swaps them.
	 */
	public final int VERTICAL = 1;
	
	public final int HORIZONTAL = 0;
	
	@SuppressWarnings("javadoc")
	public final int SPLIT_NONE = 0;
	@SuppressWarnings("javadoc")
	public final int SPLIT_SINGLE = 1;
	@SuppressWarnings("javadoc")
	public final int SPLIT_DOUBLE = 2;
	
	private boolean mFirstLayout = true;

	private static final float[][] RATIOS =
		{
			{ 0.5f, 0.5f },
			{ 0.45f, 0.55f },
			{ 0.55f, 0.45f }
		};
	
	/**
	 * Seeded by time, so the random splits differ from run to run.
	 */
	Random random = new Random(System.currentTimeMillis());
	
	private WeightedView[] cells = null;
	private LayoutNode[] leaves = null;
	private int leafCount = 0;
	private LayoutNode rootLayout = null;
	
	private int sizeClass;
	
	private LinearLayout rootView;
	private boolean showBorders = false;
	
	/**
	 * Constructs a {@link MagazineLayoutView}.
	 * @param context parent Activity context
	 */
	public MagazineLayoutView(Context context) {
		super(context);
		
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		// Sizes are compared in dp. For example, 1080 px at density 3.0 gives 360 dp, so
		// SPLIT_NONE.
		int dpWidth = (int)(metrics.widthPixels / metrics.density);
		
		if (dpWidth < 600) {
			sizeClass = SPLIT_NONE;
		}
		else if (dpWidth < 720) {
			sizeClass = SPLIT_SINGLE;
		}
		else {
			sizeClass = SPLIT_DOUBLE;
		}
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT);

		params.gravity = Gravity.CENTER_HORIZONTAL;
		
		rootView = new LinearLayout(context);
		
		TypedValue value = new TypedValue();
		context.getTheme().resolveAttribute(R.attr.magazineBackground, value, true);
        rootView.setBackgroundResource(value.resourceId);
		
		addView(rootView, params);
	}

	/**
	 * Sets the cells of this magazine. 
	 * @param value cells to display
	 */
	public void setCells(final WeightedView[] value) {
		rootView.removeAllViews();
		
		cells = value;
		if (cells == null || cells.length <= 0) {
			leaves = null;
		}
		else {
			leaves = new LayoutNode[value.length];

			if (cells.length > 1) {
				// Cells and leaves are both sorted, so leaf i is paired with cell i through
				// cellIndex.
				Arrays.sort(value, new WeightComparator(this));				
			}
		}
		
		// Forces the next onMeasure to rebuild the view tree.
		mFirstLayout = true;
		
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestLayout();
		}
	}
	
	/**
	 * Sets whether magazine cells must be separated by borders
	 * @param value true to show borders
	 */
	public void setShowBorders(boolean value) {
		showBorders = value;
	}
	
	/**
	 * Gets the cells of this magazine.
	 * @return cells of this magazine
	 */
	public WeightedView[] getCells() {
		return cells;
	}

	/**
	 * Gets the layout of this magazine, which is a tree of {@link LayoutNode}s.
	 * This can be useful for applications that need to save the layout of a magazine page,
	 * to recreate it when the page is redisplayed.
	 * @return top node of layout
	 */
	public LayoutNode getLayout() {
		return rootLayout;
	}

	/**
	 * Sets the layout of this magazine. 
	 * @param value top node of layout
	 */
	public void setLayout(LayoutNode value) {
		rootLayout = value;
		
		mFirstLayout = true;
	}
	

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		
		if (cells != null && cells.length > 0 && width > 0 && height > 0 && mFirstLayout) {
			boolean vertical;
			
			// The layout is always planned in landscape terms. For example, 400x800 is planned as
			// 800x400, and buildLayout then flips the orientations.
			if (width < height) {
				int swap = width;
				width = height;
				height = swap;
				
				vertical = true;
			}
			else {
				vertical = false;
			}
			
			if (cells != null && cells.length > 0) {
				// A layout from setLayout is reused, and new splits are made only when there is
				// none.
				if (rootLayout == null) {
					rootLayout = new LayoutNode();
					rootLayout.weight = 1.0f;

					leafCount = 0;

					splitCells(0, rootLayout, cells.length, width, height, 1);

					assignLeafIndices();
				}
				
				rootView.removeAllViews();
				
				buildLayout(rootLayout, rootView, vertical);
			}
			
			// The rebuild runs once per setCells or setLayout call, not on every measure pass.
			mFirstLayout = false;
		}
		
		// Measure again so the newly added child views get sized.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	private void assignLeafIndices() {
		Arrays.sort(leaves, new NodeWeightComparator(this));
		
		for(int i = 0; i < leaves.length; i++) {
			leaves[i].cellIndex = i;
		}		
	}
	
	/**
	 * Creates a hierarchy of {@link View}s from the layout tree, while applying
	 * weights of cells to give to special cells greater importance.
	 * @param node node of layout tree 
	 * @param parent parent view in the display hierarchy 
	 * @param swapOrientations whether to swap orientations and reverse horizontal children
	 */
	protected void buildLayout(LayoutNode node, LinearLayout parent, boolean swapOrientations) {
		if (node == null) {
			return;
		}

		if (node.children != null) {
			int count = node.children.length;
			
			for (int i = 0; i < count; i++) {
				int orientation = node.orientation;

				if (swapOrientations) {
					orientation = (orientation + 1) % 2;
				}

				boolean vert = (orientation == VERTICAL);
				parent.setOrientation(orientation);

				// When orientations are swapped, side-by-side children are added in reverse order.
				LayoutNode child = node.children[
						(swapOrientations && !vert ? count - i - 1 : i)];

				// Zero size along the orientation axis lets the weights divide the space.
				LinearLayout.LayoutParams params =
						new LinearLayout.LayoutParams(
								(vert ? FrameLayout.LayoutParams.FILL_PARENT : 0),
								(vert ? 0 : FrameLayout.LayoutParams.FILL_PARENT));
				
				params.weight = child.extent;
				
				if (showBorders) {
					// Adds a 1 px gap before every child except the first.
					params.topMargin = vert ? (i != 0 ? 1 : 0) : 0;
					params.leftMargin = vert ? 0 : (i != 0 ? 1 : 0);
				}
				
				params.rightMargin = 0;
				params.bottomMargin = 0;

				if (child.children == null) {
					parent.addView(cells[child.cellIndex].view, params);
				} else {
					LinearLayout panel = new LinearLayout(getContext());

					parent.addView(panel, params);

					buildLayout(child, panel, swapOrientations);
				}
			}
		}
		else if (cells != null && cells.length == 1) {
			LinearLayout.LayoutParams params =
					new LinearLayout.LayoutParams(
							(FrameLayout.LayoutParams.FILL_PARENT),
							(FrameLayout.LayoutParams.FILL_PARENT));
			
			parent.addView(cells[0].view, params);
		}
	}

	/**
	 * Recursively splits a node into child nodes until every leaf holds one cell,
	 * collecting the leaves as they are created.
	 */
	protected void splitCells(int level, LayoutNode node, int count, int width,
			int height, int splitting) {
		boolean sideBySide;
		
		if (count == 1) {
			node.children = null;

			leaves[leafCount++] = node;
		} else if (count == 2) {
			// Side by side when the aspect ratio is 1.1 or more. For example, 800x600 gives 1.33,
			// so HORIZONTAL.
			node.orientation = (((float)width / (float)height) >= 1.1 ? HORIZONTAL : VERTICAL);

			if (node.children == null) {
				node.children = new LayoutNode[count];
			}

			float[] ratios = RATIOS[0];

			for (int i = 0; i < count; i++) {
				// Children made by the caller are already registered as leaves, so only new ones
				// are added.
				if (node.children[i] == null) {
					node.children[i] = new LayoutNode();

					leaves[leafCount++] = node.children[i];
				}
				
				node.children[i].extent = ratios[i];
				// For example, a parent weight of 1.0 gives each half a weight of 0.5.
				node.children[i].weight = node.weight * node.children[i].extent;
			}
		} else if (count == 3 && level > 0 && sizeClass != SPLIT_NONE && random.nextBoolean()) {
			node.orientation = (((float)width / (float)height) <= 1.1 ? VERTICAL : HORIZONTAL);

			for (int i = 0; i < count; i++) {
				node.children[i].extent = (i == count - 1 ? 0.34f : 0.33f);
				node.children[i].weight = node.weight * node.children[i].extent;

				leaves[leafCount++] = node.children[i];
			}
		} else if (count == 4 && level == 0 && (sizeClass == SPLIT_NONE || sizeClass == SPLIT_SINGLE && random.nextBoolean())) {
			node.orientation = HORIZONTAL;
			node.children = new LayoutNode[count];

			for (int i = 0; i < count; i++) {
				node.children[i] = new LayoutNode();
				node.children[i].extent = 0.25f;
				node.children[i].weight = node.weight * node.children[i].extent;

				leaves[leafCount++] = node.children[i];
			}
		} else {
			LayoutNode first = new LayoutNode();
			LayoutNode second = new LayoutNode();

			node.children = new LayoutNode[2];

			node.children[0] = first;
			node.children[1] = second;

			// Both children exist, so this only sets the orientation and the 0.5 extents, and
			// registers neither as a leaf.
			splitCells(level, node, node.children.length, width, height, splitting);

			if (count >= 5) {
				node.orientation = VERTICAL;
			}

			// For example, 7 cells split 3/4, and the swap below makes it 4/3 so the larger group
			// comes first.
			int countFirst = count / 2;

			if (level == 0 && (count == 4 || count == 5)) {
				if (random.nextBoolean()) {
					countFirst = 1;
					node.orientation = HORIZONTAL;
				}
			}

			int countSecond = count - countFirst;

			// A lone first cell is never swapped, so it stays in front.
			if (countFirst > 1 && countFirst < countSecond) {
				int swap = countFirst;
				countFirst = countSecond;
				countSecond = swap;
			}

			// True when the halves sit side by side, so the width is divided. For example, 800
			// wide at 0.5 gives 400 each.
			sideBySide = node.orientation == HORIZONTAL;

			int firstWidth = (sideBySide ? (int)(first.extent * width) : width);
			int firstHeight = (sideBySide ? height : (int)(first.extent * height));
			int secondWidth = (sideBySide ? width - firstWidth : width);
			int secondHeight = (sideBySide ? height : height - firstHeight);

			if (countFirst > 1) {
				first.children = new LayoutNode[countFirst];

				for (int i = 0; i < countFirst; i++) {
					first.children[i] = new LayoutNode();

					if (countFirst == 2) {
						leaves[leafCount++] = first.children[i];
					}
				}

				// Going one level deeper stops the root-only choices from repeating.
				splitCells(level + 1, first, countFirst, firstWidth, firstHeight, splitting);
			} else {
				leaves[leafCount++] = first;
			}

			if (countSecond > 1) {
				second.children = new LayoutNode[countSecond];

				for (int i = 0; i < countSecond; i++) {
					second.children[i] = new LayoutNode();

					if (countSecond == 2) {
						leaves[leafCount++] = second.children[i];
					}
				}

				splitCells(level + 1, second, countSecond, secondWidth, secondHeight, splitting);
			} else {
				leaves[leafCount++] = second;
			}
		}
	}
}

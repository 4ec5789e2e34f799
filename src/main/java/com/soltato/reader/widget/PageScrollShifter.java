package com.soltato.reader.widget;

/**
 * Helper class that detects when the current view index has changed. It then removes
 * or adds pages (buffered views) seamlessly, supporting infinite scrolling.
 */
class PageScrollShifter implements IndexListener {
	final ItemsMagazineView magazineView;

	PageScrollShifter(ItemsMagazineView magazineView) {
		this.magazineView = magazineView;
	}

	@Override
	public void onIndexChanged(int index) {
		// Only sync the current page when the index is inside the page list; otherwise the
		// previous value is kept.
		int currentPage = magazineView.getCurrentPage();
		if (currentPage >= 0 && currentPage < magazineView.pages.size()) {
			magazineView.currentPage = magazineView.pages.get(currentPage);
		}

		MagazineLayoutView page;
		int pageCount = magazineView.pageView.getChildCount();

		if (magazineView.pageChangedListener != null) {
			// Reports the absolute page number (buffer offset plus visible index), before any
			// shifting.
			magazineView.pageChangedListener.onPageChanged(magazineView.pageOffset + index);
		}

		// Reaching the last buffered view either recycles the first view or appends a page when
		// the buffer cannot shift further.
		if (index == pageCount - 1) // the last page has been reached
		{
			int pageIndex = magazineView.pageOffset + index + 1;

			if ((index + 1 <= pageCount - 1 || pageCount >= 3) // check if we're not at the end of remaining pages
					&& pageIndex <= magazineView.pages.size() - 1) // check if we're not at the end of defined pages
			{
				// shift the page views to the left
				page = (MagazineLayoutView) magazineView.pageView.getChildAt(0);
				(magazineView.pages.get(magazineView.pageOffset)).layout = page.getLayout();
				// The outgoing view's layout is saved into its PageInfo first, so that page can be
				// rebuilt with the same arrangement later.
				magazineView.pageView.moveFirstPageToEnd();
				magazineView.pageOffset++;
			} else {
				// append one new page
				magazineView.addPage(pageIndex);
				page = null;
			}
		} else if (index == 0 && magazineView.pageOffset > 0) // the first page has been reached
		{
			// shift the page views back by one
			page = (MagazineLayoutView) magazineView.pageView.getChildAt(pageCount - 1);
			(magazineView.pages.get(pageCount + magazineView.pageOffset - 1)).layout = page.getLayout();
			magazineView.pageView.moveLastPageToStart();
			magazineView.pageOffset--;
		} else {
			page = null;
		}

		// Only a recycled view needs refilling, with the page now at pageOffset + index.
		if (page != null) {
			PageInfo pageInfo = magazineView.pages.get(magazineView.pageOffset + index);
			magazineView.fillPage(pageInfo, page);
		}
	}

}

/*
 * Shows articles in a horizontally swiped pager (the `ScrollView`) holding a window of up to three
 * `ItemView` pages: the previous, the current and the next article. `showItem` builds the window,
 * and `onIndexChanged` slides it as the user swipes by recycling the far page and shifting
 * `itemOffset`, so that `itemOffset` plus a child index is always the list position passed to
 * `ItemCallbacks`. Menu actions (star, share, keep unread, mobilize, speak, gallery) act on the
 * article of the displayed child. They hand any resulting `SyncJob` to `TaskExecutor` and then
 * redraw the menu icons. On screens whose smallest width is at least 600dp, the article area is
 * narrowed to `contentWidth`, computed from the screen width.
 */
package com.soltato.reader;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.SyncJob;
import com.soltato.reader.service.TextToSpeechService;
import com.soltato.reader.task.SaveImageTask;
import com.soltato.reader.task.SyncJobTask;
import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.task.TaskExecutor;
import com.soltato.reader.task.UpdateItemTask;
import com.soltato.reader.util.DensityUtils;
import com.soltato.reader.widget.AnchorLongPressListener;
import com.soltato.reader.widget.DoubleTapFrameLayout;
import com.soltato.reader.widget.ImageLongPressListener;
import com.soltato.reader.widget.IndexListener;
import com.soltato.reader.widget.ItemView;
import com.soltato.reader.widget.ScrollView;

import java.util.ArrayList;
import java.util.Locale;

public class ContentFragment 
extends Fragment implements IndexListener {

	/**
	 * Only ended here, by `finishActionMode`, when it is non-null.
	 */
	ActionMode actionMode;

    String pendingUrl = null;
    /**
     * Pixel width of the article area, set in `onCreateView`. It is applied to the views only on
     * tablets, but every page gets it converted in `createContentPage`.
     */
    protected int contentWidth = 0;

	private View rootView;
    protected ScrollView scrollView;
    private ProgressDialog progressDialog;

    private ItemCallbacks pageListener;
	
	/**
	 * List position of child 0 of `scrollView`. It goes down by one when a page is put in front of
	 * the others and up by one when the first page is recycled to the end.
	 */
	private int itemOffset;

	private MenuItem shareMenuItem;
	private MenuItem starMenuItem;
    private MenuItem keepUnreadMenuItem;

	private ActionMode.Callback actionModeCallback = new ImageActionModeCallback(this);

	private ImageLongPressListener imageLongPressListener = new GalleryLongPressListener(this);

	private AnchorLongPressListener anchorLongPressListener = new LinkLongPressListener(this);

	private TaskCallback saveImageCallback = new ImageSaveCallback(this);

	/**
	 * Passed to each `UpdateItemTask` started by `mobilize`.
	 */
	private TaskCallback mobilizeCallback = new ItemLoadCallback(this);

	private TaskCallback speakCallback = new TagSaveCallback(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not retained, so a configuration change rebuilds the views and recomputes the width for
		// the new screen.
		setRetainInstance(false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		// `rootView` is already set here because `onCreateView` runs before `onActivityCreated`.
		// The 600dp smallest-width test matches `applyTabletWidth`.
		boolean isTablet = DensityUtils.getSmallestWidthDp(getActivity()) >= 600;
		if (isTablet) {
			rootView.getLayoutParams().width = this.contentWidth;
        }				
	}

    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.content, null);
    }

	/**
	 * Screen width minus the navigation bar and the item list. For example, 1280 px wide with a
	 * bar of 56 and items of 400 gives 1280 - (56 + 400) = 824. With the bar hidden, or with the
	 * forced phone UI in portrait, it gives 1280 - 400 = 880.
	 */
	protected int computeContentWidth(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics display = resources.getDisplayMetrics();
        int width = display.widthPixels;
        String navBarPosition = AppSettings.getNavigationBarPosition();

        int size;
        if ("Hidden".equals(navBarPosition)) {
            size = 0;
        } else {
            size = resources.getDimensionPixelSize(R.dimen.vertical_navigation_bar_size);
        }
        Configuration config = context.getResources().getConfiguration();
        boolean portrait = config.orientation == Configuration.ORIENTATION_PORTRAIT;
        if (AppSettings.isForceUsingPhoneUi() && portrait) {
            // navigation bar hidden
            size = 0;
        }
        width = width - (size + resources.getDimensionPixelSize(R.dimen.items_size));
        return width;
    }

    protected ItemView createContentPage() {
        ItemView page = new ItemView(getActivity());
        // contentWidth is in pixels; the page takes it in the web view's CSS pixels. The text
        // column is capped at 800, so a wrapper of 1000 gets content 800, and one of 600 gets 600.
        int width = Math.round(DensityUtils.convertDimension(contentWidth, getActivity()));
        page.setWrapperWidth(width);
        page.setContentWidth(Math.min(width, 800));
        return page;
    }

    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createContentView(inflater);
        // The cast requires the layout returned by `createContentView` to have a
        // `DoubleTapFrameLayout` root, so an override must keep that.
        DoubleTapFrameLayout doubleTapLayout = (DoubleTapFrameLayout) rootView;
        doubleTapLayout.setOnDoubleTapListener(new ContentGestureListener(this));

		scrollView = (ScrollView)rootView.findViewById(R.id.scrollView);
		scrollView.setDisableSwipe(AppSettings.isDisableSwipe());
		
		rootView.setDrawingCacheEnabled(false);

		// Created once per view; `showProgress` reuses it and `dismissProgress` closes it.
		progressDialog = new ProgressDialog(getActivity());
		setHasOptionsMenu(true);

        ViewHelper.prepare(rootView);

        // Must come before `applyTabletWidth` and before any `createContentPage`, which both read
        // `contentWidth`.
        contentWidth = computeContentWidth(rootView.getContext());
        applyTabletWidth();
		return rootView;
	}

    protected void applyTabletWidth() {
        boolean isTablet = DensityUtils.getSmallestWidthDp(getActivity()) >= 600;
        if (isTablet) {
            scrollView.getLayoutParams().width = this.contentWidth;
        }
    }

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		// The action bar is hidden only when the fragment becomes visible with full screen on; in
		// every other case, including being hidden, it is shown.
		if (!hidden && AppSettings.isFullScreen()) {
			getActivity().getActionBar().hide();
		} else {
			getActivity().getActionBar().show();
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		shareMenuItem = menu.findItem(R.id.share);
		starMenuItem = menu.findItem(R.id.star);
        keepUnreadMenuItem = menu.findItem(R.id.keep_unread);

		// With a fixed mobilizer the choice submenu is emptied and the item runs `mobilize(null)`
		// with that setting. With "AskMe", `mobilize(null)` returns false and the submenu entries
		// choose.
		if (!"AskMe".equals(AppSettings.getMobilizer())) {
			MenuItem mobilizeMenu = menu.findItem(R.id.mobilize);
			if (mobilizeMenu != null) {
				mobilizeMenu.getSubMenu().clear();
			}
		}
		
		// Find TTS languages
		String languages = AppSettings.getTtsLanguages();
		// The setting is a comma list of "language-country" entries, for example "en-US,fr-FR".
		// That gives items 0 and 1 in group 1001, titled with the locale names. An entry without
		// "-" throws and is skipped, but its index is still used up, so item ids stay equal to
		// positions in the split list.
		if (languages != null && languages.length() > 0) {
			String[] langs = languages.split(",");

			MenuItem speakMenu = menu.findItem(R.id.speak);
			SubMenu speakSubMenu = speakMenu.getSubMenu();
			speakSubMenu.clear();
			for (int i = 0; i < langs.length; i++) {
				try {
					String[] lang = langs[i].split("-");
					speakSubMenu.add(1001, i, i, new Locale(lang[0], lang[1]).getDisplayName());
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}
		
		// The icons are set at menu creation only when a page is already displayed.
		Article item = getDisplayedItem();
		if (item != null) { 
			updateMenuIcons(item);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
            case R.id.image_gallery:
                openImageGallery(null);
                break;
            case R.id.share:
                toggleShare();
                break;
            case R.id.star:
                toggleStar();
                break;
            case R.id.keep_unread:
                toggleKeepUnread();
                break;
            case R.id.share_other:
                shareOther();
                break;
            case R.id.mobilize:
                handled = mobilize(null);
                break;
            case R.id.mobilize_built_in:
                handled = mobilize("BuiltIn");
                break;
            case R.id.mobilize_readability:
                handled = mobilize("Readability");
                break;
            case R.id.mobilize_instapaper:
                handled = mobilize("InstaPaper");
                break;
            case R.id.mobilize_revert:
                revertMobilize();
                break;
            case R.id.view_original:
                viewOriginal();
                break;
            case R.id.speak:
                speak();
                break;
            case R.id.item_view_settings:
                openItemViewSettings();
                break;
            default:
                // The item id indexes the same split list built in `onCreateOptionsMenu`. For
                // example, id 1 of "en-US,fr-FR" starts speech with `Locale("fr")`.
                if (item.getGroupId() == 1001) {
                    // TTS language
                    String languages = AppSettings.getTtsLanguages();
                    if (languages != null && languages.length() > 0) {
                        String[] langs = languages.split(",");
                        int pos = item.getItemId();
                        // Entries are "language-country"; only the language part is used
                        startSpeech(new Locale(langs[pos].split("-")[0]));
                        break;
                    }
                }
                handled = super.onOptionsItemSelected(item);
                break;
		}
		return handled;
	}

	private void openItemViewSettings() {
		// Request code 1 is matched in `onActivityResult`.
		startActivityForResult(new Intent(getActivity(), ItemViewSettingsActivity.class), 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the settings screen returns OK, every page in the window is re-rendered and the
		// swipe flag is read again, so the change shows without reopening the article.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				int size = scrollView.getChildCount();
				for (int i = 0; i < size; ++i) {
				    ItemView page = (ItemView)scrollView.getChildAt(i);
                    page.refresh();
				}
				scrollView.setDisableSwipe(AppSettings.isDisableSwipe());
			}
		}
	}
	
	/**
	 * Pages are matched by `equals`, and the flags are copied into the page's own `Article`
	 * instance. Icons change only if the match is the displayed child.
	 */
	public void updateItem(Article item) {
		for (int i = 0; i < scrollView.getChildCount(); i++) {
			Article curr = ((ItemView)scrollView.getChildAt(i)).getItem();
			if (item.equals(curr)) {
				curr.copyFlagsFrom(item);
				if (i == scrollView.getDisplayedChild()) {
					updateMenuIcons(curr);
				}
			}
		}
	}

	protected void toggleFullscreen() {
		// The action bar's visibility is the toggle state. The double-tap tip is shown on the
		// first switch to full screen, then turned off.
		if (getActivity().getActionBar().isShowing()) {
			getActivity().getActionBar().hide();
			AppSettings.setFullscreen(true);
			if (AppSettings.isShowTips("tips_double_tap")) {
				DensityUtils.showToast(getActivity(), R.string.tips_double_tap, Toast.LENGTH_SHORT);
				AppSettings.setShowTips("tips_double_tap", false);
			}
		} else {
			getActivity().getActionBar().show();
			AppSettings.setFullscreen(false);
		}				
	}

    protected void copyLink(String url) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE); 
        clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
    
    	DensityUtils.showToast(getActivity(), R.string.link_copied_to_clipboard);
    }

    protected void shareLink(String url) { 	   
    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
    	sendIntent.setType("text/plain");
    	sendIntent.putExtra(Intent.EXTRA_TEXT, url);
    	
    	startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share))); 
    }    
    
    protected void shareOther() {
		Article item = getDisplayedItem();
    	if (item != null) {
    		DensityUtils.shareArticle(getActivity(), item);
    	}
    }

	protected void viewOriginal() {
		Article item = getDisplayedItem();
		if (item != null && item.link != null) {
			DensityUtils.openInBrowser(getActivity(), item);
		}
	}

	/**
	 * A null mobilizer means the stored setting is used. True is returned even without a displayed
	 * item, so the menu event still counts as handled. The progress dialog stays up until
	 * `dismissProgress` runs, for example from `refreshDisplayed`.
	 */
	protected boolean mobilize(String mobilizer) {
		if (mobilizer == null) {
			mobilizer = AppSettings.getMobilizer();
			if ("AskMe".equals(mobilizer)) return false;
		}

		Article item = getDisplayedItem();
		if (item != null) {
			showProgress(R.string.mobilizing);
			// The mobilizer name is the task's execute argument.
			TaskExecutor.execute(new UpdateItemTask(item, mobilizeCallback), mobilizer);
		}
		return true;
	}

	protected void revertMobilize() {
		Article item = getDisplayedItem();
		if (item != null) {
			// The displayed page is refreshed after the restore so it re-renders from the item's new
			// state.
			item.restoreOriginalContent();
			ItemView page = (ItemView)scrollView.getChildAt(scrollView.getDisplayedChild());
            page.refresh();
		}			
	}

	/**
	 * The language dialog opens only when no languages are stored. Once they are, speech starts
	 * from the group 1001 submenu entries instead.
	 */
	protected void speak() {
		String languages = AppSettings.getTtsLanguages();
		if (languages == null) {
			SpeakLanguageDialog dialog = new SpeakLanguageDialog();
			dialog.setListener(new VoiceDataListener(this));
			dialog.show(getFragmentManager(), "tts");
		}
	}
	
	/**
	 * The language is sent as a three-letter ISO code; for example, `Locale("fr")` gives "fra".
	 */
	protected void startSpeech(Locale language) {
		Article item = getDisplayedItem();
		if (item != null) {
			Intent serviceIntent = new Intent(getActivity().getApplicationContext() , TextToSpeechService.class);
			serviceIntent.setAction("com.soltato.reader.action.PLAY");
			serviceIntent.putExtra("EXTRA_ITEM_ID", item.id);
			serviceIntent.putExtra("EXTRA_LANGUAGE", language.getISO3Language());
			getActivity().startService(serviceIntent);			
		}
	}

	/**
	 * `ReaderStore` flips the flag and returns a job to sync, or null. The toast reads the new
	 * state. The list is told through `onItemLongClick` with the absolute position; for example,
	 * `itemOffset` 9 with displayed child 1 gives 10.
	 */
	protected void toggleStar() {
		Article item = getDisplayedItem();
		if (item != null) {
			SyncJob job = ReaderStore.toggleStarred(item);
            if (job != null) TaskExecutor.execute(new SyncJobTask(job));
			DensityUtils.showToast(getActivity(), item.flagged ? R.string.item_starred : R.string.item_unstarred);
			updateStarIcon(item);
			if (pageListener != null) {
				pageListener.onItemLongClick(item, itemOffset + scrollView.getDisplayedChild());
			}
		}
	}

	/**
	 * Unlike star and keep unread, this toggle does not notify `pageListener`.
	 */
	protected void toggleShare() {
		Article item = getDisplayedItem();
		if (item != null) {
			SyncJob job = ReaderStore.toggleShared(item);
            if (job != null) TaskExecutor.execute(new SyncJobTask(job));
			DensityUtils.showToast(getActivity(), item.saved ? R.string.item_shared : R.string.item_unshared);
			updateShareIcon(item);
		}
	}

    protected void toggleKeepUnread() {
        Article item = getDisplayedItem();
        if (item != null) {
            SyncJob job = ReaderStore.toggleRead(item);
            if (job != null) TaskExecutor.execute(new SyncJobTask(job));
            DensityUtils.showToast(getActivity(), item.isRead() ? R.string.item_marked_as_read : R.string.item_kept_unread);
            updateKeepUnreadIcon(item);
            if (pageListener != null) {
                pageListener.onItemLongClick(item, itemOffset + scrollView.getDisplayedChild());
            }
        }
    }

	/**
	 * No null check on `starMenuItem`: callers reach this from the menu or through
	 * `updateMenuIcons`, which tests `starMenuItem` first.
	 */
	protected void updateStarIcon(Article item) {
		int[] attrs = new int[] { item.flagged ? R.attr.menuIconStar : R.attr.menuIconStarOff };
		TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
		starMenuItem.setIcon(typedArray.getDrawable(0));
	}
	
	protected void updateShareIcon(Article item) {
		if (shareMenuItem != null) {
			int[] attrs = new int[] { item.saved ? R.attr.menuIconShare : R.attr.menuIconShareOff };
			TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
			shareMenuItem.setIcon(typedArray.getDrawable(0));
		}
	}

    protected void updateKeepUnreadIcon(Article item) {
        // Reversed mapping: a read item shows the "keep unread off" icon, an unread one the active
        // icon.
        int[] attrs = new int[] { item.isRead() ? R.attr.menuIconKeepUnreadOff : R.attr.menuIconKeepUnread };
        TypedArray typedArray = getActivity().getTheme().obtainStyledAttributes(attrs);
        keepUnreadMenuItem.setIcon(typedArray.getDrawable(0));
    }

	/**
	 * Null when the pager has no pages.
	 */
	private Article getDisplayedItem() {
        ItemView page = (ItemView)scrollView.getChildAt(scrollView.getDisplayedChild());
        return page == null ? null : page.getItem();
	}

	/**
	 * If the article is already in the window, the pager only scrolls to it and the pages and
	 * offset are kept. Otherwise the window is rebuilt with the listener detached. For example,
	 * pos 5 with an item at 4 gives pages [4, 5, 6], the current page as child 1, and `itemOffset`
	 * 4, so 4 + 1 = 5.
	 */
	public void showItem(Article item, int pos,	ItemCallbacks pageListener) {
		this.pageListener = pageListener;

		int count = scrollView.getChildCount();
		for (int i = 0; i < count; ++i) {
		    ItemView page = (ItemView)scrollView.getChildAt(i);
			Article curr = page.getItem();
			if (curr != null && item != null && curr.id == item.id) {
				scrollView.smoothScrollToPage(i);
				return;
			}
		}

		scrollView.removeAllViews();
		
		scrollView.setOnChildSelectedListener(null);
		
		itemOffset = pos;
		
		Article nextItem = pageListener.getItem(pos - 1);
		if (nextItem != null) {
			ItemView page = createContentPage();
			page.setOnImageLongPress(imageLongPressListener);
			page.setOnAnchorLongPress(anchorLongPressListener);
			scrollView.addView(page);
			page.setItem(nextItem);
			--itemOffset;
		}
		
		ItemView mainPage = createContentPage();
		mainPage.setOnImageLongPress(imageLongPressListener);
		mainPage.setOnAnchorLongPress(anchorLongPressListener);
		scrollView.addView(mainPage);
		mainPage.setItem(item);
		scrollView.setDisplayedChild(scrollView.getChildCount() - 1);

		updateMenuIcons(item);
				
		nextItem = pageListener.getItem(pos + 1);
		if (nextItem != null) {
			ItemView page = createContentPage();
			page.setOnImageLongPress(imageLongPressListener);
			page.setOnAnchorLongPress(anchorLongPressListener);
			scrollView.addView(page);
			page.setItem(nextItem);
		}
		
		// Reattached only after the displayed child is set, so the setup steps run without this
		// fragment as the listener.
		scrollView.setOnChildSelectedListener(this);
	}

	public void onItemCountChanged(int count, int type) {
		// For type 1 the offset moves by `count`; for example, 10 becomes 13 for a count of 3.
		// Other types leave it unchanged.
		if (type == 1) {
			itemOffset += count;
		}
	}

	public void reset() {
		itemOffset = 0;
		scrollView.removeAllViews();
	}
	
	public void refresh() {
		// Can be called before `onCreateView` has set `scrollView`.
		if (scrollView != null) {
			scrollView.scheduleRefresh();
		}
	}
	
	@Override
	public void onIndexChanged(int index) {
		
		int count = scrollView.getChildCount();

		// Landing on the middle page puts its neighbours back at the top, so a later swipe shows
		// them from the start.
		if (index == 1) {
			// Reset scroll offset on the page we have shown previously
			ItemView item = (ItemView)scrollView.getChildAt(0);
			item.scrollTo(0, 0);
			if (count == 3) {
				item = (ItemView)scrollView.getChildAt(2);
				item.scrollTo(0, 0);
			}
		}
		
		if (pageListener != null) {
			ItemView visiblePage = (ItemView)scrollView.getChildAt(index);
			if (visiblePage != null) {
				Article item = visiblePage.getItem();
				if (item != null) {
					updateMenuIcons(item);
					pageListener.onItemSelected(item, itemOffset + index);
				}
			}
			
			// Swiping to the first page slides the window back. For example, pages [4, 5, 6] with
			// offset 4: item 3 is fetched, page 6 is moved to the front and given item 3, giving
			// [3, 4, 5] with offset 3. With only two pages, a third is added first so there is a
			// page to recycle.
			if (index == 0) {
				Article nextItem = pageListener.getItem(index - 1 + itemOffset);
				if (nextItem != null) {
					if (count == 2) {
						ItemView added = createContentPage();
						added.setOnImageLongPress(imageLongPressListener);
						added.setOnAnchorLongPress(anchorLongPressListener);
						scrollView.addView(added);
						++count;
					}
					
					// Recycle last page
                    ItemView page = (ItemView)scrollView.getChildAt(count - 1);
					scrollView.moveLastPageToStart();
					page.setItem(nextItem);
					// Update offset
					--itemOffset;
				}
			} else if (index == count - 1) {
				Article nextItem = pageListener.getItem(index + 1 + itemOffset);
				if (nextItem != null) {
                    ItemView page;
					if (count == 2) {
						page = createContentPage();
						page.setOnImageLongPress(imageLongPressListener);
						page.setOnAnchorLongPress(anchorLongPressListener);
						scrollView.addView(page);
					} else {
						// Recycle first page
						page = (ItemView)scrollView.getChildAt(0);
						scrollView.moveFirstPageToEnd();
                        // Update offset
						++itemOffset;
					}
					page.setItem(nextItem);
				}
			}
		}
	}

	/**
	 * A non-null `starMenuItem` means the menu exists; that one check guards all three icons.
	 */
	protected void updateMenuIcons(Article item) {
		if (starMenuItem != null) {
			updateShareIcon(item);
			updateStarIcon(item);
            updateKeepUnreadIcon(item);
		}
	}

	private void showProgress(int message) {
		String msg = getResources().getString(message);
		progressDialog.setMessage(msg);
		progressDialog.show();
	}

	final void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	void saveImage(String link) {
		// The dialog is shown before the task starts; `saveImageCallback` receives the result.
		showProgress(R.string.saving_image);
		TaskExecutor.execute(new SaveImageTask(link, saveImageCallback));
	}
	
	/**
	 * `link` selects the image to open first; the menu passes null. The page's embedded image list
	 * is sent to the gallery as a parcelable list.
	 */
	public void openImageGallery(String link) {
		
		ItemView page = (ItemView)scrollView.getChildAt(scrollView.getDisplayedChild());
		if (page != null) {
			ArrayList images = page.getEmbededImages();
			if (images.size() > 0) {
				Intent intent = new Intent(getActivity(), ImageGalleryActivity.class);
				if (link != null) {
					intent.putExtra("com.soltato.reader.EXTRA_URL", link);
				}
				intent.putParcelableArrayListExtra("com.soltato.reader.EXTRA_IMAGE_URLS", images);
				getActivity().startActivity(intent);
			} else {
				DensityUtils.showToast(getActivity(), R.string.item_has_no_image);
			}
		}
		
	}
	
	/**
	 * The dialog is closed first, so it goes away even when no page holds the updated article.
	 * Only the first matching page is refreshed.
	 */
	void refreshDisplayed(Article updatedItem) {
		dismissProgress();

		int count = scrollView.getChildCount();
		for (int i = 0; i < count; ++i) {
		    ItemView page = (ItemView)scrollView.getChildAt(i);
			Article item = page.getItem();
			if (item.equals(updatedItem)) {
				page.refresh();
				break;
			}
		}
	}

	public void finishActionMode() {
		if (actionMode != null) {
			actionMode.finish();
		}
	}
}

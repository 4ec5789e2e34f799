package com.soltato.reader.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.soltato.reader.AppSettings;
import com.soltato.reader.ConnectivityReceiver;
import com.soltato.reader.ImageGalleryActivity;
import com.soltato.reader.R;
import com.soltato.reader.image.ImageCache;
import com.soltato.reader.model.Article;
import com.soltato.reader.model.ImageInfo;
import com.soltato.reader.service.PodcastPlayerService;
import com.soltato.reader.task.TaskCallback;
import com.soltato.reader.task.TaskExecutor;
import com.soltato.reader.util.DensityUtils;
import com.soltato.reader.util.HtmlUtils;
import com.soltato.reader.util.StreamUtils;

import java.text.Bidi;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("SetJavaScriptEnabled")
public class ItemView extends FrameLayout implements ParentAware {

	private boolean darkTheme = false;

	/**
	 * Shared by every instance and uses the default locale; formats item.fetchedAt in the info
	 * line.
	 */
	private static DateFormat df = new SimpleDateFormat("d MMM yyyy HH:mm");
	Article item;
	ProgressBar progressBar;
	ImageButton backButton;
	ItemWebView webView;
	ImageLongPressListener imageLongPressListener;
	AnchorLongPressListener anchorLongPressListener;
	/**
	 * Template text is read once and then reused by every ItemView; it stays null until the first
	 * render.
	 */
	private static String templateCache = null;
	/**
	 * Images found by the last wrapImages pass, in document order and deduplicated by their
	 * original src. The gallery receives a copy of this list.
	 */
	private ArrayList embeddedImages = new ArrayList<ImageInfo>();
	/**
	 * Matches an img tag followed only by whitespace and a closing </a>. wrapLinks uses it to find
	 * anchors whose only content is an image.
	 */
	private static final Pattern imageLinkPattern = Pattern.compile(
			"(?is)\\s*<img[^>]*src=[\"']([^\"']*)[^>]*>\\s*</a>",
			Pattern.CASE_INSENSITIVE);
	private static final Pattern anchorHrefPattern = Pattern.compile(
			"<a[^>]*href=[\"']([^\"']*)[^>]*?>", Pattern.CASE_INSENSITIVE);

	private static final Pattern imagePattern = Pattern.compile(
			"<img[^>]*src=[\"']([^\"']*)[^>]*>", Pattern.CASE_INSENSITIVE);

	/**
	 * A width or height of exactly "0" or "1" marks a tracking pixel. For example, width="1"
	 * matches, but width="10" does not, because the quote must follow the single digit.
	 */
	private static final Pattern sizeAttributePattern = Pattern.compile(
			"(width|height)=[\"'](0|1)[\"']", Pattern.CASE_INSENSITIVE);

	/**
	 * Group 2 is the value of the first alt or title attribute in the tag.
	 */
	private static final Pattern captionAttributePattern = Pattern.compile(
			"(alt|title)=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);

	private static final Pattern youtubePattern = Pattern.compile(
			"https?://(www\\.)?youtube\\.com", Pattern.CASE_INSENSITIVE);

	/**
	 * The most recently started task. MobilizeCallback ignores results from any other task, so
	 * starting a new task supersedes older ones.
	 */
	MobilizeTask mobilizeTask = null;
	private boolean imagesEnabled = true;
	/**
	 * Reset from the settings in setItem and cleared once the user opens an original page. While
	 * it is true, plain link clicks are mobilized instead of being loaded directly.
	 */
	private boolean mobilizeOnLoad = false;
	private TaskCallback mobilizeCallback = new MobilizeCallback(this);

	/**
	 * contentWidth is -1 until setContentWidth is called. Both widths feed the wrapper margin and
	 * the image size limits in the generated CSS.
	 */
	private int contentWidth;
	private int wrapperWidth;
	private String itemViewStyle;

	public ItemView(Context context, int layoutResource) {
		super(context);

		this.imagesEnabled = AppSettings.isDisplayImages();
		this.mobilizeOnLoad = AppSettings.isAutoMobilizeExternalLinks();
		this.contentWidth = -1;

		int theme = AppSettings.getTheme();
		darkTheme = (theme == R.style.AppTheme_Dark
				|| theme == R.style.AppTheme_Gray
				|| theme == R.style.AppTheme_Dark_GrayIcons
				|| theme == R.style.AppTheme_Gray_GrayIcons
				|| theme == R.style.AppTheme_Black || theme == R.style.AppTheme_Black_GrayIcons);

		// The theme must define itemViewStyle as a string; otherwise typedValue.string is null and
		// the constructor throws.
		TypedValue typedValue = new TypedValue();
		getContext().getTheme().resolveAttribute(R.attr.itemViewStyle,
				typedValue, true);
		this.itemViewStyle = typedValue.string.toString();

		// The layout must contain progress, back and web_view views, and web_view must be an
		// ItemWebView, or the casts below fail.
		inflate(context, layoutResource, this);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		backButton = (ImageButton) findViewById(R.id.back);
		// The back button re-renders the stored item, which discards any external or mobilized
		// page being shown.
		backButton.setOnClickListener(new RefreshClickListener(this));

		webView = (ItemWebView) findViewById(R.id.web_view);
		int layerType = AppSettings.getLayerType();
		if (layerType != View.LAYER_TYPE_NONE) {
			webView.setLayerType(layerType, null);
		}
		webView.setInitialScale(0);

		// Reuses typedValue; the data field now holds the contentBackground colour.
		getContext().getTheme().resolveAttribute(R.attr.contentBackground,
				typedValue, true);

		webView.setBackgroundColor(typedValue.data);
		webView.setVerticalScrollBarEnabled(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setWebViewClient(new ItemWebViewClient(this));

		webView.setParentRequestListener(this);
		webView.setWebChromeClient(new ProgressChromeClient(this));

		webView.setOnLongClickListener(new LongPressListener(this));

		WebSettings settings = webView.getSettings();
		// JavaScript starts off for feed HTML. handleUrl and renderItem's original-page mode turn
		// it on only when they load an external URL.
		settings.setJavaScriptEnabled(false);
		settings.setNeedInitialFocus(false);
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setDisplayZoomControls(false);
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
	}

	public ItemView(Context context) {
		this(context, R.layout.item_view);
	}

	public void setContentWidth(int width) {
		this.contentWidth = width;
	}

	public void setWrapperWidth(int width) {
		this.wrapperWidth = width;
	}

	/**
	 * The first call reads the raw resource; later calls return the cached string.
	 */
	private synchronized String loadTemplate(Context context) {
		if (templateCache == null) {
			templateCache = StreamUtils.readString(context.getResources().openRawResource(
					R.raw.item_view_template));
		}
		return templateCache;
	}

	final String unwrapUrl(String str) {
		String result;
		if (str == null) {
			result = null;
		} else {
			if (str.startsWith("reader://openImage/")) {
				str = str.substring("reader://openImage/"
						.length());
			} else if (str.startsWith("reader://openExternal/")) {
				str = str.substring("reader://openExternal/"
						.length());
			} else if (str.startsWith("reader://original/")) {
				str = str.substring("reader://original/"
						.length());
			} else if (str.startsWith("reader://mobilized/")) {
				str = str.substring("reader://mobilized/"
						.length());
			} else if (str.startsWith("reader://playPodcast/")) {
				str = str.substring("reader://playPodcast/"
						.length());
			} else if (str.startsWith("reader://")) {
				str = str.substring("reader://"
						.length());
			}
			str = fixScheme(str);
			result = str;
		}
		return result;
	}

	private String fixScheme(String str) {
		String url;
		if (str == null) {
			url = null;
		} else if (str.startsWith("http//")) {
			url = "http://" + str.substring("http//".length());
		} else if (str.startsWith("https//")) {
			url = "https://" + str.substring("https//".length());
		} else {
			url = str;
		}
		return url;
	}

	/**
	 * Chooses the action from the still-wrapped url but acts on the unwrapped myUrl. The method
	 * always returns true, so the web view never follows a link by itself. Any Throwable is
	 * printed and swallowed.
	 */
	final boolean handleUrl(String url, boolean longPress) {
		if (url != null) {
			try {
				String myUrl = unwrapUrl(url);
				if (url.startsWith("reader://openImage/")) {
					openGallery(myUrl);
				} else if (url
						.startsWith("reader://original/")) {
					// Opening the original page also stops later clicks on that page from being
					// mobilized.
					mobilizeOnLoad = false;
					backButton.setVisibility(View.VISIBLE);
					webView.getSettings().setJavaScriptEnabled(true);
					webView.loadUrl(myUrl);
				} else if (url
						.startsWith("reader://mobilized/")) {
					// The loading page is shown at once, and MobilizeCallback replaces it when the
					// task finishes.
					showLoadingPage(myUrl);
					mobilizeTask = new MobilizeTask(mobilizeCallback);
					TaskExecutor.execute(mobilizeTask, new String[] { myUrl });
				} else if (url
						.startsWith("reader://openExternal/")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(myUrl));
					getContext().startActivity(intent);
				} else if (url
						.startsWith("reader://playPodcast/")) {
					// The current item's title goes along with the audio URL, so getItem() must
					// not be null here.
					Intent intent = new Intent(getContext()
							.getApplicationContext(),
							PodcastPlayerService.class);
					intent
							.setAction("com.soltato.reader.action.PLAY");
					intent.setData(Uri.parse(myUrl));
					intent.putExtra(
							"EXTRA_TITLE",
							getItem().title);

					getContext().startService(intent);
				} else {
					// YouTube links always open externally
					if (longPress || AppSettings.isOpenLinksInBrowser()
							|| youtubePattern.matcher(myUrl).find()) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri
								.parse(myUrl));
						getContext().startActivity(intent);
					} else {
						backButton.setVisibility(View.VISIBLE);
						if (mobilizeOnLoad) {
							showLoadingPage(myUrl);
							mobilizeTask = new MobilizeTask(mobilizeCallback);
							TaskExecutor.execute(mobilizeTask, new String[] { myUrl });
						} else {
							webView.getSettings().setJavaScriptEnabled(true);
							webView.loadUrl(myUrl);
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	public void setOnImageLongPress(ImageLongPressListener longPressListener) {
		this.imageLongPressListener = longPressListener;
	}

	public void setOnAnchorLongPress(AnchorLongPressListener longPressListener) {
		this.anchorLongPressListener = longPressListener;
	}

	public Article getItem() {
		return item;
	}

	public void refresh() {
		renderItem(item);
	}

	/**
	 * item must not be null. Passing the current item again does not re-render, which keeps the
	 * page and its scroll position. The mobilize setting is re-read on every call.
	 */
	public void setItem(Article item) {
		mobilizeOnLoad = AppSettings.isAutoMobilizeExternalLinks();
		if (!item.equals(this.item)) {
			this.item = item;
			renderItem(this.item);
		}
	}

	/**
	 * Shows a placeholder naming the URL being mobilized. The URL is HTML-encoded before it goes
	 * into both the href and the text. The base URL is item.link, so item must already be set.
	 */
	private void showLoadingPage(String url) {

		StringBuffer buf = new StringBuffer();

		buf.append("<html><head><link rel=\"stylesheet\" ");
		buf
				.append("type=\"text/css\" href=\"file:///android_asset/fonts.css\"></link>");
		// css for body and wrapper
		buf.append("<style type=\"text/css\">");
		buf.append("body {font-family:");
		buf.append(AppSettings.getFont());
		buf.append(";");
		buf.append("font-size:");
		buf.append(AppSettings.getFontSize());
		buf.append(";");
		buf.append("margin:80px 40px 50px 40px;");
		buf.append("padding:0;");
		buf.append("box-sizing:border-box}");
		buf.append("#content {line-height: 1.9em}");

		// set wrapper width for non-mobilized page
		int pageWidth = contentWidth - 80; // subtract margins
		int winMargin = Math.max(0, (wrapperWidth - this.contentWidth) / 2);

		if (winMargin > 0) {
			int adjustedPageWidth = (int) DensityUtils.convertDimension(pageWidth,
					getContext());
			int adjustedWinMargin = (int) DensityUtils.convertDimension(winMargin,
					getContext());
			buf.append("#wrapper {");
			buf.append("width:");
			buf.append(String.valueOf(adjustedPageWidth));
			buf.append("px; margin-left: " + adjustedWinMargin + "px}");
		}

		buf.append(itemViewStyle);
		buf.append("</style></head>");

		// html body
		buf.append("<body>");
		buf.append("<div id=\"wrapper\">");

		// loading page content
		buf.append("<div style=\"text-align:center;margin-top:200px\">");
		buf.append("<img src=\"file:///android_asset/loading.gif\" /><br /><br />");
		String encodedUrl = htmlEncodeNullable(url);
		buf.append(getContext().getString(R.string.mobilizing_url,
				"<a href=\"" + encodedUrl + "\">" + encodedUrl + "</a>"));
		buf.append("</div>");

		buf.append("</div></body></html>");

		webView.getSettings().setJavaScriptEnabled(false);
		webView.loadDataWithBaseURL(item.link, buf.toString(), "text/html",
				"UTF-8", null);

	}

	@SuppressLint("SetJavaScriptEnabled")
	@SuppressWarnings("deprecation")
	final void renderItem(Article item) {
		if (item == null) {
			return;
		}

		if (item.tagList != null
				&& AppSettings.isFeedShowOriginal(item.tagList.id)) {
			webView.setBackgroundColor(Color.WHITE);
			webView.loadUrl(item.link);
			webView.getSettings().setJavaScriptEnabled(true);
		} else {
			// Each fresh render starts at the top, hides the back button and turns JavaScript off,
			// because the content is feed HTML.
			webView.scrollTo(0, 0);
			backButton.setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(false);

			StringBuffer buf = new StringBuffer();

			// CSS
			// CSS Title
			buf.append("#title { font-family: \"");
			buf.append(AppSettings.getTitleFont());
			buf.append("\"; ");
			buf.append("font-size:");
			buf.append(AppSettings.getTitleFontSize());
			buf.append("}");

			// CSS Content
			buf.append("#contentWrapper {");
			buf.append("font-family:");
			buf.append(AppSettings.getFont());
			buf.append(";");
			buf.append("font-size:");
			buf.append(AppSettings.getFontSize());
			buf.append("}");
			buf.append("#content { line-height:");
			buf.append(AppSettings.getLineHeight());
			buf.append("}");
			if (AppSettings.isAutoScaleImages()) {
				buf.append("#content img {max-width:95%}");
			}
			if (AppSettings.isJustifyText()) {
				buf.append("#content { text-align: justify }");
			}

			// Centres the wrapper only when the wrapper is wider than the content. For example,
			// wrapperWidth 1000 and contentWidth 700 give a 700px wrapper with a 150px left
			// margin.
			int winMargin = Math
					.max(0, (wrapperWidth - this.contentWidth) / 2);
			if (winMargin > 0) {
				buf.append("#wrapper {");
				buf.append("width:");
				buf.append(String.valueOf(this.contentWidth));
				buf
						.append("px; margin-left: " + winMargin
								+ "px;box-sizing:border-box}");
			}
			buf
					.append("div.ImageWithCaption { text-align: center } div.ImageWithCaption em { font-size: 80%; line-height: 1.2em; text-decoration: none !important }");

			// CSS Info
			buf.append("#info { font-family: \"Roboto Condensed\" }");

			// General CSS
			buf.append(itemViewStyle);
			// Appended after itemViewStyle so it follows the theme CSS; images are capped at 20px
			// less than contentWidth.
			buf.append("#content img { max-width:").append(
					this.contentWidth - 20).append("px}");

			// The CSS is captured first and the buffer is then reused for the body markup.
			String css = buf.toString();
			buf.setLength(0);

			// HTML TITLE
			String title = HtmlUtils.formatTitle(item.title);
			// The title's base direction decides right-to-left layout, and the same direction is
			// applied to the title, the info line and the content.
			boolean rtl = new Bidi(title, Bidi.DIRECTION_DEFAULT_LEFT_TO_RIGHT).isRightToLeft();
			// Read once, so the favicon, wrapLinks and wrapImages all see the same connectivity
			// state.
			final boolean OFFLINE = !ConnectivityReceiver.isConnected();
			buf.append("<h1 id=\"title\"");
			if (rtl) {
				buf.append(" style=\"direction:rtl; text-align: right\"");
			}
			buf.append("><a href=\"").append(
					"reader://openExternal/");
			buf.append(htmlEncodeNullable(item.link));
			buf.append("\">");
			buf.append(title);
			buf.append("</a></h1>");

			// HTML INFO
			buf.append("<div id=\"contentWrapper\"><div id=\"info\"");
			if (rtl) {
				buf.append(" style=\"direction:rtl; text-align: right\"");
			}
			buf.append(">");

			// The tag list's name replaces the source title only when the list has a positive id
			// and a name.
			String displaySource = item.sourceTitle;

			if ((item.tagList != null) && (item.tagList.id > 0)
					&& (item.tagList.name != null)) {
				displaySource = item.tagList.name;
			}
			if (displaySource != null) {
				if ((!OFFLINE) && (item.tagList != null)
						&& (item.tagList.label != null)) {
					buf.append("<img valign=\"baseline\" src=\"").append(
							com.google.reader.ReaderClient.getFaviconUrl(item.tagList.label))
							.append("\"/>");
				}
				buf.append(" <strong>")
						.append(TextUtils.htmlEncode(displaySource)).append(
								"</strong>");
			}
			if (item.author != null) {
				if (displaySource != null) {
					buf.append(" - ");
				}
				buf.append("<strong>")
						.append(TextUtils.htmlEncode(item.author))
						.append("</strong>");
			}
			// A fetchedAt of 0 is treated as unknown and leaves the date out.
			if (item.fetchedAt != 0L) {
				buf.append(" - ").append(df.format(item.fetchedAt));
			}

			buf.append("</div>");

			// HTML CONTENT
			buf.append("<div id=\"content\"");
			if (rtl) {
				buf.append(" style=\"direction:rtl; text-align: right\"");
			}
			buf.append(">");
			String content = item.content;

			if (content == null) {
				content = item.description;
			}
			if (content != null) {

				// Replaces a "{{NotedBy:NAME}}" marker with the localized shared_by or noted_by
				// text, with NAME in bold. start + 10 skips the 10-character opening marker, and
				// end + 2 skips the closing "}}".
				int start = content.indexOf("{{NotedBy:");
				if (start > 0) {
					int end = content.indexOf("}}", start);
					if (end > 0) {
						int message = (item.saved) ? R.string.shared_by : R.string.noted_by;
						content = new StringBuilder().append(content, 0, start).append(
								getContext().getString(message,
										"<strong>" + content.substring(start + 10, end)
												+ "</strong>"))
								.append(content, end + 2, content.length())
								.toString();
					}
				}
				// Links are rewritten before images, so an image that wrapLinks points at its
				// anchor's target is then turned into a gallery link by wrapImages.
				content = wrapImages(OFFLINE, wrapLinks(OFFLINE, content));
				buf.append(content);
			}
			buf.append("</div>");

			// HTML FOOTER
			buf.append("<div id=\"footer\">");
			// Both footer links return through handleUrl, which mobilizes the link or loads the
			// original page.
			buf.append("<a href=\"").append(
					"reader://mobilized/").append(
					htmlEncodeNullable(item.link)).append("\">").append(
					getContext().getString(R.string.mobilized)).append("</a>");
			buf.append("<a href=\"").append(
					"reader://original/")
					.append(htmlEncodeNullable(item.link)).append("\">").append(
							getContext().getString(R.string.original))
					.append("</a>");
			buf.append("</div>");

			buf.append("</div>");
			content = buf.toString();

			String template = loadTemplate(getContext());

			content = template.replace("{style}", css).replace("{body}",
					content);

			webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8",
					null);

			webView.invalidate();
		}
	}

	private String wrapLinks(boolean offline, String str) {
		ImageCache imageCache = ImageCache.getInstance();
		Matcher matcher = anchorHrefPattern.matcher(str);
		StringBuilder sb = new StringBuilder();
		int offs = 0;
		while (matcher.find(offs)) {
			String url = matcher.group(1);
			sb.append(str, offs, matcher.start());

			offs = matcher.end();
			sb.append("<a href=\"").append(
					"reader://");
			sb.append(url);
			sb.append("\">");
			String lowerUrl = url.toLowerCase();

			// Only hrefs ending in .jpg or .png, compared in lower case, are checked for an
			// image-only anchor body.
			if ((lowerUrl.endsWith(".jpg") || lowerUrl.endsWith(".png"))
					&& (!offline || imageCache.isCached(url) || !offline)) {
				Matcher imageLinkMatcher = imageLinkPattern.matcher(str);
				if (imageLinkMatcher.find(offs)) {
					// The image must begin right at the end of the anchor tag, apart from
					// whitespace; otherwise the anchor body is copied unchanged.
					if (imageLinkMatcher.start() == offs) {
						sb.append("<img src=\"");
						sb.append(url);
						sb.append("\"></a>");
						offs = imageLinkMatcher.end();
					}
				}
			}
		}
		sb.append(str, offs, str.length());
		return sb.toString();
	}

	/**
	 * Rebuilds embeddedImages from scratch. An img tag is dropped when images are disabled, when
	 * it is on the blacklist, when it is a tracking pixel, or when it is uncached while offline.
	 * Bundled asset images are copied verbatim. A cached image is shown from its local file, while
	 * its ImageInfo keeps the original src.
	 */
	private String wrapImages(boolean offline, String str) {
		ImageCache imageCache = ImageCache.getInstance();
		Matcher matcher = imagePattern.matcher(str);
		StringBuilder sb = new StringBuilder();
		int offs = 0;
		embeddedImages.clear();
		Set<String> urls = new HashSet<String>();
		String imageClass = "class=\"First\"";
		while (matcher.find()) {
			String url = matcher.group(1);
			sb.append(str, offs, matcher.start());

			offs = matcher.end();
			// Skipping after offs has already moved past the tag removes the tag from the output.
			if (!imagesEnabled) {
				continue;
			}
			if (url.startsWith("file:///android_asset/")) {
				sb.append(matcher.group());
				continue;
			}
			if (imageCache.matchesBlacklist(url)) {
				continue;
			}
			if (isTrackingPixel(matcher.group())) {
				continue;
			}
			if (imageCache.isCached(url)) {
				url = "file://" + imageCache.getLocalPath(url);
			} else {
				if (offline) {
					continue;
				}
			}
			// Deduplication uses the original src, so two tags with the same src add only one
			// gallery entry but are both shown.
			ImageInfo info = createImageInfo(matcher.group(1), matcher.group());
			if (!urls.contains(info.url)) {
				embeddedImages.add(info);
				urls.add(info.url);
			}
			// Only the first image that is emitted gets class="First". For example, if the second
			// of three images is a tracking pixel, the first image gets the class and the third
			// gets none.
			sb.append(buildImageHtml(url, imageClass, info.title));
			if (imageClass != null) {
				imageClass = null;
			}
		}
		sb.append(str, offs, str.length());
		return sb.toString();
	}

	private boolean isTrackingPixel(String str) {
		Matcher matcher = sizeAttributePattern.matcher(str);
		return matcher.find();
	}

	/**
	 * The first alt or title attribute becomes the caption; it is trimmed and then decoded. An
	 * empty alt gives an empty title rather than null.
	 */
	private ImageInfo createImageInfo(String url, String tag) {
		Matcher matcher = captionAttributePattern.matcher(tag);
		String title = null;
		if (matcher.find()) {
			title = HtmlUtils.decode(matcher.group(2).trim());
		}
		return new ImageInfo(url, title);
	}

	private static String htmlEncodeNullable(String str) {
		return (str == null) ? null : TextUtils.htmlEncode(str);
	}

	private String buildImageHtml(String url, String imageClass, String title) {
		StringBuilder sb = new StringBuilder();
		boolean hasTitle = title != null;
		title = htmlEncodeNullable(title);
		if (hasTitle && AppSettings.isDisplayImageCaption()) {
			sb.append("<div class=\"ImageWithCaption\">");
		}
		sb.append("<a href=\"").append("reader://openImage/")
				.append(url);
		sb.append("\">");
		sb.append("<img src=\"");
		sb.append(url);
		sb.append("\" ");
		if (imageClass != null) {
			sb.append(imageClass);
		}
		if (title != null) {
			sb.append(" title=\"");
			sb.append(title);
			sb.append("\"");
			sb.append(" alt=\"");
			sb.append(title);
			sb.append("\"");
		}
		sb.append("/></a>");
		if (hasTitle && AppSettings.isDisplayImageCaption()) {
			sb.append("<em>");
			sb.append(title);
			sb.append("</em>");
			sb.append("</div>");
		}
		return sb.toString();
	}

	public void openGallery(String url) {
		Intent intent = new Intent(getContext(), ImageGalleryActivity.class);
		intent.putExtra("com.soltato.reader.EXTRA_URL", url);
		intent.putParcelableArrayListExtra(
				"com.soltato.reader.EXTRA_IMAGE_URLS", getEmbededImages());
		getContext().startActivity(intent);
	}

	/**
	 * Returns a new list, so the gallery's list cannot change embeddedImages; the ImageInfo
	 * objects themselves are shared.
	 */
	public ArrayList getEmbededImages() {
		ArrayList copy = new ArrayList<ImageInfo>();
		for (Iterator iterator = embeddedImages.iterator(); iterator.hasNext();) {
			ImageInfo info = (ImageInfo) iterator.next();
			copy.add(info);
		}
		return copy;
	}

}

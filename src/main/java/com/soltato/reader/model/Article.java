/*
 * Holds one feed article as the reader keeps it and builds it from a com.fenrira.model.Article
 * through fromEntry. fromEntry copies the item's fields, derives a title when none is given, and
 * places HTML for annotations and audio enclosures in front of the content. Two articles are equal
 * by id when both ids are nonzero and by link otherwise, and hashCode returns a constant to stay
 * consistent with that. mobilize and restoreOriginalContent pass the article to ReaderStore to
 * swap its content.
 */
package com.soltato.reader.model;

import com.soltato.reader.Application;
import com.soltato.reader.R;
import com.soltato.reader.image.ReaderStore;
import com.soltato.reader.util.HtmlUtils;
import com.soltato.reader.util.TextEllipsizer;
import com.fenrira.model.Annotation;
import com.fenrira.model.Media;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class Article implements Serializable {

    /**
     * Zero means no id is set. While either side of a comparison has id zero, equals compares
     * links instead.
     */
    public int id = 0;

    public String link;

    public String author;

    public String title;

    public String sourceTitle;

    public String description;

    public String content;

    public String externalId;

    /**
     * Defaults to the time the object is constructed, and fromEntry overwrites it with the item's
     * crawl time.
     */
    public long fetchedAt = System.currentTimeMillis();
    
    public String imageUrl;
    
    public long publishedAt;

    public boolean isRead() {
        return readState == 1;
    }

    /**
     * Only the value 1 counts as read in isRead. fromEntry stores 1 or 0 from the item's read
     * flag.
     */
    public int readState = 0;

    public boolean flagged;
    
    public boolean saved;
    
    public boolean pinned;
    
    /**
     * Holds the item's categories, and only when the item has at least one. Otherwise it stays
     * null rather than becoming an empty list.
     */
    public List attachments;
    
    public boolean pending = false;
    
    public TagList tagList;

    /**
     * @return the flagged
     */
    public boolean isFlagged() {
        return flagged;
    }

    /**
     * Copies the read state and the flagged, pinned and saved flags only. Ids, links and content
     * stay as they are.
     */
    public void copyFlagsFrom(Article other) {
        readState = other.readState;
        flagged = other.flagged;
        pinned = other.pinned;
        saved = other.saved;
    }

    /**
     * create article from item
     * 
     * @return article
     */
    public static Article fromEntry(com.fenrira.model.Article item) {
        Article entry = new Article();
        entry.link = item.getLink();
        entry.externalId = item.getId();
        entry.title = item.getTitle();
        entry.sourceTitle = item.getOriginTitle();
        entry.imageUrl = item.getImageUrl();
        entry.description = item.getSummary();
        // Falls back to the summary when the entry has no content.
        entry.content = item.getContent();
        if (entry.content == null) {
            entry.content = item.getSummary();
        }
        // A missing title is made from the content's plain text, passed to TextEllipsizer with a
        // limit of 50 and the suffix "...".
        if (entry.title == null) {
            String divTitle = HtmlUtils.toPlainText(entry.content);
            divTitle = TextEllipsizer.ellipsize(divTitle, 50, "...");
            entry.title = divTitle;
        }
        entry.fetchedAt = item.getCrawledAt();
        entry.readState = item.getRead() ? 1 : 0;
        // Both saved and pinned come from the item's kept flag.
        entry.saved = item.isKept();
        entry.flagged = item.isStarred();
        entry.pinned = item.isKept();
        // getCategories must not return null here, because size() is called on its result
        // directly.
        if (item.getCategories().size() > 0) {
            entry.attachments = item.getCategories();
        }
        entry.publishedAt = item.getPublishedAt();
        // Each note becomes a div with the encoded author and the quoted content. The notes are
        // placed before the existing content.
        List <Annotation> notedBy = item.getAnnotations();
        if (notedBy != null && notedBy.size() > 0) {
            StringBuilder noteBuilder = new StringBuilder();
            for (Annotation e : notedBy) {
                noteBuilder.append("<div id=\"notedBy\">{{NotedBy:");
                // The author and the note text are HTML-encoded, so any markup in them shows as
                // text and is not parsed.
                noteBuilder.append(htmlEncode(e.getAuthor()));
                noteBuilder.append("}}");
                noteBuilder.append("<blockquote>");
                noteBuilder.append(htmlEncode(e.getContent()));
                noteBuilder.append("</blockquote>");
                noteBuilder.append("</div>");
            }
            noteBuilder.append(entry.content);
            entry.content = noteBuilder.toString();
        }
        List <Media> medias = item.getEnclosures();
        if (medias != null && medias.size() > 0) {
            StringBuilder noteBuilder = new StringBuilder();
            for (Media e : medias) {
                // Only enclosures of type audio/mpeg produce markup, and others are skipped, so
                // the builder can stay empty.
                if ("audio/mpeg".equals(e.type)) {
                    // The link target is playPodcast/ followed by the encoded enclosure address.
                    // It shows the bundled podcast icon and the localized play label.
                    noteBuilder.append("<div style=\"text-align:center\"><a href=\"playPodcast/");
                    noteBuilder.append(htmlEncode(e.href));                    
                    noteBuilder.append("\"><img align=\"middle\" style=\"border:0\" src=\"file:///android_asset/podcast.png\" /> ");
                    noteBuilder.append(Application.getInstance().getString(R.string.play_podcast));
                    noteBuilder.append("</a></div>");
                }
            }
            // Content is replaced only when at least one audio link was built. A null content is
            // not appended, so in that case the result is just the player links.
            if (noteBuilder.length() > 0) {
                if (entry.content != null) {
                    noteBuilder.append(entry.content);
                }
                entry.content = noteBuilder.toString();
            }
        } 

        return entry;
    }

    /**
     * Returns null for null input instead of passing it to TextUtils.htmlEncode.
     */
    private static String htmlEncode(String s) {
        return s == null ? null : TextUtils.htmlEncode(s);
    }

    /**
     * Ids decide only when both are nonzero: ids 5 and 7 are unequal even when the links match. If
     * either id is 0, two articles are equal when their links are equal or both null.
     */
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        final Article other = (Article) obj;
        if (id != 0 && other.id != 0) {
            return id == other.id;
        }
        if (link == null) {
            if (other.link != null)
                return false;
        } else if (!link.equals(other.link))
            return false;
        return true;
    }

    /**
     * equals matches on ids when both are set and on links otherwise, so two equal articles can
     * differ in either field. Only a hash that reads neither agrees with it.
     */
    public int hashCode() {
        return 1;
    }

    /**
     * Returns false instead of throwing when ReaderStore.filterContent fails, and prints the
     * exception's stack trace.
     */
    public boolean mobilize(String mobilizer) {
        try {
            ReaderStore.filterContent(this, mobilizer);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Puts back the content that mobilize replaced.
     */
    public void restoreOriginalContent() {
        ReaderStore.restoreOriginalContent(this);
    }
}

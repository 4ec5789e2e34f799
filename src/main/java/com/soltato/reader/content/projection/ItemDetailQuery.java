package com.soltato.reader.content.projection;

/**
 * The columns the list pages and the detail pager show: all of them.
 */
public class ItemDetailQuery extends ItemListQuery {
}

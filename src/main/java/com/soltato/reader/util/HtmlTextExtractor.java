package com.soltato.reader.util;

/**
 * Extract text from HTML nodes
 */
class HtmlTextExtractor implements org.jsoup.select.NodeVisitor {
	private StringBuilder text = new StringBuilder();

	/**
	 * Node text comes only from org.jsoup.nodes.TextNode instances. An li name adds a newline and a bullet
	 * instead.
	 */
	@Override
	public void head(org.jsoup.nodes.Node node, int depth) {
		String name = node.nodeName();
		if (node instanceof org.jsoup.nodes.TextNode)
			append(((org.jsoup.nodes.TextNode) node).text());
		else if (name.equals("li"))
			append("\n \u2022 ");
	}

	@Override
	public void tail(org.jsoup.nodes.Node node, int depth) {
		String name = node.nodeName();
		// br, p and h1 to h5 each add one newline.
		if (name.equals("br"))
			append("\n");
		else if (org.jsoup.internal.StringUtil.in(name, "p", "h1", "h2", "h3", "h4", "h5"))
			append("\n");
	}

	// appends text to the string builder, skipping leading and repeated spaces
	private void append(String text) {
		if (text.equals(" ") && (this.text.length() == 0 || org.jsoup.internal.StringUtil.in(
				this.text.substring(this.text.length() - 1), " ", "\n")))
			return; // don't accumulate long chains of spaces

		this.text.append(text);
	}

	@Override
	public String toString() {
		return text.toString();
	}
}

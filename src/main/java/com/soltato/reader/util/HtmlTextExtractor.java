package com.soltato.reader.util;

/**
 * Extract text from HTML nodes
 */
class HtmlTextExtractor implements org.a.d.g {
	private StringBuilder text = new StringBuilder();

	/**
	 * Node text comes only from org.a.b.o instances. An li name adds a newline and a bullet
	 * instead.
	 */
	@Override
	public void a(org.a.b.l node, int depth) {
		String name = node.gL();
		if (node instanceof org.a.b.o)
			append(((org.a.b.o) node).hg());
		else if (name.equals("li"))
			append("\n \u2022 ");
	}

	@Override
	public void b(org.a.b.l node, int depth) {
		String name = node.gL();
		// br, p and h1 to h5 each add one newline.
		if (name.equals("br"))
			append("\n");
		else if (org.a.a.d.a(name, "p", "h1", "h2", "h3", "h4", "h5"))
			append("\n");
	}

	// appends text to the string builder, skipping leading and repeated spaces
	private void append(String text) {
		if (text.equals(" ") && (this.text.length() == 0 || org.a.a.d.a(
				this.text.substring(this.text.length() - 1), " ", "\n")))
			return; // don't accumulate long chains of spaces

		this.text.append(text);
	}

	@Override
	public String toString() {
		return text.toString();
	}
}

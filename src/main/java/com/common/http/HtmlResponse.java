package com.common.http;

/**
 * The body of an HTTP answer as text; the page is null when no answer came.
 */
public class HtmlResponse {

	private String htmlPage = null;

	/**
	 * A null page means no usable answer came, so callers must check for it.
	 */
	public HtmlResponse(String htmlPage) {
		this.htmlPage = htmlPage;
	}

	public String getHtmlPage() {
		return htmlPage;
	}
}

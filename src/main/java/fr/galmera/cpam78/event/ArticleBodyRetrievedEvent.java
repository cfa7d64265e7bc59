package fr.galmera.cpam78.event;

import org.jsoup.nodes.Document;

/**
 * Event that contains the retrieved article body.
 */
public class ArticleBodyRetrievedEvent
{
	/**
	 * HTML document that contains the article's body.
	 */
	protected Document htmlDoc;

	/**
	 * Creates a new ArticleBodyRetrievedEvent.
	 * 
	 * @param doc HTML document.
	 */
	public ArticleBodyRetrievedEvent(Document doc)
	{
		// Kept by reference and not checked, so a null document is stored as given.
		htmlDoc	= doc;
	}

	/**
	 * Gets the retrieved HTML document.
	 * 
	 * @return HTML document.
	 */
	public Document getHtmlDoc()
	{
		return htmlDoc;
	}
}

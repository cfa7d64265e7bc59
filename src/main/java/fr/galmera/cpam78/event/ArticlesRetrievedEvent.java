package fr.galmera.cpam78.event;

import fr.galmera.cpam78.model.Article;

import java.util.List;

/**
 * Event that contains one or more retrieved articles.
 */
public class ArticlesRetrievedEvent
{
	/**
	 * Retrieved articles.
	 */
	protected List<Article>	articles;

	/**
	 * Creates a new ArticlesRetrievedEvent.
	 * 
	 * @param articleList Retrieved articles.
	 */
	public ArticlesRetrievedEvent(List<Article> articleList)
	{
		// The caller's list is kept by reference, so later changes to it are visible to receivers.
		articles	= articleList;
	}

	/**
	 * Gets the retrieved articles.
	 * 
	 * @return List of articles.
	 */
	public List<Article> getArticles()
	{
		return articles;
	}
}

package fr.galmera.cpam78.event;

import fr.galmera.cpam78.model.Article;

import java.util.List;

/**
 * Event that signals the retrieval of favorite articles.
 */
public class FavoritesEvent
{
	/**
	 * Favorite articles.
	 */
	protected List<Article> articles;

	/**
	 * Creates a new FavoritesEvent.
	 * 
	 * @param articles Favorite articles.
	 */
	public FavoritesEvent(List<Article> articles)
	{
		// The list is kept by reference, so changes made after posting reach every receiver.
		this.articles = articles;
	}

	/**
	 * Gets the retrieved favorites.
	 * 
	 * @return List of articles.
	 */
	public List<Article> getArticles()
	{
		return articles;
	}
}

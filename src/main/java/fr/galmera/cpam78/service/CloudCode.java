package fr.galmera.cpam78.service;

/**
 * Every value must match the name used by the server-side cloud function exactly.
 */
public interface CloudCode {
	//cloud function names
	public static final String FUNCTION_SAVE_ORDER = "saveOrder";
	public static final String FUNCTION_GET_ARTICLES = "articleFeed";
	public static final String FUNCTION_GET_PRODUCTS = "productsFeed";

	/*
	 * function argument names
	 */
	//register params
	public static final String COL_INSTALLATION_PROFESSIONS = "professionsCodes";

	//order params
	public static final String P_ORDER_PRODUCTS = "products";
	public static final String P_ORDER_USER_ID = "userId";
	public static final String P_ORDER_FULL_NAME = "fullName";
	public static final String P_ORDER_ADDRESS = "address";

	//feed param
	public static final String P_ARTICLE_CATEGORIES = "categoryIdArr";
	/**
	 * The oldest stored article date goes under the argument name "offset". The product feed uses
	 * the same name.
	 */
	public static final String P_ARTICLE_OLDEST_DATE = "offset";
	public static final String P_ARTICLE_PROFESSIONS_ARRAY = "professionsArray";

	//product param
	public static final String P_PRODUCT_NEWEST_DATE = "offset";
	public static final String P_PRODUCT_PROFESSIONS = "professionsArray";

	//order product object
	public static final String KEY_ORDER_PRODUCT_NAME = "Name";
	/**
	 * Keys of each product entry in an order. They are capitalised, unlike the other arguments.
	 */
	public static final String KEY_ORDER_PRODUCT_QTY = "Quantity";
}

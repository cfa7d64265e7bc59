package fr.galmera.cpam78.model;

/**
 * A product in the support basket, with the quantity ordered.
 */
public class OrderItem {

	protected Product product;
	protected int quantity;

	public OrderItem(Product product) {
		this.product = product;
	}

	public Product getProduct() {
		return product;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}

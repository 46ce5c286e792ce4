/*
 * Immutable record of one purchase request: store ID, managed flag, database key and item index,
 * set once at construction.
 */
package ch.android.api.iap;

class Product {
	public final String ID;
	public final boolean isManagedItem;
	public final String DbKey;
	public final int itemIndex;
	
	public Product(String ID, boolean isManagedItem, String DbKey, int itemIndex){
		this.ID = ID;
		this.isManagedItem = isManagedItem;
		this.DbKey = DbKey;
		this.itemIndex = itemIndex;
	}
}

package billing;

/**
 * Stand-in for the app store's billing service and its one remove-ads product, which are not part
 * of this project: the product is not purchased and a purchase is not bought. Only a test's own
 * call to SetPurchased changes that.
 */
public class Billing
{
	public interface PurchaseListener
	{
		void OnPurchaseFinished(boolean bought);
	}
	
	private static boolean purchased = false;
	
	public static void SetPurchased(boolean value)
	{
		purchased = value;
	}
	
	public static boolean IsPurchased()
	{
		return purchased;
	}
	
	public static void Purchase(PurchaseListener listener)
	{
		listener.OnPurchaseFinished(purchased);
	}
}

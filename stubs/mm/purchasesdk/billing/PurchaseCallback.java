// Stand-in for the China Mobile MM purchase SDK: what BillingProcessor is given to report an order to.
package mm.purchasesdk.billing;

public interface PurchaseCallback {
}

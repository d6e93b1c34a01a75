// Stand-in for the China Mobile MM purchase SDK: the billing server's answer, filled by the payment step.
package mm.purchasesdk.billing;

public class BillingResponse {
    private String billingCode;
    private String orderId;
    private String leftDay;
    private String orderType;

    public String getBillingCode() {
        return billingCode;
    }

    public void setBillingCode(String billingCode) {
        this.billingCode = billingCode;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getLeftDay() {
        return leftDay;
    }

    public String getOrderType() {
        return orderType;
    }
}

// Stand-in for the China Mobile MM purchase SDK's log under its other package name: see
// mm.purchasesdk.util.SdkLog.
package mm.purchasesdk.l;

public class SdkLog extends mm.purchasesdk.util.SdkLog {
}

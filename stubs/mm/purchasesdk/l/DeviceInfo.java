// Stand-in for the China Mobile MM purchase SDK's device information under its other package name: see
// mm.purchasesdk.util.DeviceInfo.
package mm.purchasesdk.l;

public class DeviceInfo extends mm.purchasesdk.util.DeviceInfo {
}

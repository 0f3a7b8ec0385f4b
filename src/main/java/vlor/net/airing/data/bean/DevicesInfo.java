/*
 * Describes the current device: platform android plus device id, model and system version.
 */
package vlor.net.airing.data.bean;

import net.elvinia.app.library.util.DeviceUtils;

import vlor.net.airing.AIRingApp;

public class DevicesInfo {

    //平台
    public String platform = "android";
    //设备号
    public String device_id = DeviceUtils.getDeviceId(AIRingApp.getContext());
    //设备型号
    public String device_model = DeviceUtils.getDeviceModel();
    //平台版本
    public String platform_version = DeviceUtils.getSystemVersion();
}

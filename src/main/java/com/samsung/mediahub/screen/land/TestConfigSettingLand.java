/*
 * Subclass of TestConfigSetting, from another package, adding only a constructor calling super().
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.TestConfigSetting;

public class TestConfigSettingLand extends TestConfigSetting {

	public TestConfigSettingLand() {
		super();
	}
}

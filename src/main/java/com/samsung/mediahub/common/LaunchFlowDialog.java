/*
 * Reuses the whole LaunchFlow sequence under a second activity class.
 */
package com.samsung.mediahub.common;

public class LaunchFlowDialog extends LaunchFlow {
}

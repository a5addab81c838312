/*
 * Subclass of SignInFlow that adds nothing of its own.
 */
package com.samsung.mediahub.common;

public class SignInFlowDialog extends SignInFlow {
	
}

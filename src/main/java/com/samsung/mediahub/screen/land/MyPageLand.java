/*
 * Subclass of MyPage that adds nothing; its constructor only calls super().
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.MyPage;

public class MyPageLand extends MyPage {

	public MyPageLand() {
		super();
	}
}

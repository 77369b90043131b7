/*
 * Gallery screen from the base gallery class, configured with HdrEditorActivity as its editor
 * activity.
 */
package com.raltarix.hdrcamera;

import com.kasitskyi.common.BaseGalleryActivity;

public class HdrGalleryActivity extends BaseGalleryActivity {

	public HdrGalleryActivity() {
		super(HdrEditorActivity.class);
	}
}

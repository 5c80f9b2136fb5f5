/*
 * Picks a pixel padding for an item by its index: indexes below 2, including negative ones, get
 * pad_120, index 2 gets pad_80 and all later ones get pad_35. getDimensionPixelSize converts each
 * to whole pixels.
 */
package com.mivitra.taxi.client.core.util;

import android.content.Context;
import android.content.res.Resources;

import com.mivitra.taxi.R;

public class PaddingUtils {
	
	public static int paddingRadio(Context mContext, int index)
	{
		Resources res = mContext.getResources();
		int padding;
		if (index < 2) {
			padding = res.getDimensionPixelSize(R.dimen.pad_120);
		} else if (index == 2) {
			padding = res.getDimensionPixelSize(R.dimen.pad_80);
		} else {
			padding = res.getDimensionPixelSize(R.dimen.pad_35);
		}
		return padding;
	}
}

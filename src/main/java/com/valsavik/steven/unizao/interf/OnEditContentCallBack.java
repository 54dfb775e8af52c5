package com.valsavik.steven.unizao.interf;

import java.util.Map;

/**
 * Single callback that hands a string-to-string map to the implementer.
 */
public interface OnEditContentCallBack {
	void onEditContent(Map<String, String> params);
}

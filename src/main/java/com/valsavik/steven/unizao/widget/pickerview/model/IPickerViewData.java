/*
 * Lets a picker display any entity through the text it returns.
 */
package com.valsavik.steven.unizao.widget.pickerview.model;

/**
 * 如果你使用一个简单的字符串，以下不是必填的
 * PickerView可以选取实体类的字段来显示PickerView
 */

public interface IPickerViewData {
    String getPickerViewText();
}

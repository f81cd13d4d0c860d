package app.popup.style

import android.content.res.ColorStateList

/**
 * 设置内容区域的样式
 */
data class TiConfigurationPopupSettingContentStyle(
    val titleColor: Int, // 文字颜色
    val textColor: Int, // 文字颜色
    val backgroundColor: Int, // 背景颜色
    val editTextBackgroundColor: Int, // 背景颜色
    val checkBoxDrawable: Int?, // 复选框背景图
    val checkBoxTint: ColorStateList?, // 复选框着色
    val radioButtonDrawable: Int?, // 单选按钮背景图
)

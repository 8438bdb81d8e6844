/*
 * An empty class with no members that extends no view type.
 */
package com.hyphenate.easeui.widget;

public class ScaleImageView {
}

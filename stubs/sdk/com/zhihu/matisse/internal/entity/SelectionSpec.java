// Stand-in for the app's own image-picker fork (not published): the picker's settings, here its image engine.
package com.zhihu.matisse.internal.entity;

import com.zhihu.matisse.engine.ImageEngine;

public final class SelectionSpec {
    private static final SelectionSpec INSTANCE = new SelectionSpec();
    public ImageEngine imageEngine;

    public static SelectionSpec getInstance() {
        return INSTANCE;
    }
}

// Stand-in for SVGAPlayer's loaded video (see SVGAImageView): every source is a clip of the same
// length, as no SVGA file is read.
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    /**
     * Fixed in this stub; SVGAPlayer reads the frame count and FPS from each file.
     */
    public static final int FRAMES = 60;
    public static final int FPS = 20;

    public int getFrames() {
        return FRAMES;
    }
}

// Stand-in for the app's SVGAPlayer build's "loaded" listener (see SVGAImageView): told once a
// source is loaded, before it plays.
package com.opensource.svgaplayer;

public interface ISVGALoadedListener {
    void onLoaded(SVGAVideoEntity videoItem);
}

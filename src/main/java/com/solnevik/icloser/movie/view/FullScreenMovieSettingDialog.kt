package com.solnevik.icloser.movie.view

import android.content.Context
import android.view.Gravity

/** The room's settings beside the full-screen picture. */
class FullScreenMovieSettingDialog(context: Context, player: MovieVideoPlayer) : NormalMovieSettingDialog(context, player) {
    /**
     * Read in onCreate, so the dialog opens at the end side instead of the bottom.
     */
    override val gravity = Gravity.END
}

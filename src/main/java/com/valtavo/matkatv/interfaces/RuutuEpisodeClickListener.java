package com.valtavo.matkatv.interfaces;

import com.valtavo.matkatv.ruutu.model.RuutuVideo;

/**
 * Callback that hands the clicked RuutuVideo to its implementer.
 */
public interface RuutuEpisodeClickListener {
    void onClick(RuutuVideo ruutuVideo);
}

/*
 * Converts episode responses into VodSeason and VodEpisode objects, applying product mappings to
 * set each episode's playback permission and license. Lists keep response order. Grouped seasons
 * come out newest first, with episodes sorted from highest number to lowest.
 */
package com.valtavo.matkatv.cmore;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.valtavo.matkatv.cmore.model.CMoreVodEpisode;
import com.valtavo.matkatv.cmore.model.CMoreVodSeason;
import com.valtavo.matkatv.cmore.model.VodEpisode;
import com.valtavo.matkatv.cmore.model.VodSeason;
import com.valtavo.matkatv.cmore.model.response.CategoryResponse;
import com.valtavo.matkatv.cmore.model.response.EpisodeItem;
import com.valtavo.matkatv.cmore.model.response.EpisodeResponse;
import com.valtavo.matkatv.service.model.VodProductMapping;
import com.valtavo.matkatv.util.CMoreUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class CMoreSeasonConverter {

    @NonNull
    static VodSeason convertToSeason(CategoryResponse category, EpisodeResponse response, List<VodProductMapping> mappings) {
        CMoreVodSeason season = new CMoreVodSeason();
        season.setSeasonNumber(CMoreVodSeason.NO_SEASON_NUMBER);
        season.setSeasonTitle(category.title);
        season.setEpisodes(convertToEpisodeList(mappings, response.result));
        return season;
    }

    static List<VodEpisode> convertToEpisodeList(List<VodProductMapping> mappings, List<EpisodeItem> items) {
        List<VodEpisode> episodes = new ArrayList<>();
        // Built once per call and reused for every episode rather than rebuilt for each item.
        LongSparseArray<String> idMap = VodProductMapping.convertToIdMap(mappings);
        for (EpisodeItem item : items) {
            episodes.add(convertToEpisode(idMap, item));
        }
        return episodes;
    }

    /**
     * Groups episodes into seasons by category id, and that id becomes the season id. Each
     * season's number is taken from its highest-numbered episode after sorting.
     */
    static List<VodSeason> convertToSeasons(EpisodeResponse episodeResponse, List<VodProductMapping> vodProductMappings) {
        LongSparseArray<String> idMap = VodProductMapping.convertToIdMap(vodProductMappings);

        List<VodSeason> seasons = new ArrayList<>();

        Map<Long, List<VodEpisode>> episodesMap = splitEpisodes(episodeResponse, idMap);
        for (Long seasonId : episodesMap.keySet()) {
            Collections.sort(episodesMap.get(seasonId),
                    (item, compared) -> Integer.compare(compared.getEpisodeNumber(), item.getEpisodeNumber()));
            CMoreVodSeason season = new CMoreVodSeason();
            season.setId(String.valueOf(seasonId));
            // Every group holds at least one episode, so get(0) cannot fail here.
            season.setSeasonNumber(episodesMap.get(seasonId).get(0).getSeasonNumber());
            season.setEpisodes(episodesMap.get(seasonId));
            seasons.add(season);
        }
        // HashMap order is unspecified, so this sort is what fixes the season order. For example,
        // seasons 1, 3, 2 become 3, 2, 1.
        Collections.sort(seasons, (item, compared) -> Integer.compare(compared.getSeasonNumber(), item.getSeasonNumber()));

        return seasons;
    }

    private static Map<Long, List<VodEpisode>> splitEpisodes(EpisodeResponse response, LongSparseArray<String> idMap) {
        Map<Long, List<VodEpisode>> splitedEpisodes = new HashMap<>();

        for (EpisodeItem episodeItem : response.result) {
            if (splitedEpisodes.get(episodeItem.categoryId) != null) {
                splitedEpisodes.get(episodeItem.categoryId).add(convertToEpisode(idMap, episodeItem));
            } else {
                List<VodEpisode> seasonEpisodes = new ArrayList<>();
                seasonEpisodes.add(convertToEpisode(idMap, episodeItem));
                splitedEpisodes.put(episodeItem.categoryId, seasonEpisodes);
            }
        }
        return splitedEpisodes;
    }

    /**
     * Title and subtitle both come from the item's subtitle. A thumbnail is set only when the item
     * has images.
     */
    private static VodEpisode convertToEpisode(LongSparseArray<String> idMap, EpisodeItem episodeItem) {
        CMoreVodEpisode episode = new CMoreVodEpisode();
        episode.setId(String.valueOf(episodeItem.id));
        episode.setTitle(episodeItem.subtitle);
        episode.setSubtitle(episodeItem.subtitle);
        episode.setDescription(episodeItem.description);
        episode.setDuration(episodeItem.duration);
        episode.setPlaybackAllowed(CMoreUtil.isUserAuthorized(episodeItem.productGroups, idMap));
        episode.setLicenseId(CMoreUtil.getLicenseId(episodeItem.productGroups, idMap));
        episode.setEpisodeNumber(episodeItem.episode);
        episode.setSeasonNumber(episodeItem.season);
        episode.setStartTime(episodeItem.epgLiveBroadcastTime);
        if (episodeItem.images != null) {
            episode.setThumbnailUrl(CMoreUtil.getImageUrl(episodeItem.images, false));
        }
        // An expiry time is set only for sport items. Writing the constant first also handles a
        // null type.
        if ("sport".equals(episodeItem.type)) {
            episode.setExpirationTime(episodeItem.expireDate);
        }
        return episode;
    }
}

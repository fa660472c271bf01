/*
 * Builds CMoreVodProgram objects from each response shape: list items, events, a channel paired
 * with its EPG entry, and full program, series or sport responses. Each conversion turns the
 * access mapping list into an id map and asks CMoreUtil whether the product groups allow playback
 * and which license id applies. Series and sport results also get seasons from
 * CMoreSeasonConverter, and all three full-response paths share convertFromProgramResponse for
 * their common fields.
 */
package com.valtavo.matkatv.cmore;

import android.support.v4.util.LongSparseArray;

import com.valtavo.matkatv.cmore.model.CMoreVodProgram;
import com.valtavo.matkatv.cmore.model.CMoreVodSeason;
import com.valtavo.matkatv.cmore.model.ComponentType;
import com.valtavo.matkatv.cmore.model.VodProgram;
import com.valtavo.matkatv.cmore.model.VodProgramLanguage;
import com.valtavo.matkatv.cmore.model.VodSeason;
import com.valtavo.matkatv.cmore.model.response.CategoryResponse;
import com.valtavo.matkatv.cmore.model.response.ChannelResponse;
import com.valtavo.matkatv.cmore.model.response.EpgResponse;
import com.valtavo.matkatv.cmore.model.response.EpisodeResponse;
import com.valtavo.matkatv.cmore.model.response.ItemResponse;
import com.valtavo.matkatv.cmore.model.response.ProgramResponse;
import com.valtavo.matkatv.service.model.VodProductMapping;
import com.valtavo.matkatv.util.CMoreUtil;

import java.util.Collections;
import java.util.List;

class CMoreProgramConverter {

	/**
	 * Passes a null component, so instant playback is left at CMoreVodProgram's default.
	 */
	static VodProgram convertFromItemResponse(ItemResponse response, List<VodProductMapping> accessList) {
		return convertFromItemResponse(response, accessList, null);
	}

	static VodProgram convertFromItemResponse(ItemResponse response, List<VodProductMapping> accessList, String component) {
		CMoreVodProgram program = new CMoreVodProgram();
		// Uses category when present and asset otherwise.
		CategoryResponse categoryResponse = response.category != null ? response.category : response.asset;
		program.setId(String.valueOf(categoryResponse.id));
		program.setTitle(categoryResponse.title);
		program.setDescription(categoryResponse.description);
		program.setType(categoryResponse.type);
		program.setYear(categoryResponse.productionYear);

		// A non-empty item image wins. Otherwise the image is chosen from images, with the flag
		// true whenever asset is non-null, even when category was the source.
		if (response.image != null && !response.image.isEmpty()) {
			program.setThumbnailUrl(response.image);
		} else {
			boolean isCategory = response.asset != null;
			program.setThumbnailUrl(CMoreUtil.getImageUrl(categoryResponse.images, isCategory));
		}

		LongSparseArray<String> accessMap = VodProductMapping.convertToIdMap(accessList);

		program.setPlaybackAllowed(CMoreUtil.isUserAuthorized(categoryResponse.productGroups, accessMap));
		program.setLicenseId(CMoreUtil.getLicenseId(categoryResponse.productGroups, accessMap));

		// Any component other than the category keyword makes the program instantly playable. For
		// example, a channels row gives true.
		if (component != null) {
			program.setInstantPlayback(!component.equals(ComponentType.CATEGORY.getKeyword()));
		}

		program.setChildren(categoryResponse.isChildren);

		// Only "fin" sets a language. Any other value leaves the language unset, which also keeps
		// the adapter's Finnish children badge hidden.
		if (categoryResponse.audioLanguage != null && "fin".equals(categoryResponse.audioLanguage)) {
			program.setLanguage(VodProgramLanguage.FINNISH);
		}

		return program;
	}

	static VodProgram convertFromEventResponse(CategoryResponse response, List<VodProductMapping> accessList, List<VodSeason> seasonList) {
		CMoreVodProgram program = new CMoreVodProgram();
		program.setId(String.valueOf(response.id));
		program.setTitle(response.title);
		program.setDescription(response.description);
		program.setType(response.type);
		program.setThumbnailUrl(CMoreUtil.getImageUrl(response.images, false));
		program.setChildren(response.isChildren);
		program.setSeasons(seasonList);
		program.setYear(response.productionYear);

		LongSparseArray<String> accessMap = VodProductMapping.convertToIdMap(accessList);
		program.setPlaybackAllowed(CMoreUtil.isUserAuthorized(response.productGroups, accessMap));
		program.setLicenseId(CMoreUtil.getLicenseId(response.productGroups, accessMap));

		// Only the types "sport" and "channel" are instantly playable. Every other type, including
		// a null type, gives false.
		program.setInstantPlayback("sport".equals(program.getType()) ||
				"channel".equals(program.getType()));

		if (response.audioLanguage != null && "fin".equals(response.audioLanguage)) {
			program.setLanguage(VodProgramLanguage.FINNISH);
		}

		return program;
	}

	/**
	 * Id, type, product groups and the fallback image come from the channel, while title,
	 * description and broadcast times come from the EPG entry. These broadcast times drive the
	 * adapter's live progress bar.
	 */
	static VodProgram convertFromChannelResponse(ChannelResponse channelResponse, EpgResponse epgResponse, List<VodProductMapping> accessList) {
		CMoreVodProgram program = new CMoreVodProgram();
		program.setId(String.valueOf(channelResponse.id));
		program.setTitle(epgResponse.title);
		program.setDescription(epgResponse.description);
		program.setType(channelResponse.type);
		program.setStartTime(epgResponse.epgLiveBroadcastTime);
		program.setEndTime(epgResponse.epgLiveBroadcastEndTime);

		// The EPG images are used whenever that list is non-null, even if it holds no usable
		// image.
		if (epgResponse.images != null) {
			program.setThumbnailUrl(CMoreUtil.getImageUrl(epgResponse.images, false));
		} else {
			program.setThumbnailUrl(CMoreUtil.getImageUrl(channelResponse.images, false));
		}

		LongSparseArray<String> accessMap = VodProductMapping.convertToIdMap(accessList);
		program.setPlaybackAllowed(CMoreUtil.isUserAuthorized(channelResponse.productGroups, accessMap));
		program.setLicenseId(CMoreUtil.getLicenseId(channelResponse.productGroups, accessMap));
		program.setInstantPlayback(true);

		return program;
	}

	/**
	 * Adds director, actors and parental rating on top of the shared fields.
	 */
	static VodProgram convertFromResponse(ProgramResponse response, boolean isCategory, List<VodProductMapping> accessList) {
		CMoreVodProgram program = convertFromProgramResponse(response, isCategory, accessList);
		program.setDirector(response.director);
		program.setActors(response.actors);
		program.setRating(response.parentalRating);
		return program;
	}

	/**
	 * The image flag is always false here, and seasons are built from the episode response with
	 * the same mappings.
	 */
	static VodProgram convertFromSeriesResponse(ProgramResponse response, EpisodeResponse episodesResponse, List<VodProductMapping> mappings) {
		CMoreVodProgram program = convertFromProgramResponse(response, false, mappings);
		List<VodSeason> seasons = CMoreSeasonConverter.convertToSeasons(episodesResponse, mappings);
		program.setSeasons(seasons);
		return program;
	}

	/**
	 * Puts every episode in episodesResponse.result into one season numbered 0. The season list is
	 * an immutable single-element list.
	 */
	static VodProgram convertFromSportResponse(ProgramResponse response, EpisodeResponse episodesResponse, List<VodProductMapping> mappings) {
		CMoreVodProgram program = convertFromProgramResponse(response, false, mappings);

		CMoreVodSeason season = new CMoreVodSeason();
		season.setSeasonNumber(0);
		season.setEpisodes(CMoreSeasonConverter.convertToEpisodeList(mappings, episodesResponse.result));
		program.setSeasons(Collections.singletonList(season));

		return program;
	}

	/**
	 * Sets only the start time from liveBroadcastTime and no end time, so the adapter never shows
	 * a progress bar for these programs. The thumbnail stays unset when images is null.
	 */
	private static CMoreVodProgram convertFromProgramResponse(ProgramResponse response, boolean isCategory, List<VodProductMapping> accessList) {
		CMoreVodProgram program = new CMoreVodProgram();
		LongSparseArray<String> accessMap = VodProductMapping.convertToIdMap(accessList);
		program.setId(String.valueOf(response.id));
		program.setTitle(response.title);
		program.setSubtitle(response.subtitle);
		program.setDescription(response.description);
		program.setType(response.type);
		program.setStartTime(response.liveBroadcastTime);
		program.setDuration(response.duration);

		program.setPlaybackAllowed(CMoreUtil.isUserAuthorized(response.productGroups, accessMap));
		program.setLicenseId(CMoreUtil.getLicenseId(response.productGroups, accessMap));

		program.setYear(response.productionYear);

		if (response.images != null) {
			// Series always pass false, ignoring isCategory.
			if ("series".equals(program.getType())) {
				program.setThumbnailUrl(CMoreUtil.getImageUrl(response.images, false));
			} else {
				program.setThumbnailUrl(CMoreUtil.getImageUrl(response.images, isCategory));
			}
		}

		return program;
	}
}
